/*
 * Runs a live product search as the user types. After every text change it sends a GET with the
 * typed name, the controller's default city, ps 10000 and pn 1. Several requests can be in flight
 * at once. Each callback compares the text captured when its request was sent with the current
 * field and drops its reply if they differ, so only the reply for the current text reaches the
 * list. Empty text clears the list without a request. Tapping a result opens ProductDetails with
 * the product id.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zentezo.baicaibang.adapter.CateGoryProductAdapter;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.ProductEntity;
import com.zentezo.baicaibang.utils.SetState;

public class SearchActivity extends Activity implements OnClickListener,
		TextWatcher, OnItemClickListener {
	private EditText conditions;
	private ListView listview;
	private String url = "http://203.0.113.10:8099/json/product/list.aspx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_searchactivity);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		conditions = (EditText) findViewById(R.id.conditions);
		conditions.addTextChangedListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit, deletions included, so each keystroke sends its own request.
		SerachProduct(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	private void SerachProduct(String name) {
		// Clearing the field empties the list at once; replies still arriving for older text are
		// then dropped, because "" no longer matches them.
		if (TextUtils.isEmpty(name)) {
			listview.setAdapter(null);
		} else {
			String city = AppContoroller.getController().getDefaultcity();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("name", name);
			params.addQueryStringParameter("city", city);
			params.addQueryStringParameter("ps", "10000");
			params.addQueryStringParameter("pn", "1");
			SendRequest(params);
		}
	}

	private void SendRequest(RequestParams params) {
		// Captured at send time and compared in both callbacks. Here it equals the searched name,
		// since this runs synchronously from afterTextChanged.
		final String name = conditions.getText().toString();
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (!name.equals(conditions.getText().toString())) {
					return;// 已输入新的内容，只显示最新的结果
				}
				// A failure for the current text empties the list rather than leaving results from
				// an older search.
				listview.setAdapter(null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!name.equals(conditions.getText().toString())) {
					return;// 已输入新的内容，只显示最新的结果
				}
				// Malformed JSON leaves this null, and the check below then clears the list.
				ProductEntity productentity = null;
				try {
					productentity = new Gson().fromJson(responseInfo.result,
							ProductEntity.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				// The list is filled only when the reply parsed, res is 1 and count is above 0;
				// for example, res 1 with count 0 clears it.
				if (productentity != null && productentity.getRes() == 1
						&& productentity.getCount() > 0) {
					CateGoryProductAdapter searchadapter = new CateGoryProductAdapter(
							SearchActivity.this, productentity);
					listview.setAdapter(searchadapter);
				} else {
					listview.setAdapter(null);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ProductEntity.Elements data = (ProductEntity.Elements) parent
				.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.setClass(this, ProductDetails.class);
		// The id is passed as a string under "id".
		intent.putExtra("id", String.valueOf(data.getId()));
		startActivity(intent);
	}
}
