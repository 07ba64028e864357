/*
 * Shows the member's coupons in two tabs and, when opened for picking, hands a chosen coupon back
 * to the caller. Checking a radio button maps the tab to typeid "0" or "1". GetCoupons adds the
 * member id, and SendRequestParams posts the query and fills the list from the parsed
 * MyCouponsEntity. The adapter keeps the typeid of the request that built it, and onItemClick
 * reads it to decide whether a tapped coupon may be used. A valid pick goes back through
 * setResult, so the caller starts this screen for a result with the "ischeck" and "amounts"
 * extras.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.zentezo.baicaibang.adapter.MyCouponsAdapter;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.MyCouponsEntity;
import com.zentezo.baicaibang.entity.MyCouponsEntity.Coupons;
import com.zentezo.baicaibang.utils.MoneyUtil;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

/**
 * 我的优惠券
 */
public class MyCoupons extends Activity implements OnClickListener,OnCheckedChangeListener,OnItemClickListener{
	
	private ListView listview;
	private RadioGroup radiogroup;
	/**
	 * Replaced with a new adapter after each successful load; its typeid field tells onItemClick
	 * which tab the rows came from.
	 */
	private MyCouponsAdapter couponsadapter;
	private MyCouponsEntity couponsEntity;
	/**是否是选择优惠券,true:是*/
	private Boolean isCheck;
	/**用户选择合适的优惠券价格*/
	private String reduce;
	/**商品总价格*/
	private String amounts;
	/**达标金额*/
	private Float float_reach;
	
	private String url = "http://203.0.113.10:8099/json/membercoupon/MyCoupon.aspx";
	private View view_available,view_invalid;
	/**
	 * 0 for the available tab, 1 for the other one; sent to the server as typeid.
	 */
	private int currentcheckedId = 0;//当前的选择的radioButton
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_mycoupons);
		SetState.setTranslucentStatus(this);
		InitView();
	}
	
	private void InitView(){
		// Picking mode is off unless the caller passes true, so tapping a row does nothing when
		// the list is only being viewed.
		isCheck = getIntent().getBooleanExtra("ischeck", false);
		// Order total kept as a string and compared against each coupon's thresholds in
		// onItemClick.
		amounts = getIntent().getStringExtra("amounts");
		
		findViewById(R.id.goback).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Registered before the first button is checked, so that check runs onCheckedChanged and
		// triggers the first load with typeid 0.
		radiogroup.setOnCheckedChangeListener(this);
		view_available = findViewById(R.id.view_available);
		view_invalid = findViewById(R.id.view_invalid);
		
		((RadioButton) radiogroup.getChildAt(0)).setChecked(true);
	}
	
	/**
	 * The typeid is passed on separately from the params so the callback can hand it to the
	 * adapter.
	 */
	private void GetCoupons(String typeid){
		
		String memberid = AppContoroller.getController().getMemberid();
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", memberid);
		params.addQueryStringParameter("typeid", typeid);
		
		SendRequestParams(params,typeid);
		
	}
	
	private void SendRequestParams(RequestParams params, final String typeid){
		
		HttpUtils utils = new HttpUtils();
		// The progress dialog is created in onStart and dismissed first in both onFailure and
		// onSuccess.
		utils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			private progressDialog dialog;
			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(MyCoupons.this);
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.DisMiss();
				Toast.makeText(MyCoupons.this, getString(R.string.connect_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.DisMiss();
				Log.e("我的优惠券", arg0.result);
				couponsEntity = new Gson().fromJson(arg0.result,  MyCouponsEntity.class);
				// Only res 1 counts as success; the adapter gets the typeid captured for this
				// request.
				if(couponsEntity.getRes() == 1){
					couponsadapter = new MyCouponsAdapter(MyCoupons.this, couponsEntity,typeid);
					listview.setAdapter(couponsadapter);
				}else{
					Toast.makeText(MyCoupons.this, couponsEntity.getMsg(), Toast.LENGTH_SHORT).show();
					// Clearing the adapter stops rows from the previous tab from showing under the
					// newly selected one.
					listview.setAdapter(null);
				}
				
			}
		});
		
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		
		// Any id other than the available button is treated as the other tab, so the indicator
		// views and typeid switch together.
		if(arg1 == R.id.available){
			view_available.setVisibility(View.VISIBLE);
			view_invalid.setVisibility(View.INVISIBLE);
			currentcheckedId = 0;
		}else{
			view_available.setVisibility(View.INVISIBLE);
			view_invalid.setVisibility(View.VISIBLE);
			currentcheckedId = 1;
		}
		
		GetCoupons(String.valueOf(currentcheckedId));
		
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

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if(isCheck){
			
			// Only rows loaded with typeid 0 can be picked; rows from the other tab only show a
			// toast.
			if(TextUtils.equals(couponsadapter.typeid, "0")){
				Coupons coupons = (Coupons) arg0.getItemAtPosition(arg2);
				// Both checks must pass: the order total is compared with the coupon's required
				// order price and with its discount, each through MoneyUtil.moneyComp on the
				// string values.
				MoneyUtil moneyUtil = new MoneyUtil();
				boolean reachesOrderprice = moneyUtil.moneyComp(amounts, coupons.getOrderprice());//商品总价和使用优惠劵的订单金额要求对比
				boolean coversPrice = moneyUtil.moneyComp(amounts, coupons.getPrice());//商品总价和优惠金额对比
				if(reachesOrderprice && coversPrice){//符合条件，返回优惠的金额
					Intent intent = new Intent();
					// The discount is returned under the "amounts" key, the same key that carried
					// the order total in.
					intent.putExtra("amounts", coupons.getPrice());
					intent.putExtra("coupon_id", coupons.getId());
					setResult(RESULT_OK, intent);
					finish();
				}else{
					Toast.makeText(MyCoupons.this, "消费金额不足!", Toast.LENGTH_SHORT).show();
				}
				
			}else{
				Toast.makeText(MyCoupons.this, "已失效优惠券!", Toast.LENGTH_SHORT).show();
			}
			
		}
	}

}
