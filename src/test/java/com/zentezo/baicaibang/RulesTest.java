/*
 * Pins down rules and error paths beneath the screens on small inputs. MakeSureOrder is fed a
 * fixed two-line cart for total and coupon arithmetic. MyCoupons is driven in pick mode for its
 * threshold and request failures. Alipay results go through PayResult and the handler. Other tests
 * cover quantity bounds, the guide's version check, login-gated and recreated tabs, and the area
 * picker. The toast helper resets after reading, so each call waits for a new toast, and tap waits
 * for the list adapter to be replaced, which marks the next level as loaded.
 */
package com.zentezo.baicaibang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.AreaEntity;
import com.zentezo.baicaibang.entity.ShoppingCarListEntity;
import com.zentezo.baicaibang.fragment.ShoppingCarFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import htzfb.PayResult;

/** Rules, branches and error paths that the screens rest on. */
public class RulesTest extends ShopTest {

	/**
	 * Sets only the fields the total uses: product id, unit price and quantity.
	 */
	private static ShoppingCarListEntity.Elements line(int pid, String price, String count) {
		ShoppingCarListEntity.Elements e = new ShoppingCarListEntity.Elements();
		e.setProductid(pid);
		e.setCurrentprice(price);
		e.setBuycount(count);
		return e;
	}

	/**
	 * 4.50 x 3 = 13.50 plus 9.90 x 2 = 19.80 gives 33.30, shown as ￥33.3.
	 */
	private static MakeSureOrder order() {
		ArrayList<ShoppingCarListEntity.Elements> lines = new ArrayList<>();
		lines.add(line(1, "4.50", "3"));
		lines.add(line(5, "9.90", "2"));
		return start(MakeSureOrder.class, new Intent().putExtra("SER_KEY", lines));
	}

	private static String toast() {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/**
	 * A level only counts as loaded once a new adapter instance is set.
	 */
	private static void tap(ListView list, int position) {
		Adapter old = list.getAdapter();
		list.performItemClick(null, position, 0);
		waitFor(() -> list.getAdapter() != old);
	}

	private static String row(ListView list, int position) {
		return ((AreaEntity.Elements) list.getItemAtPosition(position)).getName();
	}

	/**
	 * ischeck opens the coupon list for picking, and amounts is the order total checked against
	 * the coupon's threshold.
	 */
	private static MyCoupons pickFirstCoupon(String total) {
		MyCoupons c = start(MyCoupons.class, new Intent().putExtra("ischeck", true).putExtra("amounts", total));
		ListView list = c.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, 0, 0);
		return c;
	}

	/** The total sums price x quantity in decimals; a picked coupon is subtracted in decimals. */
	@Test
	public void orderTotalAndCouponSubtraction() {
		MakeSureOrder a = order();
		assertEquals("￥33.3", text(a, R.id.tx_puyprice));
		click(a, R.id.ll_coupons);
		Intent coupons = shadowOf(a).getNextStartedActivity();
		assertEquals("33.3", coupons.getStringExtra("amounts"));
		shadowOf(a).receiveResult(coupons, Activity.RESULT_OK, new Intent().putExtra("amounts", "10").putExtra("coupon_id", "1"));
		// 33.3 - 10 = 23.3.
		assertEquals("￥23.3", text(a, R.id.tx_puyprice));
		assertEquals("立减10元", text(a, R.id.tv_amounts));
	}

	/** A coupon's threshold is met by an equal total, numerically ("50.0" against "50"), not by one cent less. */
	@Test
	public void couponThresholdIsInclusive() {
		// The member holds coupon 1, whose threshold is 50.
		call("/json/membercoupon/GetCoupon.aspx", "memberid", member("13800000011"), "couponid", "1");
		MyCoupons c = pickFirstCoupon("49.99");
		assertEquals("消费金额不足!", toast());
		assertFalse(c.isFinishing());
		// "50.0" equals the threshold numerically, so the coupon is accepted and returned with
		// amount 10 and id 1.
		c = pickFirstCoupon("50.0");
		assertTrue(c.isFinishing());
		assertEquals("10", shadowOf(c).getResultIntent().getStringExtra("amounts"));
		assertEquals("1", shadowOf(c).getResultIntent().getStringExtra("coupon_id"));
	}

	/** The Alipay result string's parts are read wherever they stand; 8000 waits, no status fails. */
	@Test
	public void alipayResultParsing() throws Exception {
		PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("partner=\"2088\"&success=\"true\"", paid.getResult());
		MakeSureOrder a = order();
		Field field = MakeSureOrder.class.getDeclaredField("mHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(a);
		// The fields are shuffled and still read by name; 8000 gives the confirming toast.
		handler.obtainMessage(10, "memo={处理中};result={};resultStatus={8000}").sendToTarget();
		assertEquals("支付结果确认中", toast());
		// With no resultStatus the status is null, the failure toast shows "null", and the screen
		// stays open.
		handler.obtainMessage(10, "memo={};result={}").sendToTarget();
		assertEquals("支付失败:null", toast());
		assertFalse(a.isFinishing());
	}

	/** A refusal (res 0) shows the server's msg; an unreachable server shows connect_failure. */
	@Test
	public void refusedAndFailedRequest() {
		// The server refuses this member id with res 0, whose msg is toasted.
		AppContoroller.getController().setMemberid("404");
		MyCoupons c = start(MyCoupons.class);
		assertEquals("请先登录", toast());
		// A refused list leaves the adapter unset.
		assertNull(((ListView) c.findViewById(R.id.listview)).getAdapter());
		server.stop();
		((RadioGroup) c.findViewById(R.id.radiogroup)).getChildAt(1).performClick();
		assertEquals(c.getString(R.string.connect_failure), toast());
	}

	/** The quantity stays within 1..99; the limit hint toggles: a second hint while shown hides it. */
	@Test
	public void quantityLimitsAndHintToggle() {
		ProductDetails p = start(ProductDetails.class, new Intent().putExtra("id", "1"));
		waitFor(() -> !text(p, R.id.productname).isEmpty());
		// Reducing at 1 stays at 1.
		click(p, R.id.reduce_paynumber);
		assertEquals("1", text(p, R.id.pay_number));
		// From 1, taps 1 to 98 reach 99 and tap 99 shows the limit hint.
		for (int i = 0; i < 99; i++) {
			click(p, R.id.add_paynunber);
		}
		assertEquals("99", text(p, R.id.pay_number));
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		assertEquals("已达到上限数量", ((TextView) hint.findViewById(R.id.tv_hint)).getText().toString());
		// One more add while the hint shows hides it and leaves 99.
		click(p, R.id.add_paynunber);
		assertFalse(hint.isShowing());
	}

	/** The guide comes back when the saved version is older; an equal version goes to the main screen. */
	@Test
	public void guideShownAgainAfterUpdate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int now = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// Two passes: the saved version one below the current, then equal to it.
		for (int saved = now - 1; saved <= now; saved++) {
			app.getSharedPreferences("first", 0).edit().putBoolean("isfirst", false).putInt("version", saved).commit();
			StartActivity s = start(StartActivity.class);
			// An older saved version shows the guide's two tags; an equal one shows none.
			assertEquals(saved < now ? 2 : 0, ((ViewGroup) s.findViewById(R.id.ll_tagcontainer)).getChildCount());
			// Advances the clock 3 seconds so any delayed launch can run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(saved == now, shadowOf(s).getNextStartedActivity() != null);
		}
	}

	/** A login-gated tab goes back to the previous tab when Login returns nothing, and opens after a login. */
	@Test
	public void loginGatedTabs() {
		MainActivity m = start(MainActivity.class);
		// The menu tab is chosen first so there is a previous tab to return to.
		m.findViewById(R.id.rb_main_menu).performClick();
		m.findViewById(R.id.rb_main_shopingcar).performClick();
		Intent login = shadowOf(m).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		shadowOf(m).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(((RadioButton) m.findViewById(R.id.rb_main_menu)).isChecked());
		m.findViewById(R.id.rb_main_shopingcar).performClick();
		// The member exists before Login reports OK, so the cart tab can open.
		member("13800000012");
		shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		waitFor(() -> m.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof ShoppingCarFragment && f.isVisible()));
	}

	/** After the main screen is recreated, each tab shows its page alone. */
	@Test
	public void tabsAfterRecreate() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Recreated before each tap so restored fragments are checked too.
		c.recreate();
		c.get().findViewById(R.id.rb_main_menu).performClick();
		assertEquals("[MenuFragment]", visiblePages(c.get()));
		c.recreate();
		c.get().findViewById(R.id.rb_main_home).performClick();
		assertEquals("[HomeFragment]", visiblePages(c.get()));
	}

	private static String visiblePages(MainActivity m) {
		// Runs pending transactions so visibility reflects the last tap.
		shadowOf(Looper.getMainLooper()).idle();
		return m.getSupportFragmentManager().getFragments().stream().filter(f -> f.isVisible())
				.map(f -> f.getClass().getSimpleName()).collect(java.util.stream.Collectors.toList()).toString();
	}

	/** The area picker steps province, city, district, and back one level at a time. */
	@Test
	public void areaPickerLevels() {
		ProvincesCity a = start(ProvincesCity.class);
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		// Province 1 lists its cities, city 0 lists its districts, and the second district is
		// checked.
		tap(list, 1);
		tap(list, 0);
		assertEquals("浦东新区", row(list, 1));
		// Back goes up one level to that province's single city, then to the two provinces.
		click(a, R.id.goback);
		assertEquals("上海市", row(list, 0));
		assertEquals(1, list.getCount());
		click(a, R.id.goback);
		assertEquals(2, list.getCount());
		tap(list, 0);
		// The city is tapped without waiting for its districts to load.
		list.performItemClick(null, 0, 0);
		click(a, R.id.goback); // back before the districts arrive: they still belong to the tapped city
		waitFor(() -> list.getCount() > 1 && "朝阳区".equals(row(list, 1)));
		list.performItemClick(null, 1, 0);
		Intent picked = shadowOf(a).getResultIntent();
		// Picking a district finishes with province, city and district joined in that order.
		assertEquals("北京市北京市朝阳区", picked.getStringExtra("province") + picked.getStringExtra("city") + picked.getStringExtra("district"));
		assertTrue(a.isFinishing());
	}
}
