/*
 * Shows the coupons that the signed-in member can still claim. On creation it posts one request
 * carrying the member id from AppContoroller, with ps 1000 and pn 1. When the reply has res 1 and
 * a positive count, the list gets a ReceiveCouponsAdapter. A failed request, or any other reply,
 * leaves the list with no adapter. The goback button closes the activity.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zentezo.baicaibang.adapter.ReceiveCouponsAdapter;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.CouponEntity;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

public class ReceiveCoupons extends Activity implements OnClickListener {
	private ListView listview;
	/**
	 * Last parsed reply; it is replaced each time a response arrives.
	 */
	private CouponEntity couponEntity;
	private String url = "http://203.0.113.10:8099/json/membercoupon/NoGetCoupon.aspx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_receivecoupons);
		SetState.setTranslucentStatus(this);
		InitView();
		
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		GetCouponsList();
	}

	private void GetCouponsList() {
		RequestParams params = new RequestParams();
		// Read once per request, so the list belongs to whoever is the member when the activity
		// opens.
		String memberid = AppContoroller.getController().getMemberid();
		// ps and pn are fixed; this request is sent once, from InitView, and the activity does not
		// send it again.
		params.addQueryStringParameter("ps", "1000");
		params.addQueryStringParameter("pn", "1");
		params.addQueryStringParameter("memberid", memberid);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			private progressDialog dialog;

			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(ReceiveCoupons.this);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.DisMiss();
				Toast.makeText(ReceiveCoupons.this, "加载失败，请重试！", Toast.LENGTH_SHORT)
						.show();
				// Removing the adapter shows an empty list instead of an earlier result.
				listview.setAdapter(null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("可领取的优惠券", responseInfo.result);
				dialog.DisMiss();
				couponEntity = new Gson().fromJson(responseInfo.result,
						CouponEntity.class);
				// Both checks are needed: a reply with res 1 but a count of 0 also ends with no
				// adapter.
				if (couponEntity.getRes() == 1 && couponEntity.getCount() > 0) {
					ReceiveCouponsAdapter couponsadapter = new ReceiveCouponsAdapter(ReceiveCoupons.this, couponEntity);
					listview.setAdapter(couponsadapter);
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
		default:
			break;
		}
	}

}
