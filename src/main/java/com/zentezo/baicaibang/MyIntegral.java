/*
 * Shows the member's points balance above a grid of products that can be exchanged for points.
 * InitView sizes the grid cells, then starts two independent POSTs. GetData fetches the balance
 * and renders it through SetScoreStyle, and GetProductData fetches the products and hands them to
 * IntegralAdapter via initdata. The parsed balance stays in integralEntity, so ReduceScore can
 * subtract an amount and redraw the text without another request. The record row opens
 * ConvertRecord.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zentezo.baicaibang.adapter.IntegralAdapter;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.IntegralEntity;
import com.zentezo.baicaibang.entity.IntegralProductEntity;
import com.zentezo.baicaibang.utils.MoneyUtil;
import com.zentezo.baicaibang.utils.ScreenSize;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

/**
 * 我的积分
 */
public class MyIntegral extends Activity implements OnClickListener{
	
	private TextView tv_score;
	private GridView gv_product;
	/**
	 * Balance response kept after loading; ReduceScore writes the reduced integral back into it,
	 * so repeated reductions add up.
	 */
	private IntegralEntity integralEntity;
	private IntegralProductEntity productEntity;
	/**我的积分请求地址*/
	private String Integralurl = "http://203.0.113.10:8099/json/exchange/MyIntegral.aspx";
	/**我的积分商品地址*/
	private String producturl = "http://203.0.113.10:8099/json/product/ProductAndExchange.aspx";
	/**
	 * Pixel size of one grid cell, computed once and passed to the adapter.
	 */
	private int logosize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_myintegral);
		SetState.setTranslucentStatus(this);
		InitView();
	}
	
	private void InitView(){
		
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.ll_record).setOnClickListener(this);
		tv_score = (TextView) findViewById(R.id.tv_score);
		gv_product = (GridView) findViewById(R.id.gv_product);
		// Screen width minus 40 dp, halved: with a width of 1080 px and dip2px returning 120, each
		// cell is (1080 - 120) / 2 = 480 px.
		logosize = (ScreenSize.getwidthsize(MyIntegral.this)-ScreenSize.dip2px(MyIntegral.this, 40))/2;
		
		GetData();
		// Both requests run at the same time and their callbacks set different fields, so either
		// may finish first.
		GetProductData();
		
	}
	
	private void GetProductData(){
		
		HttpUtils utils = new HttpUtils();
		// No parameters and no progress dialog; a failure only shows a toast and leaves the grid
		// empty.
		utils.send(HttpMethod.POST, producturl, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(MyIntegral.this, getString(R.string.connect_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				productEntity = new Gson().fromJson(arg0.result, IntegralProductEntity.class);
				if(productEntity.getRes() == 1){
					initdata();
				}else{
					Toast.makeText(MyIntegral.this, "服务器繁忙!", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
	}
	
	private void initdata(){
		
		IntegralAdapter integralAdapter = new IntegralAdapter(MyIntegral.this, logosize, productEntity);
		gv_product.setAdapter(integralAdapter);
		
	}
	
	/**兑换消费之后刷新积分*/
	public void ReduceScore(String reduce){
		
		MoneyUtil moneyUtil = new MoneyUtil();
		// Skips the update until the balance has loaded with res 1, since there is no value to
		// subtract from before that.
		if(integralEntity != null && integralEntity.getRes() == 1){
			String score = moneyUtil.moneySub(integralEntity.getIntegral(), reduce);
			// The unrounded result is stored, so fractions carry into the next subtraction while
			// only the display is truncated.
			integralEntity.setIntegral(score);
			// The cast truncates toward zero: "85.7" is shown as 85.
			int int_score = (int) Double.parseDouble(score);
			SetScoreStyle(String.valueOf(int_score));
		}
		
	}
	
	private void GetData(){
		
		String memberid = AppContoroller.getController().getMemberid();
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", memberid);
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, Integralurl, params, new RequestCallBack<String>() {
			
			private progressDialog dialog;
			@Override
			public void onStart() {
				super.onStart();
				dialog = new progressDialog();
				dialog.ShowDialog(MyIntegral.this);
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.DisMiss();
				Toast.makeText(MyIntegral.this, getString(R.string.connect_failure), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.DisMiss();
				Log.e("我的积分", arg0.result);
				integralEntity = new Gson().fromJson(arg0.result, IntegralEntity.class);
				if(integralEntity.getRes() == 1){
					// The balance arrives as a string that may hold a fraction; it is parsed as a
					// double and cast, dropping the decimals.
					int score = (int) Double.parseDouble(integralEntity.getIntegral());
					SetScoreStyle(String.valueOf(score));
				}else{
					Toast.makeText(MyIntegral.this, integralEntity.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	private void SetScoreStyle(String score){
		
		// Span ranges depend on the digit count: for score "350" the text is five characters,
		// indexes 0–3 get 18 dp, and 3–5, the suffix, get 12 dp and the default text color.
		SpannableString msp = new SpannableString(String.format("%s积分", score));      
        //设置积分数字和"积分"文字的字体大小
        msp.setSpan(new AbsoluteSizeSpan(18,true), 0, score.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(12,true), score.length(), msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置颜色
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_tvcolor)), score.length(), msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_score.setText(msp);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.ll_record:
			/**兑换记录*/
			Intent intent = new Intent();
			intent.setClass(MyIntegral.this, ConvertRecord.class);
			startActivity(intent);
			
			break;
		default:
			break;
		}
		
	}

}
