/*
 * Shows the signed-in member's shipping addresses, loaded by a POST that carries the member id
 * from AppContoroller. The reply is parsed into addressEntity, and InitList either attaches an
 * adapter or empties the list. The add button opens AddAddress for a result and reloads the list
 * when data comes back. When the starting intent has callback set to true, tapping a row returns
 * that address's fields as the result and closes the screen; otherwise taps do nothing.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.adapter.ShippingAddressAdapter;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

/**
 * 收货地址
 */
public class ShoppingAddress extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView listview;
	/**
	 * Holds the latest parsed reply; onItemClick reads rows from it, so it must match what the
	 * adapter shows.
	 */
	private AddressEntity addressEntity;
	/**
	 * Request code used for AddAddress and matched again in onActivityResult.
	 */
	private static final int ADDCALLBACK = 0;
	/**
	 * Read once from the starting intent's callback extra, defaulting to false. It decides whether
	 * a row tap returns a result.
	 */
	private boolean iscallback;
	private String listurl = "http://203.0.113.20:8099/json/user/receiver/list.aspx";// 收货地址列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_shippingaddress);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		iscallback = getIntent().getBooleanExtra("callback", false);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.img_add_address).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		// The first load runs during setup, so the progress dialog shows as soon as the screen
		// opens.
		GetReceiverAddress();

	}

	/**
	 * 获取收货地址
	 */
	private void GetReceiverAddress() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
		HttpUtils httputils = new HttpUtils();
		httputils.send(HttpRequest.HttpMethod.POST, listurl, params,
				new RequestCallBack<String>() {

					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(ShoppingAddress.this);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// On failure the list is emptied so no rows from an earlier load stay
						// visible.
						listview.setAdapter(null);
						Toast.makeText(ShoppingAddress.this, "加载失败，请重试！",
								Toast.LENGTH_SHORT).show();
						dialog.DisMiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Log.e("收货地址列表", responseInfo.result);
						Gson gson = new Gson();
						addressEntity = gson.fromJson(responseInfo.result,
								AddressEntity.class);
						InitList();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.img_add_address:
			JumpAddShippingAddress();
			break;
		}
	}

	private void InitList() {
		// The adapter is attached only when res is 1 and count is positive. Any other reply,
		// including res 1 with count 0, leaves an empty list.
		if (addressEntity.getRes() == 1 && addressEntity.getCount() > 0) {
			ShippingAddressAdapter addressAdapter = new ShippingAddressAdapter(
					this, addressEntity);
			listview.setAdapter(addressAdapter);
		} else {
			listview.setAdapter(null);
		}

	}

	/**
	 * 添加收货地址
	 */

	private void JumpAddShippingAddress() {
		Intent intent = new Intent();
		intent.setClass(this, AddAddress.class);
		startActivityForResult(intent, ADDCALLBACK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ADDCALLBACK:
			// Reloads only when AddAddress returned an intent; a result without data leaves the
			// current list as is.
			if (data != null) {
				GetReceiverAddress();
			}
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (iscallback) {
			// The tapped position is used directly as the index into getElements().
			AddressEntity.Elements elements = addressEntity.getElements().get(position);
			Intent intent = new Intent();
			intent.putExtra("id", String.valueOf(elements.getId()));
			intent.putExtra("name", elements.getName());
			intent.putExtra("mobile", elements.getMobile());
			// The four parts are joined with no separator. For example, province "A", city "B",
			// district "C" and address "D" give "ABCD".
			intent.putExtra("area", String.format("%s%s%s%s", elements.getProvince(),elements.getCity(),elements.getDistrict(),elements.getAddress()));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
