/*
 * Lists the logged-in member's exchange records. InitView calls GetRecord, which sends the member
 * id in a POST. The callback parses the JSON with Gson into recordEntity, and initdata then builds
 * a ConvertRecordAdapter from it. With no member id the login screen opens and no request is made.
 * A res other than 1 shows the server's message and leaves the list unchanged.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.zentezo.baicaibang.adapter.ConvertRecordAdapter;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.RecordEntity;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

/**
 * 兑换记录
 */
public class ConvertRecord extends Activity implements View.OnClickListener
{
	private ListView lv_details;
	private String recordurl="http://203.0.113.5:8099/json/exchange/MyExchange.aspx";
	private RecordEntity recordEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_convertrecord);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView()
	{
		findViewById(R.id.goback).setOnClickListener(this);
		lv_details = (ListView) findViewById(R.id.lv_details);
		GetRecord();
	}




	//获取兑换记录
	private void GetRecord()
	{
		String memberid=AppContoroller.getController().getMemberid();
		// This page stays open under the login screen, and the request is not retried after
		// returning from it.
		if (TextUtils.isEmpty(memberid))
		{
			Intent intent=new Intent();
			intent.setClass(this,Login.class);
			startActivity(intent);
		}else
		{
			RequestParams params =new RequestParams();
			params.addQueryStringParameter("memberid", memberid);
			SendRequset(params);
		}

	}
	
	//发送网络接口获取
	private void SendRequset(RequestParams paramse)
	{
		new HttpUtils().send(HttpRequest.HttpMethod.POST, recordurl, paramse,new RequestCallBack<String>()
				{
					private progressDialog dialog;
					@Override
					public void onStart()
					{
						super.onStart();
						dialog=new progressDialog();
						dialog.ShowDialog(ConvertRecord.this);
					}
					@Override
					public void onFailure(HttpException arg0, String arg1)
					{
						dialog.DisMiss();
						// The failure text comes from the connect_failure string resource.
						Toast.makeText(ConvertRecord.this,getString(R.string.connect_failure), Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0)
					{
						Log.e("兑换记录", arg0.result);
						dialog.DisMiss();
						// Kept in a field rather than a local because initdata reads it after the
						// callback has stored it.
						recordEntity=new Gson().fromJson(arg0.result, RecordEntity.class);
						if (recordEntity.getRes()==1)
						{
							initdata();
						}else
						{
							Toast.makeText(ConvertRecord.this, recordEntity.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
			
				});
	}
	
	/**
	 * Must run only after recordEntity is set, since the adapter is built from that field.
	 */
	private void initdata()
	{
		//给listview加适配器
		ConvertRecordAdapter recordAdapter=new ConvertRecordAdapter(this,recordEntity);
		lv_details.setAdapter(recordAdapter);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.goback:
				finish();
				break;
		}
	}
}
