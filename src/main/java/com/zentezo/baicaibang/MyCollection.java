/*
 * Lists the member's saved products and opens ProductDetails for a tapped entry. On creation it
 * posts memberid, the default city and fixed ps and pn values to the collection list endpoint. It
 * parses the JSON into CollectionEntity and hands that to MyCollectionAdapter. A progress dialog
 * spans the request, and a failure or an empty result clears the list.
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
import com.zentezo.baicaibang.adapter.MyCollectionAdapter;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.CollectionEntity;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

/**
 * 我的收藏
 * 
 */
public class MyCollection extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView listview;
	private String listurl = "http://203.0.113.10:8099/json/collection/list.aspx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_mycollection);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		// 设置适配器
		GetCollectionList();
	}

	/**
	 * 获取我的收藏的列表数据
	 */
	private void GetCollectionList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller
				.getController().getMemberid());
		params.addQueryStringParameter("city", AppContoroller.getController()
				.getDefaultcity());
		// ps and pn are fixed at 10000 and 1 and the list is requested only once, with no further
		// pages loaded.
		params.addQueryStringParameter("ps", "10000");
		params.addQueryStringParameter("pn", "1");
		SendRequest(params);
	}

	/**
	 * 发送请求，获取数据
	 * 
	 * @param params
	 */
	private void SendRequest(RequestParams params) {

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, listurl, params,
				new RequestCallBack<String>() {

					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(MyCollection.this);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A null adapter empties the list instead of leaving rows from an earlier
						// load.
						listview.setAdapter(null);
						Toast.makeText(MyCollection.this, "操作失败",
								Toast.LENGTH_SHORT).show();
						dialog.DisMiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						// Logs the raw response body at error level before parsing.
						Log.e("我收藏的数据", responseInfo.result);
						Gson g = new Gson();
						CollectionEntity collectionEntity = g.fromJson(
								responseInfo.result, CollectionEntity.class);
						// Only a positive count builds the adapter; zero shows an empty list.
						if (collectionEntity.getCount()>0) {
							MyCollectionAdapter myCollectionAdapter = new MyCollectionAdapter(
									MyCollection.this, collectionEntity);
							listview.setAdapter(myCollectionAdapter);
						}else{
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast assumes MyCollectionAdapter returns a CollectionEntity.Elements for each
		// position.
		CollectionEntity.Elements e = (CollectionEntity.Elements) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.setClass(MyCollection.this, ProductDetails.class);
		// ProductDetails receives the product id as a String extra named id.
		intent.putExtra("id", String.valueOf(e.getProductid()));
		startActivity(intent);
	}

}
