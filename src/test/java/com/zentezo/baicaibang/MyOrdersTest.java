/*
 * Exercises the order screens for one member whose default address is set before each test: the
 * status-filtered list, details, paying, cancelling, reminding, confirming receipt and reviewing.
 * order places an order through the API and then forces its status on the server, so a test can
 * start at any stage. stored reads the server's record back to confirm what a screen's action did.
 * After each click that starts a request, done waits for open dialogs to close before the
 * assertions run.
 */
package com.zentezo.baicaibang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders, paying later, details, cancel, confirm receipt, review. */
public class MyOrdersTest extends ShopTest {
	/**
	 * Set by address before each test; every order this class places uses both.
	 */
	private String memberid, receiverid;

	/**
	 * Creates the member, saves a default address and keeps the id of the first stored receiver.
	 */
	@Before
	public void address() {
		memberid = member("13800000001");
		call("/json/user/receiver/update.aspx", "memberid", memberid, "name", "张三", "mobile", "13900000000",
				"address", "长安街1号", "isdefault", "1");
		receiverid = call("/json/user/receiver/list.aspx", "memberid", memberid).getAsJsonArray("elements")
				.get(0).getAsJsonObject().get("id").getAsString();
	}

	/**
	 * products is a JSON array of pid and count. The add response carries orderid and
	 * serialnumber; the status is forced by serial number right after the order is placed.
	 */
	private JsonObject order(int status, String products) {
		JsonObject o = call("/json/order/add.aspx", "memberid", memberid, "receiverid", receiverid,
				"products", products, "city", "北京");
		server.setOrderStatus(o.get("serialnumber").getAsString(), status);
		return o;
	}

	/**
	 * The server's current record of the order, looked up by orderid, for checking status,
	 * statusvalue and reminders after a screen acts.
	 */
	private JsonObject stored(JsonObject o) {
		return call("/json/order/detail.aspx", "id", o.get("orderid").getAsString());
	}

	/**
	 * Waits until none of the dialogs shown so far is still showing; the helpers below call it
	 * after each action so screens have settled before assertions.
	 */
	private static void done() {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/**
	 * status goes in the status extra; null opens the list with no status filter, as
	 * listMyOrdersByStatus uses.
	 */
	private static MyOrderList list(String status) {
		MyOrderList a = start(MyOrderList.class, new Intent().putExtra("status", status));
		done();
		return a;
	}

	/**
	 * Row count, or 0 when no adapter has been set, as after a failed load.
	 */
	private static int rows(Activity a) {
		ListView l = a.findViewById(R.id.listview);
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
	}

	/**
	 * populateItems lays out the ListView's rows so that getChildAt can return row i.
	 */
	private static View row(Activity a, int i) {
		ListView l = a.findViewById(R.id.listview);
		shadowOf(l).populateItems();
		return l.getChildAt(i);
	}

	private static String rowText(Activity a, int i, int id) {
		return ((TextView) row(a, i).findViewById(id)).getText().toString();
	}

	private static void tap(Activity a, int i, int id) {
		row(a, i).findViewById(id).performClick();
		done();
	}

	private static void tab(Activity a, int id) {
		a.findViewById(id).performClick();
		done();
	}

	/**
	 * Opens the details for the order's id directly, without going through the list.
	 */
	private static NewOrderDetails details(JsonObject o) {
		NewOrderDetails d = start(NewOrderDetails.class, new Intent().putExtra("id", o.get("orderid").getAsString()));
		done();
		return d;
	}

	@Test
	public void listMyOrdersByStatus() {
		// Three orders at statuses 1, 2 and 3. The list shows the newest first, so row 0 is the
		// status-3 order and row 2 the unpaid one at 2 × 4.50 = 9.00.
		JsonObject unpaid = order(1, "[{\"pid\":1,\"count\":2}]");
		order(2, "[{\"pid\":2,\"count\":1}]");
		order(3, "[{\"pid\":3,\"count\":1}]");
		MyOrderList a = list(null);
		assertEquals(3, rows(a));
		assertEquals("待收货", rowText(a, 0, R.id.tx_statusname));
		assertEquals("订单号：" + unpaid.get("serialnumber").getAsString(), rowText(a, 2, R.id.tx_serialnumber));
		assertEquals("￥9.00", rowText(a, 2, R.id.tx_allprice));
		// Each tab filters by one status: one unpaid order, one awaiting shipping and none to
		// review.
		tab(a, R.id.Radio_payment);
		assertEquals(1, rows(a));
		assertEquals("待付款", rowText(a, 0, R.id.tx_statusname));
		tab(a, R.id.wait_delivery);
		assertEquals("待发货", rowText(a, 0, R.id.tx_statusname));
		tab(a, R.id.wait_evaluate);
		assertEquals(0, rows(a));
		// Opening with status 3 preselects that filter.
		a = list("3");
		assertEquals(1, rows(a));
		assertEquals("待收货", rowText(a, 0, R.id.tx_statusname));
		assertEquals(3, call("/json/order/list.aspx", "memberid", memberid).get("count").getAsInt());
		// With the server down, switching tabs shows the failure toast and leaves no rows.
		server.stop();
		tab(a, R.id.Radio_all);
		assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(a));
	}

	@Test
	public void payAnUnpaidOrderLater() {
		// Two unpaid orders; row 1 is the older first order, priced 4.50.
		JsonObject first = order(1, "[{\"pid\":1,\"count\":1}]");
		JsonObject second = order(1, "[{\"pid\":2,\"count\":1}]");
		MyOrderList a = list("1");
		assertEquals(2, rows(a));
		tap(a, 1, R.id.bt_one);
		// peek keeps the intent so that PayWayActivity's result can later be delivered to the
		// list.
		Intent asked = shadowOf(a).peekNextStartedActivity();
		PayWayActivity pay = next(a, PayWayActivity.class);
		assertEquals("￥4.50", text(pay, R.id.tx_puyprice));
		// The default payment way fails with code 6001. Way 1 opens WXPayEntryActivity, which
		// finishes at once, and the order stays unpaid.
		click(pay, R.id.bt_puy);
		waitFor(() -> "支付失败:6001".equals(ShadowToast.getTextOfLatestToast()));
		ListView ways = pay.findViewById(R.id.listview);
		ways.performItemClick(null, 1, 1);
		click(pay, R.id.bt_puy);
		done();
		assertTrue(next(pay, WXPayEntryActivity.class).isFinishing());
		toast("用户取消");
		assertEquals("待付款", stored(first).get("status").getAsString());
		// Starting the entry activity with error code 0 reports success. PayWayActivity then
		// finishes with OK, shows the success toast and starts CompletePuy.
		start(WXPayEntryActivity.class, new Intent().putExtra(WXAPIFactory.ERRCODE, 0));
		waitFor(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(CompletePuy.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// Feeding that OK result back leaves only the second order in the unpaid list.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
		assertEquals(1, rows(a));
		assertEquals("订单号：" + second.get("serialnumber").getAsString(), rowText(a, 0, R.id.tx_serialnumber));
		assertEquals(1, stored(first).get("statusvalue").getAsInt());
	}

	@Test
	public void viewOrderDetails() {
		// Products 1 and 2 total 4.50 + 3.20 = 7.70; tapping the second product inside the list
		// row opens the order's details.
		JsonObject o = order(1, "[{\"pid\":1,\"count\":1},{\"pid\":2,\"count\":1}]");
		MyOrderList a = list(null);
		ListView products = row(a, 0).findViewById(R.id.mylistview);
		products.performItemClick(products.getChildAt(1), 1, 1);
		NewOrderDetails d = next(a, NewOrderDetails.class);
		done();
		assertEquals("张三", text(d, R.id.tx_name));
		assertEquals("电话：13900000000", text(d, R.id.tx_mobile));
		assertEquals("订单号：" + o.get("serialnumber").getAsString(), text(d, R.id.tx_serialnumber));
		assertEquals("￥7.70", text(d, R.id.tx_allprice));
		assertEquals("待付款", text(d, R.id.tx_statusname));
		// An unpaid order offers pay and cancel.
		assertEquals("付款", text(d, R.id.bt_one));
		assertEquals("取消订单", text(d, R.id.bt_two));
		ListView lines = d.findViewById(R.id.mylistview);
		assertEquals(2, lines.getAdapter().getCount());
		// Tapping a line in the details opens ProductDetails with that product's id.
		shadowOf(lines).populateItems();
		lines.performItemClick(lines.getChildAt(1), 1, 1);
		Intent product = shadowOf(d).getNextStartedActivity();
		assertEquals(ProductDetails.class.getName(), product.getComponent().getClassName());
		assertEquals("2", product.getStringExtra("id"));
		// Paying from the details passes the same total and the serial number to PayWayActivity.
		click(d, R.id.bt_one);
		PayWayActivity pay = next(d, PayWayActivity.class);
		assertEquals("￥7.70", text(pay, R.id.tx_puyprice));
		assertEquals(o.get("serialnumber").getAsString(), pay.getIntent().getStringExtra("serialnumber"));
		// An unknown id shows the server's not-found toast and hides the order block.
		NewOrderDetails missing = start(NewOrderDetails.class, new Intent().putExtra("id", "999"));
		done();
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, missing.findViewById(R.id.ll_order).getVisibility());
	}

	@Test
	public void cancelOrders() {
		JsonObject unpaid = order(1, "[{\"pid\":1,\"count\":1}]");
		// shippedMeanwhile is loaded into the list as unpaid, then moved to status 3 on the
		// server. Cancelling it from its stale row (row 0, the newest) is refused, and both rows
		// stay.
		JsonObject shippedMeanwhile = order(1, "[{\"pid\":2,\"count\":1}]");
		JsonObject paid = order(2, "[{\"pid\":3,\"count\":1}]");
		MyOrderList a = list("1");
		server.setOrderStatus(shippedMeanwhile.get("serialnumber").getAsString(), 3);
		tap(a, 0, R.id.bt_two);
		assertEquals("订单状态有误", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(a));
		// Cancelling the real unpaid order removes its row and sets its status value to 10.
		tap(a, 1, R.id.bt_two);
		assertEquals(1, rows(a));
		assertEquals(10, stored(unpaid).get("statusvalue").getAsInt());
		// An order awaiting shipping can also be cancelled from details: the status becomes
		// closed, the action block hides, and leaving returns OK.
		NewOrderDetails d = details(paid);
		assertEquals("待发货", text(d, R.id.tx_statusname));
		click(d, R.id.bt_two);
		done();
		assertEquals("交易关闭", text(d, R.id.tx_statusname));
		assertEquals(View.GONE, d.findViewById(R.id.ll_operation_status).getVisibility());
		assertEquals("交易关闭", stored(paid).get("status").getAsString());
		click(d, R.id.goback);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
	}

	/** 提醒发货 from the list and from the details; refused once the order has shipped. */
	@Test
	public void remindToShip() {
		JsonObject o = order(2, "[{\"pid\":1,\"count\":1}]");
		MyOrderList a = list("2");
		// Reminding keeps the row; one reminder from the list and one from the details give a
		// count of 2.
		tap(a, 0, R.id.bt_one);
		assertEquals("已提醒卖家尽快发货", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(a));
		NewOrderDetails d = details(o);
		assertEquals("提醒发货", text(d, R.id.bt_one));
		click(d, R.id.bt_one);
		done();
		assertEquals(2, stored(o).get("reminders").getAsInt());
		// Once the order is shipped on the server, a reminder from the stale row is refused and
		// the count stays 2.
		server.setOrderStatus(o.get("serialnumber").getAsString(), 3);
		tap(a, 0, R.id.bt_one);
		assertEquals("订单状态有误", ShadowToast.getTextOfLatestToast());
		assertEquals(2, stored(o).get("reminders").getAsInt());
	}

	@Test
	public void confirmReceipt() {
		JsonObject first = order(3, "[{\"pid\":1,\"count\":1}]");
		JsonObject second = order(3, "[{\"pid\":2,\"count\":1}]");
		MyOrderList a = list("3");
		assertEquals(2, rows(a));
		// Row 0 is the newer second order; confirming it drops it from the status-3 list and sets
		// its status value to 4.
		tap(a, 0, R.id.bt_one);
		assertEquals(1, rows(a));
		assertEquals(4, stored(second).get("statusvalue").getAsInt());
		// From the details, confirming switches the screen to the review stage in place; the
		// status text is trimmed before comparing.
		NewOrderDetails d = details(first);
		assertEquals("确认收货", text(d, R.id.bt_one));
		click(d, R.id.bt_one);
		done();
		assertEquals("待评价", text(d, R.id.tx_statusname).trim());
		assertEquals("评价", text(d, R.id.bt_one));
		assertEquals(4, stored(first).get("statusvalue").getAsInt());
	}

	@Test
	public void reviewReceivedOrders() {
		JsonObject first = order(4, "[{\"pid\":1,\"count\":1},{\"pid\":2,\"count\":1}]");
		JsonObject second = order(4, "[{\"pid\":3,\"count\":1}]");
		MyOrderList a = list("4");
		// Row 1 is the first order, which has two products, so Evaluate lists two lines.
		tap(a, 1, R.id.bt_one);
		Intent asked = shadowOf(a).peekNextStartedActivity();
		Evaluate e = next(a, Evaluate.class);
		assertEquals("订单号：" + first.get("serialnumber").getAsString(), text(e, R.id.ordernumber));
		assertEquals(2, ((ListView) e.findViewById(R.id.mylistview)).getAdapter().getCount());
		((RatingBar) e.findViewById(R.id.productscore)).setRating(4);
		type(e, R.id.conts, "很新鲜");
		// With a blank member id, submitting starts Login instead of posting.
		AppContoroller.getController().setMemberid("");
		click(e, R.id.bt_submit);
		assertEquals(Login.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		AppContoroller.getController().setMemberid(memberid);
		// With the id restored, the review posts. Evaluate finishes with OK, the order reaches
		// status value 5, and both products get a comment with the text and score 4.
		click(e, R.id.bt_submit);
		waitFor(e::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertEquals(5, stored(first).get("statusvalue").getAsInt());
		for (String pid : new String[] {"1", "2"}) {
			JsonObject c = call("/json/comment/list.aspx", "productid", pid).getAsJsonArray("elements").get(0).getAsJsonObject();
			assertEquals("很新鲜", c.get("contents").getAsString());
			assertEquals("4", c.get("score").getAsString());
		}
		// The OK result makes the list drop the reviewed order.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, shadowOf(e).getResultIntent());
		done();
		assertEquals(1, rows(a));
		// Reviewing from the details with no rating or text entered still completes the order, and
		// the details then show the transaction as done.
		NewOrderDetails d = details(second);
		click(d, R.id.bt_one);
		asked = shadowOf(d).peekNextStartedActivity();
		e = next(d, Evaluate.class);
		click(e, R.id.bt_submit);
		waitFor(e::isFinishing);
		shadowOf(d).receiveResult(asked, Activity.RESULT_OK, shadowOf(e).getResultIntent());
		assertEquals("交易完成", text(d, R.id.tx_statusname));
		assertEquals(5, stored(second).get("statusvalue").getAsInt());
	}
}
