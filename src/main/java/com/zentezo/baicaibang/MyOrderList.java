/*
 * Lists the member's orders filtered by status, with one radio button per status. The incoming
 * "status" extra picks the starting tab in handItemPosition and is sent through GetOrderList.
 * GetOrderList adds the member id and fixed paging values before SendRequest posts them, and
 * OperationData then fills or clears the list. currentstatus tracks the selected filter, so
 * results from other screens can either reload that filter or drop one row locally.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zentezo.baicaibang.adapter.OrderAdapter;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.OrderListEntity;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

/**
 * 我的订单列表
 */
public class MyOrderList extends Activity implements OnClickListener,OnCheckedChangeListener{
	
	private ListView listview;
	private RadioGroup radiongroup;
	private OrderListEntity orderListEntity;
	private String url = "http://203.0.113.10:8099/json/order/list.aspx";
	private OrderAdapter orderAdapter;
	/**
	 * Status sent with the last tab selection: empty for all orders, "1" to "4" for the other
	 * tabs; reused when the list is reloaded.
	 */
	private String currentstatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_myorderlist);
		SetState.setTranslucentStatus(this);
		InitView();
	}
	
	private void InitView(){
		
		findViewById(R.id.goback).setOnClickListener(this);
		radiongroup = (RadioGroup) findViewById(R.id.radiongroup);
		radiongroup.setOnCheckedChangeListener(this);
		listview = (ListView) findViewById(R.id.listview);
		
		// Absent or empty means the all-orders tab.
		String status = getIntent().getStringExtra("status");
		
		handItemPosition(status);
		GetOrderList(status);
		
	}
	
	/**
	 * Maps the numeric status to its radio button: for example "3" checks wait_receiving and
	 * stores "3".
	 */
	private void handItemPosition(String status){
		if(TextUtils.isEmpty(status)){
			currentstatus = "";
			radiongroup.check(R.id.Radio_all);
		}else{
			int position = Integer.parseInt(status);
			if(position == 1){
				currentstatus = "1";
				radiongroup.check(R.id.Radio_payment);
			}else if(position == 2){
				currentstatus = "2";
				radiongroup.check(R.id.wait_delivery);
			}else if(position == 3){
				currentstatus = "3";
				radiongroup.check(R.id.wait_receiving);
			}else if(position == 4){
				currentstatus = "4";
				radiongroup.check(R.id.wait_evaluate);
			}
		}
		
	}
	
	private void GetOrderList(String status){
		
		String memberid = AppContoroller.getController().getMemberid();
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", memberid);
		params.addQueryStringParameter("status", status);
		// These fixed values go with every request; no request asks for a pn other than 1.
		params.addQueryStringParameter("ps", "10000");
		params.addQueryStringParameter("pn", "1");
		
		SendRequest(params);
		
	}
	
	private void SendRequest(RequestParams params){
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			private progressDialog dialog;
			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(MyOrderList.this);
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The list is cleared on failure as well, so a tab switch does not leave the
				// previous filter's orders visible.
				Toast.makeText(MyOrderList.this, "请求失败", Toast.LENGTH_SHORT).show();
				listview.setAdapter(null);
				dialog.DisMiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.DisMiss();
				Log.e("订单列表", arg0.result);
				orderListEntity = new Gson().fromJson(arg0.result, OrderListEntity.class);
				OperationData();
			}
		});
		
	}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		default:
			break;
		}
		
	}

	private void OperationData(){
		// Any nonzero res with a nonzero count shows the list; an empty result clears it rather
		// than keeping the old rows.
		if(orderListEntity.getRes() != 0 && orderListEntity.getCount() != 0){
			orderAdapter = new OrderAdapter(MyOrderList.this, orderListEntity);
			listview.setAdapter(orderAdapter);
		}else{
			listview.setAdapter(null);
		}
		
	}
	
	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		switch (arg1) {
		case R.id.Radio_all:
			currentstatus = "";
			GetOrderList("");
			break;
		case R.id.Radio_payment:
			currentstatus = "1";
			GetOrderList("1");
			break;
		case R.id.wait_delivery:
			currentstatus = "2";
			GetOrderList("2");
			break;
		case R.id.wait_receiving:
			currentstatus = "3";
			GetOrderList("3");
			break;
		case R.id.wait_evaluate:
			currentstatus = "4";
			GetOrderList("4");
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; only a non-null data Intent triggers either action.
		switch (requestCode) {
		case 0:
			if(data != null){
				// Request code 0 fetches the current filter again from the server.
				reappraisedrequest();
			}
			break;
		case 1:
			if(data != null){
				// Request code 1 removes the row at the returned index locally without a new
				// request; -1 means no index was passed.
				int position = data.getIntExtra("position", -1);
				if(position != -1){
					orderListEntity.getElements().remove(position);
					orderAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void reappraisedrequest(){
		GetOrderList(currentstatus);
	}

}
