/*
 * Shows one order, fetched by the id extra, and offers the actions its status allows.
 * GetStatusvalue maps the numeric status to a label and to the visibility, text and style of the
 * two buttons. SetRightClickway maps the same status to the right button's action: pay, remind
 * shipping, confirm receipt or review. Status changes go through Updateorder and
 * SendCancelRequest, which on success set the new status locally and redraw the controls instead
 * of re-fetching. isstatuschage records any such change so that leaving the screen returns
 * RESULT_OK.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.adapter.NewOrderDetailsAdapter;
import com.zentezo.baicaibang.adapter.OrderAdapter;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.OnlyEntity;
import com.zentezo.baicaibang.entity.OrderDetailsEntity;
import com.zentezo.baicaibang.entity.OrderListEntity;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;
import com.zentezo.baicaibang.view.MyListView;

import java.io.Serializable;
import java.util.List;

public class NewOrderDetails extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Order id from the launching intent, used only to request the details.
	 */
	private String id;
	private TextView tx_name, tx_mobile, tx_address, tx_serialnumber,
			tx_statusname, tx_allprice;
	private NewOrderDetailsAdapter adapter;
	private MyListView mylistview;
	private Button bt_one, bt_two;
	private RelativeLayout ll_operation_status;
	private LinearLayout ll_order;
	/**
	 * Filled by the detail request and then changed locally after status updates. The button and
	 * result handlers read it.
	 */
	private OrderDetailsEntity orderDetailsEntity;
	private String url = "http://203.0.113.10:8099/json/order/detail.aspx";
	private String cancelledurl = "http://203.0.113.10:8099/json/order/update.aspx";
	/**
	 * Set once a cancel, a receipt confirmation or a review succeeds, and read on exit to decide
	 * whether to report RESULT_OK.
	 */
	private boolean isstatuschage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_neworderdetails);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		ll_operation_status = (RelativeLayout) findViewById(R.id.ll_operation_status);
		bt_one = (Button) findViewById(R.id.bt_one);
		bt_two = (Button) findViewById(R.id.bt_two);
		bt_one.setOnClickListener(this);
		bt_two.setOnClickListener(this);
		mylistview = (MyListView) findViewById(R.id.mylistview);
		// Row clicks open the product details through onItemClick.
		mylistview.setOnItemClickListener(this);
		tx_name = (TextView) findViewById(R.id.tx_name);
		tx_mobile = (TextView) findViewById(R.id.tx_mobile);
		tx_serialnumber = (TextView) findViewById(R.id.tx_serialnumber);
		tx_statusname = (TextView) findViewById(R.id.tx_statusname);
		tx_allprice = (TextView) findViewById(R.id.tx_allprice);
		tx_address = (TextView) findViewById(R.id.tx_address);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		findViewById(R.id.goback).setOnClickListener(this);
		id = getIntent().getStringExtra("id");
		Getorderdetail();
	}

	/**
	 * 请求订单详情
	 */
	private void Getorderdetail() {
		RequestParams params = new RequestParams();
		// The id is sent as a query parameter on a POST.
		params.addQueryStringParameter("id", id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(NewOrderDetails.this);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(NewOrderDetails.this, "请求失败，请重试！",
								Toast.LENGTH_SHORT).show();
						dialog.DisMiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Log.e("订单详情", responseInfo.result);
						Gson gson = new Gson();
						orderDetailsEntity = gson.fromJson(
								responseInfo.result, OrderDetailsEntity.class);
						// res 0 shows the server's message and hides the whole order section. Any
						// other value shows the section and fills it.
						if (orderDetailsEntity.getRes() == 0) {
							Toast.makeText(NewOrderDetails.this,
									orderDetailsEntity.getMsg(),
									Toast.LENGTH_SHORT).show();
							ll_order.setVisibility(View.GONE);
						} else {
							// 数据填充
							ll_order.setVisibility(View.VISIBLE);
							SetDetailsData();
						}
					}
				});
	}

	/**
	 * 数据填充
	 */
	private void SetDetailsData() {
		tx_name.setText(orderDetailsEntity.getReceiver());
		// Each field is prefixed with its label; for example, serial number ABC123 shows as
		// 订单号：ABC123, and a price of 25.5 as ￥25.5.
		tx_mobile.setText(String.format("电话：%s", orderDetailsEntity.getMobile()));
		tx_address.setText(String.format("收货地址：%s", orderDetailsEntity.getAddress()));
		tx_serialnumber.setText(String.format("订单号：%s",
				orderDetailsEntity.getSerialnumber()));
		tx_allprice.setText(String.format("￥%s", orderDetailsEntity.getOrderprice()));
		tx_statusname.setText(GetStatusvalue());
		// A new adapter is built from the whole entity on every fill, so the item list is replaced
		// rather than appended.
		adapter = new NewOrderDetailsAdapter(this, orderDetailsEntity);
		mylistview.setAdapter(adapter);
	}

	/**
	 * 获得状态
	 * 
	 * @return 状态名称
	 */
	private String GetStatusvalue() {
		String statuls = "";
		// Besides returning the label, each case sets up the operation bar, so calling this after
		// a status change also updates the buttons. Statuses 1 and 2 show both buttons, with
		// cancel on the left. Statuses 3 and 4 hide the left button but keep its space. Any other
		// status hides the bar entirely.
		switch (orderDetailsEntity.getStatusvalue()) {
		case 1:
			// 待付款
			ll_operation_status.setVisibility(View.VISIBLE);
			bt_one.setVisibility(View.VISIBLE);
			bt_two.setVisibility(View.VISIBLE);
			bt_two.setText("取消订单");
			bt_one.setText("付款");
			bt_one.setBackgroundResource(R.drawable.selector_orderlist_button_red);
			bt_one.setTextColor(Color.parseColor("#F95F55"));
			statuls = "待付款";
			break;
		case 2:
			// 待 发货
			ll_operation_status.setVisibility(View.VISIBLE);
			bt_one.setVisibility(View.VISIBLE);
			bt_two.setVisibility(View.VISIBLE);
			bt_two.setText("取消订单");
			bt_one.setText("提醒发货");
			bt_one.setBackgroundResource(R.drawable.selector_orderlist_button_red);
			bt_one.setTextColor(Color.parseColor("#F95F55"));
			statuls = "待发货";
			break;
		case 3:
			// 待 收货
			ll_operation_status.setVisibility(View.VISIBLE);
			bt_one.setVisibility(View.VISIBLE);
			bt_two.setVisibility(View.INVISIBLE);
			bt_one.setText("确认收货");
			bt_one.setBackgroundResource(R.drawable.selector_orderlist_button_red);
			bt_one.setTextColor(Color.parseColor("#F95F55"));
			statuls = "待收货 ";
			break;
		case 4:
			// 待 评价
			ll_operation_status.setVisibility(View.VISIBLE);
			bt_one.setVisibility(View.VISIBLE);
			bt_two.setVisibility(View.INVISIBLE);
			bt_one.setText("评价");
			bt_one.setBackgroundResource(R.drawable.selector_orderlist_button_black);
			bt_one.setTextColor(Color.parseColor("#4D5153"));
			statuls = "待评价 ";
			break;
		default:
			// 其他状态
			ll_operation_status.setVisibility(View.GONE);
			// For statuses outside 1 to 4, such as 10 after cancelling or 5 after reviewing, the
			// label is whatever text setStatus last stored.
			statuls = orderDetailsEntity.getStatus();
			break;
		}
		return statuls;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			// Same exit rule as onBackPressed: RESULT_OK only when a status changed on this
			// screen, otherwise the default canceled result.
			if (isstatuschage) {
				setResult(RESULT_OK, new Intent());
			}
			finish();
			break;
		case R.id.bt_one:
			RightClick();
			break;
		case R.id.bt_two:
			// bt_two is the left button and always cancels; it is visible only for statuses 1 and
			// 2.
			liftClick();
			break;
		default:
			break;
		}
	}

	/**
	 * 左边按钮点击
	 */
	private void liftClick() {
		SetliftClickway();
	}

	/**
	 * 10 is the cancel status code, and the success handler matches on this same string.
	 */
	private void SetliftClickway() {
		// 取消订单
		Updateorder("10");
	}

	/**
	 * 右边按钮点击
	 */
	private void RightClick() {
		SetRightClickway();
	}

	private void SetRightClickway() {
		// Must stay in step with GetStatusvalue, which sets this button's label for the same
		// status values.
		switch (orderDetailsEntity.getStatusvalue()) {
		case 1:
			// 付款
			Intent intent = new Intent();
			intent.setClass(this, PayWayActivity.class);
			intent.putExtra("serialnumber", orderDetailsEntity.getSerialnumber());
			intent.putExtra("orderprice", orderDetailsEntity.getOrderprice());
			intent.putExtra("orderid", String.valueOf(orderDetailsEntity.getId()));
			startActivity(intent);
			break;
		// Reminding about shipping leaves the local status and isstatuschage unchanged.
		case 2:
			// 提醒发货
			OrderAdapter.RemindOrder(this, String.valueOf(orderDetailsEntity.getId()));
			break;
		// 4 is sent as the new status. On success the order becomes 待评价 locally, and this button
		// turns into the review action.
		case 3:
			// 确认收货
			Updateorder("4");
			break;
		case 4:
			// 点击评论
			JumpEvaluate();
			break;
		default:
			// 其他状态
			break;
		}
	}

	/**
	 * 跳转到评论界面
	 */
	private void JumpEvaluate() {
		List<OrderListEntity.Details> detailslist = orderDetailsEntity
				.getDetails();
		Intent intent = new Intent();
		intent.setClass(this, Evaluate.class);
		Bundle mBundle = new Bundle();
		// The details list is passed to Evaluate under SER_KEY as a Serializable. The cast
		// requires the list returned by getDetails to be serializable at runtime.
		mBundle.putSerializable("SER_KEY", (Serializable) detailslist);
		intent.putExtras(mBundle);
		intent.putExtra("serialnumber", orderDetailsEntity.getSerialnumber());
		intent.putExtra("id", String.valueOf(orderDetailsEntity.getId()));
		// Request code 0 is matched in onActivityResult to mark the order complete.
		startActivityForResult(intent, 0);
	}

	/**
	 * 更新订单状态
	 */
	private void Updateorder(String status) {
		String memberid = AppContoroller.getController().getMemberid();
		// The order id comes from the loaded entity, not from the intent extra.
		String orderid = String.valueOf(orderDetailsEntity.getId());
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", memberid);
		params.addQueryStringParameter("orderid", orderid);
		params.addQueryStringParameter("status", status);
		// status is passed on so the callback knows which local change to apply.
		SendCancelRequest(params, status);
	}

	/**
	 * 发送更新订单状态请求
	 */
	private void SendCancelRequest(RequestParams params, final String status) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, cancelledurl, params,
				new RequestCallBack<String>() {

					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(NewOrderDetails.this);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(NewOrderDetails.this, "操作失败，请重试！",
								Toast.LENGTH_SHORT).show();
						dialog.DisMiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Gson gson = new Gson();
						OnlyEntity onlyupdate = gson.fromJson(
								responseInfo.result, OnlyEntity.class);
						if (onlyupdate.getRes() == 0) {
							Toast.makeText(NewOrderDetails.this,
									onlyupdate.getMsg(), Toast.LENGTH_SHORT)
									.show();
						} else {
							// Only the two codes this screen sends get a local follow-up. Setting
							// 10 makes GetStatusvalue fall to its default case, which hides the
							// buttons and shows the stored closed label.
							if ("10".equals(status)) {
								// 取消成功
								orderDetailsEntity.setStatusvalue(10);
								orderDetailsEntity.setStatus("交易关闭");
								tx_statusname.setText(GetStatusvalue());
								isstatuschage = true;
							} else if ("4".equals(status)) {
								// 确认收货
								orderDetailsEntity.setStatusvalue(4);
								orderDetailsEntity.setStatus("待评价");
								tx_statusname.setText(GetStatusvalue());
								isstatuschage = true;
							}
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's items are OrderListEntity.Details, and the product id is passed to
		// ProductDetails as a string.
		OrderListEntity.Details details = (OrderListEntity.Details) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.setClass(this, ProductDetails.class);
		intent.putExtra("id", String.valueOf(details.getProductid()));
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Mirrors the goback button, so both exits report a changed status the same way.
		if (isstatuschage) {
			setResult(RESULT_OK, new Intent());
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Any returned Intent, whatever the result code, sets the order to 5 with the completed
		// label and hides the buttons. A null Intent changes nothing.
		case 0:
			// 评论后回调
			if (data != null) {
				orderDetailsEntity.setStatusvalue(5);
				orderDetailsEntity.setStatus("交易完成");
				tx_statusname.setText(GetStatusvalue());
				isstatuschage = true;
			}
			break;

		default:
			break;
		}
	}
}
