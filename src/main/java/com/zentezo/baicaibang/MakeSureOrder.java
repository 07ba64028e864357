/*
 * Confirms and pays for an order built from cart items passed in the launching intent. It shows
 * the items and their total, loads the member's default delivery address from the server, and lets
 * the user pick a payment method, a coupon and another address through child activities.
 * Submitting posts the order; on success the server's order reply is stored and payment starts,
 * through Alipay on a worker thread for method 0 or through WeChat for any other method. The
 * Alipay result comes back through mHandler and the WeChat result through a broadcast, and both
 * read the stored order reply to open the completion screen.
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
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.zentezo.baicaibang.adapter.MakesureOrederAdapter;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.PlaceOrderEntity;
import com.zentezo.baicaibang.entity.ShoppingCarListEntity;
import com.zentezo.baicaibang.entity.WxChatEntity;
import com.zentezo.baicaibang.utils.HtPayUtil;
import com.zentezo.baicaibang.utils.MoneyUtil;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;
import com.zentezo.baicaibang.view.MyListView;

import htzfb.PayResult;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @note 确认订单
 */

public class MakeSureOrder extends Activity implements View.OnClickListener {
	private MyListView mylistview;
	private TextView tx_name;
	private TextView tx_mobile;
	private TextView tx_address;
	private TextView tv_amounts;
	private TextView tx_puyprice;
	/**
	 * Address list endpoint; it is posted with only the member id, and the reply is scanned for
	 * the default entry.
	 */
	private String listurl = "http://203.0.113.10:8099/json/user/receiver/list.aspx";
	private AddressEntity addressEntity;
	private List<ShoppingCarListEntity.Elements> productlist;
	/**
	 * Stays null until the default address loads or the address picker returns; while it is empty,
	 * submitting only shows a toast.
	 */
	private String addressid;// 收货地址id
	private EditText ed_remark;// 确认留言
	private String submiturl = "http://203.0.113.10:8099/json/order/add.aspx";
	private static final int WX_PAY = 20;
	private IWXAPI api;
	private CheckBox cbox1, cbox2, cbox3;
	/**
	 * Filled in AddCheckBox in the order cbox1, cbox2, cbox3, so index 0, 1 and 2 line up with the
	 * currentpay codes used in ModifyCheck and PayOrder.
	 */
	private ArrayList<CheckBox> checkboxarry = new ArrayList<CheckBox>();
	// 当前支付方式
	private int currentpay = 0;
	private String wxchaturl = "http://203.0.113.10:8099/json/pay/wechat.aspx";
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Set from the reply to the order request and read later by Payzfb, GetWxPay and both result
	 * paths, so no payment can start before an order has been placed.
	 */
	private PlaceOrderEntity placeOrderEntity;// 下单返回
	private static final int SDK_PAY_FLAG = 10;
	/**
	 * Coupon value returned by the coupon page as a string; it changes only the price shown, since
	 * the server receives just the coupon id.
	 */
	private String amounts;// 优惠券金额
	/**
	 * Sent as couponid only when non-empty, so an order without a chosen coupon omits the
	 * parameter.
	 */
	private String coupon_id;// 优惠券id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_makesureorder);
		// Handle used later by initreq to send the payment request to the WeChat app.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		SetState.setTranslucentStatus(this);
		InitView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in InitView, which runs once from onCreate, so the receiver
		// lives from creation to destruction of the activity.
		unregisterReceiver(receiveBroadCast);
	}

	private void InitView() {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.baicaibang_wxpay");
		// Registered for the whole activity lifetime rather than only while visible, so a result
		// broadcast sent while the WeChat app is in front still reaches this screen.
		this.registerReceiver(receiveBroadCast, filter, "com.zentezo.baicaibang.permission.WXPAY", null);// 只收本应用的支付结果
		findViewById(R.id.ll_zfb).setOnClickListener(this);
		findViewById(R.id.ll_wx).setOnClickListener(this);
		findViewById(R.id.ll_coupons).setOnClickListener(this);
		// Must run before any ModifyCheck call, because that method indexes checkboxarry.
		AddCheckBox();
		tx_name = (TextView) findViewById(R.id.tx_name);
		tv_amounts = (TextView) findViewById(R.id.tv_amounts);
		tx_mobile = (TextView) findViewById(R.id.tx_mobile);
		tx_address = (TextView) findViewById(R.id.tx_address);
		tx_puyprice = (TextView) findViewById(R.id.tx_puyprice);
		mylistview = (MyListView) findViewById(R.id.mylistview);
		ed_remark = (EditText) findViewById(R.id.ed_remark);
		findViewById(R.id.ll_choose_shoppingadress).setOnClickListener(this);
		findViewById(R.id.bt_submit).setOnClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		// The list must be present before SetPuyPrice and the adapter run; a missing extra leaves
		// it null and the price loop fails.
		productlist = (List<ShoppingCarListEntity.Elements>) getIntent().getSerializableExtra("SER_KEY");
		tx_puyprice.setText(String.format("￥%s", SetPuyPrice()));
		MakesureOrederAdapter makesureOrederAdapter = new MakesureOrederAdapter(this, productlist);
		mylistview.setAdapter(makesureOrederAdapter);
		// Asynchronous; the address fields and addressid stay empty until the reply arrives.
		GetDefaultAddress();
	}

	private void AddCheckBox() {
		cbox1 = (CheckBox) findViewById(R.id.cbox1);
		cbox2 = (CheckBox) findViewById(R.id.cbox2);
		cbox3 = (CheckBox) findViewById(R.id.cbox3);
		cbox1.setOnClickListener(this);
		cbox2.setOnClickListener(this);
		cbox3.setOnClickListener(this);
		checkboxarry.add(cbox1);
		checkboxarry.add(cbox2);
		checkboxarry.add(cbox3);
	}

	// 设置价格
	private String SetPuyPrice() {
		// Sums count times unit price over every cart item using BigDecimal arithmetic.
		BigDecimal allprice = new BigDecimal(0.0);
		for (int i = 0; i < productlist.size(); i++) {
			ShoppingCarListEntity.Elements product = productlist.get(i);
			// The count arrives as a string and is parsed as an int, so a non-numeric count throws
			// NumberFormatException.
			BigDecimal buycount = new BigDecimal(Integer.parseInt(product.getBuycount()));
			BigDecimal buyprice = new BigDecimal(product.getCurrentprice());
			// Example: items of 2 × 3.5 and 1 × 4 give 7.0 + 4 = 11.0.
			allprice = allprice.add(buycount.multiply(buyprice));
		}
		// Converted through double, so a whole total such as 11 comes out as "11.0".
		return String.valueOf(allprice.doubleValue());
	}

	private void GetDefaultAddress() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller.getController().getMemberid());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, listurl, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 获取默认地址
				Log.e("收货地址列表", responseInfo.result);
				// The reply is parsed with Gson; a result other than 1, a zero count or a reply
				// with no default entry leaves the screen unchanged.
				addressEntity = new Gson().fromJson(responseInfo.result, AddressEntity.class);
				if (addressEntity.getRes() == 1) {
					if (addressEntity.getCount() > 0) {
						for (int i = 0; i < addressEntity.getElements().size(); i++) {
							AddressEntity.Elements elements = addressEntity.getElements().get(i);
							// Every entry flagged default is applied in turn, so if several are
							// flagged the last one is what stays shown.
							if (elements.isIsdefault()) {
								SetDefaulAddress(elements);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Fills the three address views with the prefixed labels and records the address id used by
	 * SubmitOrder.
	 */
	private void SetDefaulAddress(AddressEntity.Elements elements) {
		tx_name.setText(elements.getName());
		tx_mobile.setText(String.format("电话号码：%s", elements.getMobile()));
		tx_address.setText(
				String.format("收货地址：%s%s%s%s", elements.getProvince(), elements.getCity(), elements.getDistrict(), elements.getAddress()));
		addressid = String.valueOf(elements.getId());

	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by the branches that launch a child activity; the other branches
		// ignore it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.ll_choose_shoppingadress:
			intent.setClass(this, ShoppingAddress.class);
			intent.putExtra("callback", true);
			// The picker's reply is handled under ADRESS in onActivityResult.
			startActivityForResult(intent, ADRESS);
			break;
		case R.id.ll_zfb:
			// Row clicks and checkbox clicks map to the same codes: cbox1 and ll_zfb give 0, cbox2
			// and ll_wx give 1, cbox3 and ll_wy give 2.
			ModifyCheck(0);
			break;
		case R.id.ll_wy:
			ModifyCheck(2);
			break;
		case R.id.ll_wx:
			ModifyCheck(1);
			break;
		case R.id.cbox1:
			ModifyCheck(0);
			break;
		case R.id.cbox2:
			ModifyCheck(1);
			break;
		case R.id.cbox3:
			ModifyCheck(2);
			break;
		case R.id.ll_coupons:// 选择优惠券
			intent.setClass(this, MyCoupons.class);
			intent.putExtra("ischeck", true);
			// The coupon page receives the undiscounted total, recomputed from the cart each time.
			intent.putExtra("amounts", SetPuyPrice());
			startActivityForResult(intent, COUPONS);
			break;
		case R.id.bt_submit:
			SubmitOrder();
			break;
		default:
			break;
		}
	}

	private void ModifyCheck(int i) {
		currentpay = i;
		// Keeps exactly one box checked; tapping an already checked box toggles it off and this
		// loop checks it again.
		for (int j = 0; j < 3; j++) {
			checkboxarry.get(j).setChecked(j == i);
		}
	}

	// 提交订单
	private void SubmitOrder() {
		if (TextUtils.isEmpty(addressid)) {
			Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
			return;
		}
		String memberid = AppContoroller.getController().getMemberid();
		String defaultcity = AppContoroller.getController().getDefaultcity();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", memberid);
		params.addQueryStringParameter("receiverid", addressid);
		// Products go as a JSON array string built by Getproducts.
		params.addQueryStringParameter("products", Getproducts());
		params.addQueryStringParameter("city", defaultcity);
		params.addQueryStringParameter("remark", ed_remark.getText().toString().trim());
		if (!TextUtils.isEmpty(coupon_id)) {
			params.addQueryStringParameter("couponid", coupon_id);
		}
		SendRequest(params);
	}

	private void SendRequest(RequestParams params) {
		new HttpUtils().send(HttpRequest.HttpMethod.POST, submiturl, params, new RequestCallBack<String>() {
			// A dialog is created per request in onStart and dismissed on both failure and
			// success.
			private progressDialog dialog;

			@Override
			public void onStart() {
				dialog = new progressDialog();
				dialog.ShowDialog(MakeSureOrder.this);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(MakeSureOrder.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
				dialog.DisMiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.DisMiss();
				Log.e("===下单", responseInfo.result);
				placeOrderEntity = new Gson().fromJson(responseInfo.result, PlaceOrderEntity.class);
				// A result of 0 shows the server's message; any other value is taken as a placed
				// order and payment starts at once.
				if (placeOrderEntity.getRes() == 0) {
					Toast.makeText(MakeSureOrder.this, placeOrderEntity.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					// 处理支付
					PayOrder();
				}
			}
		});
	}

	private void PayOrder() {
		// Code 0 means Alipay; codes 1 and 2 both go to the WeChat request.
		if (currentpay == 0) {
			Payzfb();
		} else {
			GetWxPay();
		}

	}

	// 微信支付
	private void GetWxPay() {
		RequestParams params = new RequestParams();
		// The server turns the order serial number into the signed parameters the WeChat SDK
		// needs.
		params.addQueryStringParameter("serialnumber", placeOrderEntity.getSerialnumber());
		new HttpUtils().send(HttpRequest.HttpMethod.POST, wxchaturl, params, new RequestCallBack<String>() {
			private progressDialog dialog;

			@Override
			public void onStart() {
				super.onStart();
				dialog = new progressDialog();
				dialog.ShowDialog(MakeSureOrder.this);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.DisMiss();
				Toast.makeText(MakeSureOrder.this, "服务器异常!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("微信返回", responseInfo.result);
				dialog.DisMiss();
				WxChatEntity wxChatEntity = new Gson().fromJson(responseInfo.result, WxChatEntity.class);
				if (wxChatEntity.getRes() == 0) {
					Toast.makeText(MakeSureOrder.this, wxChatEntity.getMsg(), Toast.LENGTH_SHORT).show();
				} else {
					initreq(wxChatEntity);
				}
			}
		});
	}

	/**
	 * Copies the server-signed fields into a PayReq and hands it to the WeChat app; the outcome
	 * returns later through ReceiveBroadCast.
	 */
	private void initreq(WxChatEntity wxChatEntity) {
		PayReq req = new PayReq();
		req.appId = wxChatEntity.getAppid();
		req.partnerId = wxChatEntity.getPartnerid();
		req.prepayId = wxChatEntity.getPrepayid();
		req.nonceStr = wxChatEntity.getNoncestr();
		req.timeStamp = wxChatEntity.getTimestamp();
		// The WeChat app payment API expects this fixed package value.
		req.packageValue = "Sign=WXPay";
		req.sign = wxChatEntity.getSign();
		req.extData = "app data"; // optional
		api.sendReq(req);
	}

	private void Payzfb() {
		HtPayUtil htpay = new HtPayUtil();
		// The order string is built from the price and serial number returned when the order was
		// placed.
		final String orderInfo = htpay.getOrderInfo(placeOrderEntity.getPrice(), placeOrderEntity.getSerialnumber());
		String sign = htpay.sign(orderInfo);
		try {
			// The signature is URL-encoded before embedding; if encoding fails the raw signature
			// is used.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Result has the form orderInfo&sign="encodedSign"&signType-part.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + htpay.getSignType();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(MakeSureOrder.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				// The blocking pay call runs on this worker thread, and its result string is
				// posted to mHandler so the UI work happens on the main thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Example: two items give [{"pid":…,"count":2},{"pid":…,"count":1}].
	 */
	private String Getproducts() {
		JSONArray jn = new JSONArray();
		for (int i = 0; i < productlist.size(); i++) {
			try {
				JSONObject jo = new JSONObject();
				jo.put("pid", productlist.get(i).getProductid());
				jo.put("count", Integer.parseInt(productlist.get(i).getBuycount()));
				jn.put(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.e("商品json", jn.toString());
		return jn.toString();
	}


	/**
	 * Request codes matched in onActivityResult.
	 */
	private static final int ADRESS = 0;
	private static final int COUPONS = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked; a reply without data leaves everything as it was.
		switch (requestCode) {
		case COUPONS:
			if (data != null) {
				amounts = data.getStringExtra("amounts");
				coupon_id = data.getStringExtra("coupon_id");
				String alltotal = SetPuyPrice();
				MoneyUtil util = new MoneyUtil();
				// Example: total "11.0" with coupon "3" shows the difference from moneySub as the
				// price, and tv_amounts shows the 3 off.
				String realPrice = util.moneySub(alltotal, amounts);
				tx_puyprice.setText(String.format("￥%s", realPrice));
				tv_amounts.setText(String.format("立减%s元", amounts));
			}
			break;
		case ADRESS:
			if (data != null) {
				// The picker returns plain strings, shown without the prefixes that
				// SetDefaulAddress adds.
				tx_name.setText(data.getStringExtra("name"));
				tx_mobile.setText(data.getStringExtra("mobile"));
				tx_address.setText(data.getStringExtra("area"));
				addressid = data.getStringExtra("id");
			}
			break;
		default:
			break;
		}
	}

	// 接受微信支付完成广播
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null) {
				return;
			}
			// A missing errcode defaults to -1; 0 means success, -1 reports an error and any other
			// value is reported as a user cancel.
			int result = intent.getIntExtra("errcode", -1);
			if (result == 0) {
				Toast.makeText(MakeSureOrder.this, "支付成功", Toast.LENGTH_SHORT).show();
				Intent intentpay = new Intent();
				intentpay.setClass(MakeSureOrder.this, CompletePuy.class);
				intentpay.putExtra("puyway", "支付宝支付");
				intentpay.putExtra("price", placeOrderEntity.getPrice());
				intentpay.putExtra("ordernumber", placeOrderEntity.getSerialnumber());
				intentpay.putExtra("orderid", String.valueOf(placeOrderEntity.getOrderid()));
				startActivity(intentpay);
				((Activity) context).setResult(RESULT_OK, new Intent());
				finish();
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
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult splits the Alipay result string into its status and result parts.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MakeSureOrder.this, "支付成功", Toast.LENGTH_SHORT).show();
					Intent intentpay = new Intent();
					intentpay.setClass(MakeSureOrder.this, CompletePuy.class);
					intentpay.putExtra("puyway", "支付宝支付");
					intentpay.putExtra("price", placeOrderEntity.getPrice());
					intentpay.putExtra("ordernumber", placeOrderEntity.getSerialnumber());
					intentpay.putExtra("orderid", String.valueOf(placeOrderEntity.getOrderid()));
					startActivity(intentpay);
					// The caller receives RESULT_OK before this screen closes.
					setResult(RESULT_OK, new Intent());
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(MakeSureOrder.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(MakeSureOrder.this, "支付失败:" + resultStatus, Toast.LENGTH_SHORT).show();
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
