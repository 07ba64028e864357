/*
 * Pays a pending order by Alipay or WeChat Pay, depending on the row selected in the pay-way list.
 * The order number, price, id and list position arrive as Intent extras. For Alipay, the SDK call
 * runs on a worker thread and its result string is passed to mHandler on the main thread. For
 * WeChat, the screen first fetches signed prepay fields from the server, hands a PayReq to the
 * WeChat API, and learns the outcome through a broadcast. Both success paths meet in PaySuccess,
 * which opens the completion screen and returns the order's list position to the caller.
 */
package com.zentezo.baicaibang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zentezo.baicaibang.adapter.PaywayAdapter;
import com.zentezo.baicaibang.entity.WxChatEntity;
import com.zentezo.baicaibang.utils.HtPayUtil;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

import htzfb.PayResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @note 选择支付方式(待付款订单去支付)
 */
public class PayWayActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView listview;
	private TextView tx_puyprice;
	private PaywayAdapter paywayAdapter;
	private String serialnumber;// 订单编号
	private String orderprice;// 订单金额
	private String orderid;// 订单id
	/**
	 * Index of the order in the caller's list, or -1 when the extra is missing. It is returned
	 * unchanged in the result so the caller knows which row was paid.
	 */
	private int position;// 订单列表中的位置
	private IWXAPI api;
	private String wxchaturl = "http://203.0.113.10:8099/json/pay/wechat.aspx";
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Message what-code that marks an Alipay result for mHandler.
	 */
	private static final int SDK_PAY_FLAG = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_payway);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		SetState.setTranslucentStatus(this);
		InitView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the single registration in InitView. The receiver stays registered for the
		// activity's whole life and is removed here.
		unregisterReceiver(receiveBroadCast);
	}

	private void InitView() {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.baicaibang_wxpay");
		// The action string must match the one the WeChat result sender broadcasts, and the
		// errcode extra it carries is read in ReceiveBroadCast.
		this.registerReceiver(receiveBroadCast, filter, "com.zentezo.baicaibang.permission.WXPAY", null);// 只收本应用的支付结果
		Intent intent = getIntent();
		serialnumber = intent.getStringExtra("serialnumber");
		orderprice = intent.getStringExtra("orderprice");
		orderid = intent.getStringExtra("orderid");
		position = intent.getIntExtra("position", -1);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.bt_puy).setOnClickListener(this);
		tx_puyprice = (TextView) findViewById(R.id.tx_puyprice);
		// The price is shown as passed, e.g. "12.50" becomes ￥12.50. It is neither parsed nor
		// formatted.
		tx_puyprice.setText(String.format("￥%s", orderprice));
		listview = (ListView) findViewById(R.id.listview);
		paywayAdapter = new PaywayAdapter(this);
		listview.setAdapter(paywayAdapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.bt_puy:
			PayOrder();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the adapter's selected index changes. notifyDataSetChanged redraws the rows so they
		// reflect the new index.
		paywayAdapter.Setpayposition(position);
		paywayAdapter.notifyDataSetChanged();
	}

	private void PayOrder() {
		// Row 0 means Alipay, and any other row goes to WeChat Pay.
		if (paywayAdapter.Getpayposition() == 0) {
			Payzfb();
		} else {
			GetWxPay();
		}
	}

	// 微信支付
	private void GetWxPay() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("serialnumber", serialnumber);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, wxchaturl, params, new RequestCallBack<String>() {
			private progressDialog dialog;

			@Override
			public void onStart() {
				super.onStart();
				dialog = new progressDialog();
				dialog.ShowDialog(PayWayActivity.this);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.DisMiss();
				Toast.makeText(PayWayActivity.this, "服务器异常!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("微信返回", responseInfo.result);
				dialog.DisMiss();
				WxChatEntity wxChatEntity = new Gson().fromJson(responseInfo.result, WxChatEntity.class);
				// Only res 0 is treated as failure here. Any other value goes on to build the
				// payment request from the returned fields.
				if (wxChatEntity.getRes() == 0) {
					Toast.makeText(PayWayActivity.this, wxChatEntity.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					initreq(wxChatEntity);
				}
			}
		});
	}

	private void initreq(WxChatEntity wxChatEntity) {
		PayReq req = new PayReq();
		req.appId = wxChatEntity.getAppid();
		req.partnerId = wxChatEntity.getPartnerid();
		req.prepayId = wxChatEntity.getPrepayid();
		req.nonceStr = wxChatEntity.getNoncestr();
		req.timeStamp = wxChatEntity.getTimestamp();
		// Fixed package value used for WeChat app payments. Every other field, including the sign
		// itself, comes from the server response.
		req.packageValue = "Sign=WXPay";
		req.sign = wxChatEntity.getSign();
		req.extData = "app data"; // optional
		api.sendReq(req);
	}

	// 支付宝支付
	private void Payzfb() {
		HtPayUtil htpay = new HtPayUtil();
		final String orderInfo = htpay.getOrderInfo(orderprice, serialnumber);
		String sign = htpay.sign(orderInfo);
		try {
			// The signature is URL-encoded before it is quoted into payInfo. If encoding threw,
			// the unencoded signature would be used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// payInfo is the order string, then &sign="<encoded>", then the sign-type pair, which is
		// the form passed to PayTask.pay.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + htpay.getSignType();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayWayActivity.this);
				// pay blocks until the Alipay flow returns a result string. The second argument,
				// true, is the SDK's loading-display flag.
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The result is posted rather than handled here because PaySuccess shows toasts
				// and starts activities, which must happen on the main thread that owns mHandler.
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	// 支付成功：打开支付完成页，把订单位置返回给订单列表
	private void PaySuccess(String puyway) {
		Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
		Intent intentpay = new Intent();
		intentpay.setClass(this, CompletePuy.class);
		intentpay.putExtra("puyway", puyway);
		intentpay.putExtra("price", orderprice);
		intentpay.putExtra("ordernumber", serialnumber);
		intentpay.putExtra("orderid", orderid);
		// The completion screen starts before this one finishes. The position result then tells
		// the order list which order was paid.
		startActivity(intentpay);
		Intent data = new Intent();
		data.putExtra("position", position);
		setResult(RESULT_OK, data);
		finish();
	}

	// 接受微信支付完成广播
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null) {
				return;
			}
			// errcode 0 is success. -1, which is also the default when the extra is missing,
			// reports a payment error. Any other code, e.g. -2, is shown as a user cancel.
			int result = intent.getIntExtra("errcode", -1);
			if (result == 0) {
				PaySuccess("微信支付");
			} else {
				String str = "用户取消";
				if (result == -1) {
					str = "支付错误";
				}
				Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the SDK string, and only resultStatus decides between the
				// success, pending and failure paths.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					PaySuccess("支付宝支付");
				} else {
					// “8000”代表支付结果还在等待支付结果确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayWayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PayWayActivity.this, "支付失败:" + resultStatus, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		};
	};
}
