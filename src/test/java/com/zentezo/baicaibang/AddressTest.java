/*
 * Robolectric tests of the shipping-address screens, checking each on-screen step against the
 * server's receiver list. open clicks a view and starts the activity it launched. back hands a
 * finished child's result to the activity that started it. row and cell lay out a list's rows
 * before reading them, so the tests can go from list to editor to area picker and back.
 */
package com.zentezo.baicaibang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shipping addresses. */
public class AddressTest extends ShopTest {

	/** Add two, edit without re-picking the area, set default, pick for an order, delete. */
	@Test
	public void manageShippingAddresses() {
		String m = member("13800000042");
		ShoppingAddress list = start(ShoppingAddress.class);
		ListView lv = list.findViewById(R.id.listview);
		// The loading dialog from the first fetch must close before the list is used.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		AddAddress a = fill(list, list.findViewById(R.id.img_add_address), "张三", "13811110001", "建国路1号");
		click(a, R.id.save);
		// Saving without an area is refused with a toast.
		assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
		area(a, "北京市", "北京市", "朝阳区");
		save(list, a);
		a = fill(list, list.findViewById(R.id.img_add_address), "李四", "13811110002", "世纪大道2号");
		// The null step goes back up one level after the first pick, so the saved area comes from
		// the second province chosen.
		area(a, "北京市", null, "上海市", "上海市", "浦东新区");
		save(list, a);
		assertEquals(2, lv.getCount());
		assertEquals("世纪大道2号", cell(lv, 1, R.id.area));
		// The first saved address becomes the default on the server.
		assertEquals("北京市北京市朝阳区true", addr(m, 0, "province", "city", "district", "isdefault"));
		a = fill(list, row(lv, 1).findViewById(R.id.editor), "李四新", "13811110003", "世纪大道3号");
		// Editing shows the stored area without reopening the picker, and saving keeps it.
		assertEquals("上海市上海市浦东新区", text(a, R.id.tx_city));
		save(list, a);
		assertEquals("李四新", cell(lv, 1, R.id.name));
		assertEquals("李四新13811110003上海市上海市浦东新区世纪大道3号false",
				addr(m, 1, "name", "mobile", "province", "city", "district", "address", "isdefault"));
		row(lv, 1).findViewById(R.id.isdefault).performClick();
		// The default marker is checked through the resource behind the row's left compound
		// drawable.
		waitFor(() -> shadowOf(((TextView) row(lv, 1).findViewById(R.id.isdefault)).getCompoundDrawables()[0])
				.getCreatedFromResId() == R.drawable.ic_adresslist_yes);
		// Making the second address the default clears the flag on the first one on the server.
		assertEquals("falsetrue", addr(m, 0, "isdefault") + addr(m, 1, "isdefault"));
		// Without the callback extra, a row click leaves the screen open; with it, the picked
		// address's fields and id come back in the result intent.
		lv.performItemClick(row(lv, 0), 0, 0);
		assertFalse(list.isFinishing());
		ShoppingAddress pick = start(ShoppingAddress.class, new Intent().putExtra("callback", true));
		ListView pl = pick.findViewById(R.id.listview);
		waitFor(() -> pl.getCount() == 2);
		pl.performItemClick(row(pl, 0), 0, 0);
		Intent r = shadowOf(pick).getResultIntent();
		assertEquals("张三13811110001北京市北京市朝阳区建国路1号" + addr(m, 0, "id"),
				r.getStringExtra("name") + r.getStringExtra("mobile") + r.getStringExtra("area") + r.getStringExtra("id"));
		// Deleting the first row leaves one address on screen and one on the server.
		row(lv, 0).findViewById(R.id.delect).performClick();
		waitFor(() -> lv.getCount() == 1);
		assertEquals("李四新", cell(lv, 0, R.id.name));
		assertEquals(1, call("/json/user/receiver/list.aspx", "memberid", m).get("count").getAsInt());
	}

	/** A save logged out opens Login; with the server down the list says it failed. */
	@Test
	public void addressFailures() {
		AddAddress a = start(AddAddress.class);
		// Saving with no member set starts Login.
		click(a, R.id.save);
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		member("13800000043");
		// With the server stopped, loading the list reports failure in a toast.
		server.stop();
		start(ShoppingAddress.class);
		waitFor(() -> "加载失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
	}

	private String addr(String m, int i, String... keys) {
		// Joins the named fields of the i-th server address in order, so one string comparison
		// checks several fields at once.
		JsonObject e = call("/json/user/receiver/list.aspx", "memberid", m).getAsJsonArray("elements").get(i).getAsJsonObject();
		StringBuilder s = new StringBuilder();
		for (String k : keys) {
			s.append(e.get(k).getAsString());
		}
		return s.toString();
	}

	private static AddAddress fill(Activity from, View v, String name, String phone, String detail) {
		AddAddress a = open(from, v, AddAddress.class);
		type(a, R.id.ed_name, name);
		type(a, R.id.ed_phone, phone);
		type(a, R.id.ed_detailedaddress, detail);
		return a;
	}

	/** Picks the area in ProvincesCity, level by level; null steps back up with goback. */
	private static void area(AddAddress a, String... names) {
		ProvincesCity p = open(a, a.findViewById(R.id.tx_city), ProvincesCity.class);
		ListView lv = p.findViewById(R.id.listview);
		// Each level of the picker loads a new adapter, and waiting for it to differ from the last
		// one seen stops a click from landing on the previous level's rows; a one-element array
		// holds that adapter because a lambda cannot assign a local variable.
		ListAdapter[] seen = {null};
		for (String n : names) {
			waitFor(() -> lv.getAdapter() != seen[0]);
			seen[0] = lv.getAdapter();
			if (n == null) {
				click(p, R.id.goback);
			} else {
				((ShadowAdapterView<?>) Shadow.extract(lv)).clickFirstItemContainingText(n);
			}
		}
		// Returning after the last pick passes the picker's result to AddAddress.
		back(a, p);
	}

	private static void save(ShoppingAddress list, AddAddress a) {
		ListView lv = list.findViewById(R.id.listview);
		// The list counts as refreshed only once its adapter is replaced after the save result
		// comes back.
		ListAdapter old = lv.getAdapter();
		click(a, R.id.save);
		waitFor(a::isFinishing);
		back(list, a);
		waitFor(() -> lv.getAdapter() != old);
	}

	static <T extends Activity> T open(Activity from, View v, Class<T> type) {
		// Asserts that the click was handled, then starts the activity it launched.
		assertTrue(v.performClick());
		return start(type, shadowOf(from).getNextStartedActivity());
	}

	/** Hands the finished child's result back to the activity that started it. */
	static void back(Activity from, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static View row(AdapterView<?> v, int i) {
		((ShadowAdapterView<?>) Shadow.extract(v)).populateItems();
		return v.getChildAt(i);
	}

	static String cell(AdapterView<?> v, int i, int id) {
		return ((TextView) row(v, i).findViewById(id)).getText().toString();
	}
}
