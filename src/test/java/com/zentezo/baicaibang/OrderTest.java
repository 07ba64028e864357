/*
 * Drives the confirm-order screen end to end against the server reached through call. Each test
 * gives one member a cart of two lines, opens MakeSureOrder with that cart list under SER_KEY,
 * submits, and reads the placed order back from the order list. Alipay outcomes are fed by posting
 * result strings to the screen's private mHandler. WeChat outcomes are fed by handing errcode
 * broadcasts to the application's registered receivers. The fields m and order are set by open and
 * read by every later helper, so open, directly or through submit, must run first in each test.
 */
package com.zentezo.baicaibang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zentezo.baicaibang.entity.ShoppingCarListEntity;
import com.zentezo.baicaibang.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

/** Placing an order, paying, the payment-complete page. */
public class OrderTest extends ShopTest {
	/**
	 * Member id returned by member, sent as memberid in every call; set by open.
	 */
	private String m;
	private MakeSureOrder order;

	private void address(String name) {
		// The mobile number ends in the name's length, so different names give different numbers:
		// "李四四" has three characters and gives 13900000003, which placeOrder checks.
		call("/json/user/receiver/update.aspx", "memberid", m, "name", name, "mobile", "1390000000" + name.length(),
				"province", "北京市", "city", "北京市", "district", "朝阳区", "address", name + "路1号");
	}

	/** A member with two cart lines (and an address, if named), on the confirm-order screen the cart opens. */
	private void open(String name) {
		m = member("13800000024");
		// Products 1 and 3, two of each; placeOrder expects these lines to total 66.6.
		call("/json/user/shoppingcar/add.aspx", "memberid", m, "productid", "1", "buycount", "2");
		call("/json/user/shoppingcar/add.aspx", "memberid", m, "productid", "3", "buycount", "2");
		if (name != null) {
			address(name);
		}
		// The cart list is fetched from the server and its elements are passed under SER_KEY. The
		// cast to Serializable selects that putExtra overload.
		Intent intent = new Intent().putExtra("SER_KEY", (Serializable) new Gson().fromJson(
				call("/json/user/shoppingcar/list.aspx", "memberid", m), ShoppingCarListEntity.class).getElements());
		order = start(MakeSureOrder.class, intent);
	}

	/**
	 * Waits until the member has exactly one order, then returns that first element. With a second
	 * order the count would never equal 1.
	 */
	private JsonObject placed() {
		waitFor(() -> call("/json/order/list.aspx", "memberid", m).get("count").getAsInt() == 1);
		return call("/json/order/list.aspx", "memberid", m).getAsJsonArray("elements").get(0).getAsJsonObject();
	}

	/** Places the order with the default address, the given payment row and, if named, a held coupon. */
	private JsonObject submit(int payRow, String coupon, String amount) {
		// The name is always the same and is the member's only address, so it appears as the
		// default in tx_name before anything else is done.
		open("王五");
		waitFor(() -> text(order, R.id.tx_name).equals("王五"));
		if (coupon != null) {
			// The coupon is granted on the server first. The picker's answer is then delivered
			// straight to the confirm screen with coupon_id and amounts, so the picker screen
			// itself never runs.
			call("/json/membercoupon/GetCoupon.aspx", "memberid", m, "couponid", coupon);
			click(order, R.id.ll_coupons);
			shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("coupon_id", coupon).putExtra("amounts", amount));
		}
		// payRow is a view id such as R.id.ll_zfb or R.id.ll_wx.
		click(order, payRow);
		click(order, R.id.bt_submit);
		return placed();
	}


	/**
	 * Reads the private mHandler by reflection and sends it message 10 with an Alipay-style
	 * result; status "8000" becomes "resultStatus={8000};memo={};result={}".
	 */
	private void alipay(String status) throws Exception {
		java.lang.reflect.Field field = MakeSureOrder.class.getDeclaredField("mHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(order);
		handler.sendMessage(handler.obtainMessage(10, "resultStatus={" + status + "};memo={};result={}"));
	}

	/** No address -> hint; pick the second of two addresses, a note, pay method, submit. */
	@Test
	public void placeOrder() {
		// Opened with no address, so the first submit must be refused with the choose-address
		// toast.
		open(null);
		settle();
		assertEquals("￥66.6", text(order, R.id.tx_puyprice));
		assertEquals(2, ((ListView) order.findViewById(R.id.mylistview)).getAdapter().getCount());
		click(order, R.id.bt_submit);
		toast("请选择收货地址");
		address("张三");
		address("李四四");
		click(order, R.id.ll_choose_shoppingadress);
		// Peeking leaves the intent queued for next to start the picker, and keeps a copy to
		// answer later.
		Intent pickIntent = shadowOf(order).peekNextStartedActivity();
		ShoppingAddress pick = next(order, ShoppingAddress.class);
		ListView list = pick.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		// Position 1 is the second address added.
		list.performItemClick(null, 1, 1);
		assertTrue(pick.isFinishing());
		// The picker's result is handed back by hand with its result code and intent.
		shadowOf(order).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("李四四", text(order, R.id.tx_name));
		assertEquals("13900000003", text(order, R.id.tx_mobile));
		assertEquals("北京市北京市朝阳区李四四路1号", text(order, R.id.tx_address));
		type(order, R.id.ed_remark, "请放门口");
		// Tapping the WeChat row checks cbox2; tapping cbox1 then clears it, so the two pay boxes
		// exclude each other.
		click(order, R.id.ll_wx);
		assertTrue(((CheckBox) order.findViewById(R.id.cbox2)).isChecked());
		click(order, R.id.cbox1);
		assertFalse(((CheckBox) order.findViewById(R.id.cbox2)).isChecked());
		click(order, R.id.bt_submit);
		JsonObject o = placed();
		assertEquals("李四四", o.get("receiver").getAsString());
		assertEquals("66.60", o.get("orderprice").getAsString());
		assertEquals(2, o.getAsJsonArray("details").size());
		// Placing the order empties the member's cart.
		assertEquals(0, call("/json/user/shoppingcar/list.aspx", "memberid", m).get("count").getAsInt());
	}

	/** The Alipay stand-in answers unpaid (6001); 8000 and 9000 handed to the handler. */
	@Test
	public void payWithAlipay() throws Exception {
		// The Alipay call answers 6001 by itself, which leaves the screen open.
		JsonObject o = submit(R.id.ll_zfb, null, null);
		toast("支付失败:6001");
		assertFalse(order.isFinishing());
		// 8000 only toasts and keeps the screen. The following 9000 finishes it with RESULT_OK and
		// starts CompletePuy.
		alipay("8000");
		toast("支付结果确认中");
		alipay("9000");
		toast("支付成功");
		assertTrue(order.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
		Intent done = shadowOf(order).getNextStartedActivity();
		assertEquals(CompletePuy.class.getName(), done.getComponent().getClassName());
		assertEquals(o.get("serialnumber").getAsString(), done.getStringExtra("ordernumber"));
		assertEquals("66.60", done.getStringExtra("price"));
		// Only the client handler was told of payment, so the server still lists the order as
		// unpaid.
		assertEquals("待付款", placed().get("status").getAsString());
	}

	/** WeChat prepay; the stand-in answers through WXPayEntryActivity as cancelled; then error and success. */
	@Test
	public void payWithWechat() {
		JsonObject o = submit(R.id.ll_wx, null, null);
		// The prepay request must complete before WXPayEntryActivity is started, hence the wait.
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		assertTrue(next(order, WXPayEntryActivity.class).isFinishing());
		toast("用户取消");
		assertEquals("待付款", placed().get("status").getAsString());
		for (int code : new int[] {-1, 0}) { // handed on with the screen as context, as Android does
			// Two broadcasts are sent: errcode -1 expects the error toast, and 0 expects the
			// success toast. The action must match the receivers' filter.
			Intent paid = new Intent("com.baicaibang_wxpay").putExtra("errcode", code);
			for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(paid)) {
				r.onReceive(order, paid);
			}
			toast(code == -1 ? "支付错误" : "支付成功");
		}
		Intent done = shadowOf(order).getNextStartedActivity();
		assertEquals(CompletePuy.class.getName(), done.getComponent().getClassName());
		assertEquals("支付宝支付", done.getStringExtra("puyway"));
		assertEquals(o.get("id").getAsString(), done.getStringExtra("orderid"));
		assertTrue(order.isFinishing());
	}

	/** CompletePuy shows the order and what it costs after its coupon; view the order, go home, close. */
	@Test
	public void paymentCompletePage() throws Exception {
		// Coupon 1 worth 10 is applied, so CompletePuy later shows 66.60 - 10 = 56.60.
		JsonObject o = submit(R.id.ll_zfb, "1", "10");
		toast("支付失败:6001");
		alipay("9000");
		toast("支付成功");
		CompletePuy done = next(order, CompletePuy.class);
		assertEquals("您的订单号：" + o.get("serialnumber").getAsString(), text(done, R.id.tx_ordernumber));
		assertEquals("付款金额：56.60元", text(done, R.id.tx_puyprice));
		// Viewing the order opens NewOrderDetails with the order id and closes this page.
		click(done, R.id.bt_seeorder);
		Intent see = shadowOf(done).getNextStartedActivity();
		assertEquals(NewOrderDetails.class.getName(), see.getComponent().getClassName());
		assertEquals(o.get("id").getAsString(), see.getStringExtra("id"));
		assertTrue(done.isFinishing());
		// Restarted with the same intent to try the remaining buttons.
		done = start(CompletePuy.class, done.getIntent());
		click(done, R.id.bt_gohome);
		assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
		// Going home leaves the page open; only goback closes it.
		assertFalse(done.isFinishing());
		click(done, R.id.goback);
		assertTrue(done.isFinishing());
	}
}
