/*
 * Sends free-text feedback for the signed-in member. Submitting first requires a stored member id,
 * and opens Login without one. It then requires non-empty text and sends memberid and the trimmed
 * text by GET to feedback.aspx. A res of 0 shows the server message and keeps the screen; any
 * other value thanks the user and closes it.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.OnlyEntity;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

public class Feedback extends Activity implements View.OnClickListener {

	private String url = "http://203.0.113.10:8099/json/user/feedback.aspx";
	private EditText conts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_feedback);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		conts = (EditText) findViewById(R.id.conts);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.submit:
			submitrequest();
			break;
		}
	}

	/**
	 * The member id is checked before the text, so a guest who has typed feedback is still sent to
	 * Login first.
	 */
	private void submitrequest() {
		String memberid = AppContoroller.getController().getMemberid();
		if (TextUtils.isEmpty(memberid)) {
			Intent intent = new Intent();
			intent.setClass(this, Login.class);
			startActivity(intent);
		} else if (TextUtils.isEmpty(conts.getText())) {
			Toast.makeText(this, "请填写您的意见", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("memberid", memberid);
			params.addQueryStringParameter("contents", conts.getText()
					.toString().trim());
			// With GET, both parameters travel in the query string. The progress dialog opens in
			// onStart and is dismissed on failure and on success alike.
			new HttpUtils().send(HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {
						private progressDialog dialog;
						private OnlyEntity entity;

						@Override
						public void onStart() {
							dialog = new progressDialog();
							dialog.ShowDialog(Feedback.this);
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							dialog.DisMiss();
							Toast.makeText(Feedback.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							dialog.DisMiss();
							Gson gson = new Gson();
							entity = gson.fromJson(responseInfo.result,
									OnlyEntity.class);
							if (entity.getRes() == 0) {
								Toast.makeText(Feedback.this, entity.getMsg(), Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(Feedback.this, "感谢您宝贵的意见", Toast.LENGTH_SHORT).show();
								Feedback.this.finish();
							}
						}
					});
		}
	}
}
