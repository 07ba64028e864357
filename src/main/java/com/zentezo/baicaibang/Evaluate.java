/*
 * Lets the user rate and comment on the products of one order. The product list, order serial
 * number and order id arrive in the starting intent. The list is shown through OrderProductAdapter
 * and is also read when building the submission. Submitting without a stored member id opens
 * Login; otherwise a JSON array with one entry per product is posted to comment/add.aspx. Any res
 * other than 0 ends the screen with RESULT_OK.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.adapter.OrderProductAdapter;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.OnlyEntity;
import com.zentezo.baicaibang.entity.OrderListEntity;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;
import com.zentezo.baicaibang.view.MyListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Evaluate extends Activity implements View.OnClickListener {

	private MyListView mylistview;
	private List<OrderListEntity.Details> entity;
	private RatingBar productscore;
	private EditText conts;
	private String url = "http://203.0.113.10:8099/json/comment/add.aspx";
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_evaluate);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	@SuppressWarnings("unchecked")
	private void InitView() {

		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.bt_submit).setOnClickListener(this);

		productscore = (RatingBar) findViewById(R.id.productscore);
		conts = (EditText) findViewById(R.id.conts);

		// The serializable extra is cast unchecked to a Details list, and the annotation on
		// InitView silences that warning. Getcomments iterates this list, so it must be set here
		// before any submit.
		entity = (List<OrderListEntity.Details>) getIntent().getSerializableExtra("SER_KEY");
		final String serialnumber = getIntent().getStringExtra("serialnumber");
		// Only id is sent to the server, as orderid; serialnumber is only displayed in the header.
		id = getIntent().getStringExtra("id");
		mylistview = (MyListView) findViewById(R.id.mylistview);

		TextView textView = (TextView) findViewById(R.id.ordernumber);
		textView.setText(String.format("订单号：%s", serialnumber));

		OrderProductAdapter productAdapter = new OrderProductAdapter(this,
				entity);
		mylistview.setAdapter(productAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.bt_submit:
			Addcomment();
			break;
		}
	}

	/**
	 * A null or empty member id opens Login and leaves this screen open, so the user can submit
	 * again after returning.
	 */
	private void Addcomment() {
		String memberid = AppContoroller.getController().getMemberid();
		if (TextUtils.isEmpty(memberid)) {
			Intent intent = new Intent();
			intent.setClass(Evaluate.this, Login.class);
			startActivity(intent);
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("memberid", memberid);
			params.addQueryStringParameter("orderid", id);
			params.addQueryStringParameter("comments", Getcomments());
			SendRequest(params);
		}
	}

	private void SendRequest(RequestParams params) {
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;
					private OnlyEntity onlyEntity;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(Evaluate.this);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.DisMiss();
						Toast.makeText(Evaluate.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Gson gson = new Gson();
						onlyEntity = gson.fromJson(responseInfo.result,
								OnlyEntity.class);
						// A res of 0 shows the server message and keeps the screen open. Any other
						// value counts as success and returns RESULT_OK, with an empty intent, to
						// the caller.
						if (onlyEntity.getRes() == 0) {
							Toast.makeText(Evaluate.this, onlyEntity.getMsg(), Toast.LENGTH_SHORT)
									.show();
						} else {
							setResult(RESULT_OK, new Intent());
							finish();
						}
					}
				});
	}

	/**
	 * There is a single RatingBar and a single text box, so every product entry carries the same
	 * score and contents. Math.round on the float rating yields an int, for example 3.5 gives 4
	 * and 2.4 gives 2. An empty list yields "[]". A JSONException drops only that product's entry.
	 */
	private String Getcomments() { // 商品ID 产品得分 产品评论
		JSONArray jn = new JSONArray();
		for (int i = 0; i < entity.size(); i++) {
			try {
				OrderListEntity.Details details = entity.get(i);
				JSONObject jo = new JSONObject();
				jo.put("productid", details.getProductid());
				jo.put("score", Math.round(productscore.getRating()));
				jo.put("contents", conts.getText().toString().trim());
				jn.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jn.toString();
	}
}
