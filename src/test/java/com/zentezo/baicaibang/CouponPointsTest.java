/*
 * Covers coupons, points and messages through their screens, checking what the lists show against
 * what the JSON endpoints report afterwards. holder builds a member who has claimed both seed
 * coupons and saved a default address. held reads a member's coupons of one type. tab waits for
 * MyCoupons' list and switches between its two tabs. Several tests seed state through call before
 * starting a screen, then compare its rows and toasts with the server's records.
 */
package com.zentezo.baicaibang;

import static com.zentezo.baicaibang.AddressTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.zentezo.baicaibang.entity.ShoppingCarListEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Coupons, points, messages. */
public class CouponPointsTest extends ShopTest {

	/** Claim both coupons; each leaves the list and the member then holds it. */
	@Test
	public void claimCoupons() {
		String m = member("13800000043");
		ReceiveCoupons a = start(ReceiveCoupons.class);
		ListView lv = a.findViewById(R.id.listview);
		// A new member sees both unclaimed coupons; tapping a row's status text claims it and
		// removes the row, so the count goes 2, 1, 0.
		waitFor(() -> lv.getCount() == 2);
		assertEquals("满50减10元￥10", cell(lv, 0, R.id.couponsname) + cell(lv, 0, R.id.price));
		row(lv, 0).findViewById(R.id.tx_status).performClick();
		waitFor(() -> lv.getCount() == 1);
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		assertEquals("满100减25元", cell(lv, 0, R.id.couponsname));
		row(lv, 0).findViewById(R.id.tx_status).performClick();
		waitFor(() -> lv.getCount() == 0);
		// Both claims reached the server: two coupons of type 0 are held and none are left
		// unclaimed.
		assertEquals(2, held(m, "0").size());
		assertEquals(0, call("/json/membercoupon/NoGetCoupon.aspx", "memberid", m).get("count").getAsInt());
	}

	/** Logged out the server's message; then the available and the expired (used) tab. */
	@Test
	public void myCouponTabs() {
		// Logged out, the screen shows the server's login-required toast.
		start(MyCoupons.class);
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		String m = holder("13800000044");
		String rid = call("/json/user/receiver/list.aspx", "memberid", m).getAsJsonArray("elements").get(0)
				.getAsJsonObject().get("id").getAsString();
		// Spends coupon 2 on 4 × 28.80 = 115.2, which clears its 100 threshold. That coupon is
		// then expected in tab 1 with the invalid marker, while coupon 1 stays in tab 0.
		call("/json/order/add.aspx", "memberid", m, "receiverid", rid, "products", "[{\"pid\":3,\"count\":4}]", "couponid", "2");
		MyCoupons a = start(MyCoupons.class);
		ListView lv = tab(a, 0);
		assertEquals(1, lv.getCount());
		assertEquals("满50减10元使用", cell(lv, 0, R.id.couponsname) + cell(lv, 0, R.id.tx_status));
		// tab returns the same ListView, so lv now holds tab 1's rows.
		tab(a, 1);
		assertEquals(1, lv.getCount());
		assertEquals("满100减25元失效", cell(lv, 0, R.id.couponsname) + cell(lv, 0, R.id.tx_status));
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_invalid).getVisibility());
	}

	/** Too small a total refuses a coupon; the chosen one lowers the order's price; a used one is refused. */
	@Test
	public void applyCouponToOrder() {
		String m = holder("13800000045");
		// Product 3 ×2 (57.6) and product 2 ×1 (3.2) give an order price of 60.8; the whole server
		// list is passed to MakeSureOrder as the SER_KEY extra.
		call("/json/user/shoppingcar/add.aspx", "memberid", m, "productid", "3", "buycount", "2");
		call("/json/user/shoppingcar/add.aspx", "memberid", m, "productid", "2", "buycount", "1");
		MakeSureOrder o = start(MakeSureOrder.class, new Intent().putExtra("SER_KEY", new ArrayList<>(new Gson().fromJson(
				call("/json/user/shoppingcar/list.aspx", "memberid", m), ShoppingCarListEntity.class).getElements())));
		assertEquals("￥60.8", text(o, R.id.tx_puyprice));
		MyCoupons c = open(o, o.findViewById(R.id.ll_coupons), MyCoupons.class);
		ListView lv = tab(c, 0);
		// Row 1 is the 100-threshold coupon, and 60.8 falls short of it, so a toast refuses it and
		// MyCoupons stays open. The position also serves as the item id here.
		lv.performItemClick(row(lv, 1), 1, 1);
		assertEquals("消费金额不足!", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		// Row 0, 10 off from 50, fits: 60.8 − 10 = 50.8, with the saving shown beside the price.
		lv.performItemClick(row(lv, 0), 0, 0);
		back(o, c);
		assertEquals("￥50.8立减10元", text(o, R.id.tx_puyprice) + text(o, R.id.tv_amounts));
		// Submits only after holder's address has loaded into the form.
		waitFor(() -> text(o, R.id.tx_name).equals("王五"));
		click(o, R.id.bt_submit);
		// The server records the discounted 50.80 as the order price.
		waitFor(() -> call("/json/order/list.aspx", "memberid", m).get("count").getAsInt() == 1);
		assertEquals("50.80", call("/json/order/list.aspx", "memberid", m).getAsJsonArray("elements").get(0)
				.getAsJsonObject().get("orderprice").getAsString());
		// Reopened, the spent coupon sits in tab 1, and picking it is refused.
		c = open(o, o.findViewById(R.id.ll_coupons), MyCoupons.class);
		ListView used = tab(c, 1);
		used.performItemClick(row(used, 0), 0, 0);
		assertEquals("已失效优惠券!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, held(m, "1").size());
	}

	/** My points; a product dearer than the balance is refused, a cheaper one is redeemed. */
	@Test
	public void redeemPoints() {
		String m = member("13800000046");
		MyIntegral a = start(MyIntegral.class);
		GridView gv = a.findViewById(R.id.gv_product);
		// A new member starts with 100 points; item 1 costs 500 and is refused, while item 0 costs
		// 50 and leaves 50, which the server agrees with.
		waitFor(() -> gv.getCount() == 2 && text(a, R.id.tv_score).equals("100积分"));
		assertEquals("不锈钢保温杯500积分", cell(gv, 1, R.id.tv_name) + cell(gv, 1, R.id.tv_score));
		row(gv, 1).findViewById(R.id.tv_convert).performClick();
		waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
		row(gv, 0).findViewById(R.id.tv_convert).performClick();
		waitFor(() -> text(a, R.id.tv_score).equals("50积分"));
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		assertEquals("50", call("/json/exchange/MyIntegral.aspx", "memberid", m).get("integral").getAsString());
	}

	/** Logged out the record opens Login; then it lists both redemptions. */
	@Test
	public void redemptionRecord() {
		// Logged out, the record screen starts Login at once.
		assertEquals(Login.class.getName(),
				shadowOf(start(ConvertRecord.class)).getNextStartedActivity().getComponent().getClassName());
		String m = member("13800000047");
		// Two redemptions of product 1 at 50 points each, made through the API, give the record
		// its two rows.
		for (int i = 0; i < 2; i++) {
			call("/json/product/cashProduct.aspx", "productid", "1", "memberid", m, "integral", "50");
		}
		MyIntegral a = start(MyIntegral.class);
		click(a, R.id.ll_record);
		ListView lv = next(a, ConvertRecord.class).findViewById(R.id.lv_details);
		waitFor(() -> lv.getCount() == 2);
		assertEquals("环保购物袋50积分", cell(lv, 1, R.id.tv_name) + cell(lv, 1, R.id.tv_integral));
	}

	/** Messages: none logged out, both logged in, a failure toast with the server down. */
	@Test
	public void readMessages() {
		// Logged out, the test waits for the latest dialog to close, then expects an empty list.
		ListView lv = start(Information.class).findViewById(R.id.listview);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, lv.getCount());
		member("13800000048");
		// Logged in, two messages load; row 0 pairs the sender name with the welcome text.
		ListView in = start(Information.class).findViewById(R.id.listview);
		waitFor(() -> in.getCount() == 2);
		assertEquals("客服中心欢迎注册，新用户赠送100积分。", cell(in, 0, R.id.name) + cell(in, 0, R.id.conts));
		// With the server stopped, a new screen's request fails with a toast.
		server.stop();
		start(Information.class);
		waitFor(() -> "请求失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A member holding both seed coupons, with one address. */
	private String holder(String phone) {
		// Claims coupons 1 and 2 and saves one default address, whose receiver name
		// applyCouponToOrder waits for in the order form.
		String m = member(phone);
		call("/json/membercoupon/GetCoupon.aspx", "couponid", "1", "memberid", m);
		call("/json/membercoupon/GetCoupon.aspx", "couponid", "2", "memberid", m);
		call("/json/user/receiver/update.aspx", "memberid", m, "name", "王五", "mobile", "13811110009", "address", "人民路9号",
				"isdefault", "1", "province", "北京市", "city", "北京市", "district", "东城区");
		return m;
	}

	/**
	 * Coupons the member holds of one type: these tests read 0 as unused and 1 as spent.
	 */
	private JsonArray held(String m, String typeid) {
		return call("/json/membercoupon/MyCoupon.aspx", "memberid", m, "typeid", typeid).getAsJsonArray("elements");
	}

	/** Shows the coupon tab i (0 available, 1 expired) once its list has arrived. */
	private static ListView tab(MyCoupons a, int i) {
		// Tab 0 is shown on start, so only the first adapter is awaited. For other tabs the radio
		// child is clicked, and the wait is for a different adapter object than before.
		ListView lv = a.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null);
		ListAdapter old = lv.getAdapter();
		if (i > 0) {
			((RadioGroup) a.findViewById(R.id.radiogroup)).getChildAt(i).performClick();
			waitFor(() -> lv.getAdapter() != old);
		}
		return lv;
	}
}
