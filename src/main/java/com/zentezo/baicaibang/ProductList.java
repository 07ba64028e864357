/*
 * Lists the products of one category, or all products when no category id is given, for the app's
 * current city. InitView reads the optional cateid extra and sends one GET request right away for
 * page 1 with a page size of 10000. The parsed response is bound to a ProductAdapter, and tapping
 * a row opens ProductDetails with that product's id.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.zentezo.baicaibang.adapter.ProductAdapter;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.ProductEntity;
import com.zentezo.baicaibang.utils.ScreenSize;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

/**
 * @note 商品列表(分类下的商品，无分类时为全部商品)
 */
public class ProductList extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView listview;
	private String url = "http://203.0.113.10:8099/json/product/list.aspx";
	private String cateid;// 分类id，可能为空

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_productlist);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		cateid = getIntent().getStringExtra("cateid");
		findViewById(R.id.goback).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		GetProductList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		}
	}

	private void GetProductList() {
		RequestParams params = new RequestParams();
		// When no category was passed, the parameter is left out rather than sent empty.
		if (cateid != null) {
			params.addQueryStringParameter("cateid", cateid);
		}
		// The city is read from the shared application state each time the request is built.
		params.addQueryStringParameter("city", AppContoroller.getController().getDefaultcity());
		params.addQueryStringParameter("ps", "10000");
		params.addQueryStringParameter("pn", "1");
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			private progressDialog dialog;

			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(ProductList.this);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.DisMiss();
				// Clearing the adapter on failure, and on an error or empty response below, leaves
				// an empty list instead of stale rows.
				listview.setAdapter(null);
				Toast.makeText(ProductList.this, R.string.connect_failure, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.DisMiss();
				ProductEntity productentity = new Gson().fromJson(responseInfo.result, ProductEntity.class);
				// Both res 1 and a positive count are required, so res 1 with count 0 also ends in
				// an empty list.
				if (productentity.getRes() == 1 && productentity.getCount() > 0) {
					// The adapter receives 80 dp already converted to pixels for this device.
					ProductAdapter adapter = new ProductAdapter(ProductList.this, productentity,
							ScreenSize.dip2px(ProductList.this, 80));
					listview.setAdapter(adapter);
				} else {
					listview.setAdapter(null);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition returns the adapter's item, cast here to ProductEntity.Elements. Its
		// numeric id is sent as a string extra named id.
		ProductEntity.Elements data = (ProductEntity.Elements) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.setClass(this, ProductDetails.class);
		intent.putExtra("id", String.valueOf(data.getId()));
		startActivity(intent);
	}
}
