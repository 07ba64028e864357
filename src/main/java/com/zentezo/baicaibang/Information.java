/*
 * Shows the signed-in member's messages. On creation it requests message.aspx by GET with the
 * stored member id. A successful reply fills the list through a MessageAdapter built from the
 * whole parsed reply. A failed request, a res other than 1 or a count of zero sets a null adapter
 * instead, leaving the list empty.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.adapter.MessageAdapter;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.MessageEntity;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

public class Information extends Activity implements View.OnClickListener {

	private String url = "http://203.0.113.10:8099/json/user/message.aspx";
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_information);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		// The list is requested only once, from onCreate; nothing here reloads it when the user
		// returns to the screen.
		GetInfoList();
	}

	private void GetInfoList() {
		String memberid = AppContoroller.getController().getMemberid();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", memberid);
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;
					private MessageEntity messageEntity;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(Information.this);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A null adapter clears any rows shown earlier, so a failure never leaves
						// stale messages on screen.
						listview.setAdapter(null);
						dialog.DisMiss();
						Toast.makeText(Information.this, "请求失败，请重试！", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Gson gson = new Gson();
						messageEntity = gson.fromJson(responseInfo.result,
								MessageEntity.class);
						// Both conditions must hold. A reply with res 1 but count 0 takes the else
						// branch and leaves the list empty.
						if (messageEntity.getRes() == 1
								&& messageEntity.getCount() > 0) {
							MessageAdapter messageAdapter = new MessageAdapter(
									Information.this, messageEntity);
							listview.setAdapter(messageAdapter);
						} else {
							listview.setAdapter(null);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		}
	}
}
