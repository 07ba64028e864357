/*
 * Drives the shopping cart through the app's screens and checks them against the server's JSON
 * endpoints. It covers adding from Home's recommended list, search results and favourites, then
 * the cart tab's ticking and running total, quantity changes and checkout. Each test first sets m
 * to a fresh member's id, because line and cart send it with every request. line seeds cart
 * entries through the API, cart reads back what the server stored, and the assertions compare both
 * with the list rows and the tab badge.
 */
package com.zentezo.baicaibang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zentezo.baicaibang.app.AppContoroller;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The cart. */
public class CartTest extends ShopTest {
	/**
	 * Member id of the current test; line and cart send it, so each test must set it before
	 * calling either.
	 */
	private String m;

	/**
	 * Adds count of product pid to the member's cart through the API and returns the new line's
	 * id, which changeQuantityOrRemoveLine later deletes on the server only.
	 */
	private String line(String pid, String count) {
		return call("/json/user/shoppingcar/add.aspx", "memberid", m, "productid", pid, "buycount", count).get("id").getAsString();
	}

	/**
	 * Cart lines as the server stores them, from the elements array of the list response; tests
	 * read buycount and productid from each line.
	 */
	private JsonArray cart() {
		return call("/json/user/shoppingcar/list.aspx", "memberid", m).getAsJsonArray("elements");
	}

	/**
	 * Builds a fresh row view for pos with no recycled view, and returns the text of view id, or
	 * "-" when that view is not VISIBLE, so hidden counts compare as "-".
	 */
	private static String shown(ListView list, int pos, int id) {
		TextView view = list.getAdapter().getView(pos, null, list).findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
	}

	/**
	 * performClick returns true only when a click listener is attached, so the assertion fails if
	 * the adapter wired none to that child.
	 */
	private static void tap(ListView list, int pos, int id) {
		assertTrue(list.getAdapter().getView(pos, null, list).findViewById(id).performClick());
	}

	/**
	 * The cart badge sits in the parent of the bottom tab group, not inside it, hence the lookup
	 * through getParent; a hidden badge reads as "-".
	 */
	private static String badge(MainActivity main) {
		TextView count = ((View) main.findViewById(R.id.rg_main_group).getParent()).findViewById(R.id.count);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "-";
	}

	/**
	 * When no member is logged in, switching to the cart tab launches Login instead, as
	 * viewCartTickAndTotal checks.
	 */
	private MainActivity openCart() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.rb_main_shopingcar);
		return main;
	}

	/**
	 * Waits until the activity's listview exists and has an adapter, so callers can build rows
	 * straight away.
	 */
	private static ListView rows(Activity a) {
		waitFor(() -> a.findViewById(R.id.listview) != null && ((ListView) a.findViewById(R.id.listview)).getAdapter() != null);
		return a.findViewById(R.id.listview);
	}

	/** + and − on Home's recommended rows, + on a search row and a favourite row, + with the server down. */
	@Test
	public void addAndRemoveFromListRows() {
		m = member("13800000020");
		MainActivity main = start(MainActivity.class);
		ListView list = main.findViewById(R.id.lv_recommend);
		waitFor(() -> list.getAdapter() != null);
		// The cart is still empty, so row 0's count view is hidden.
		assertEquals("-", shown(list, 0, R.id.count));
		// Each + raises the row count and the tab badge together: 1 after the first tap, 2 after
		// the second.
		for (String n : new String[] {"1", "2"}) {
			tap(list, 0, R.id.img_add);
			waitFor(() -> n.equals(shown(list, 0, R.id.count)));
			assertEquals(n, badge(main));
		}
		// One − takes the count from 2 back to 1, and the server's line follows; a second − at 1
		// removes the line, hiding both the row count and the badge.
		tap(list, 0, R.id.img_reduce);
		waitFor(() -> "1".equals(shown(list, 0, R.id.count)));
		assertEquals("1", cart().get(0).getAsJsonObject().get("buycount").getAsString());
		tap(list, 0, R.id.img_reduce);
		waitFor(() -> "-".equals(shown(list, 0, R.id.count)));
		assertEquals("-", badge(main));
		assertEquals(0, cart().size());
		// From search, the first hit for the query is product 5, and its + shows its own
		// added-to-cart toast text.
		SearchActivity search = start(SearchActivity.class);
		type(search, R.id.conditions, "苹果");
		ListView found = rows(search);
		tap(found, 0, R.id.img_add);
		waitFor(() -> "1".equals(shown(found, 0, R.id.count)));
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
		assertEquals(5, cart().get(0).getAsJsonObject().get("productid").getAsInt());
		// Favouriting product 2 through the API gives the favourites list one row; its + leaves a
		// second line in the cart beside product 5.
		call("/json/collection/add.aspx", "memberid", m, "productid", "2");
		ListView kept = rows(start(MyCollection.class));
		tap(kept, 0, R.id.img_add);
		waitFor(() -> "1".equals(shown(kept, 0, R.id.count)));
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, cart().size());
		// With the server stopped, + fails: the failure toast appears and the row keeps its count
		// of 1.
		server.stop();
		tap(kept, 0, R.id.img_add);
		waitFor(() -> "操作失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", shown(kept, 0, R.id.count));
	}

	/** The cart tab (Login first when logged out), two lines, ticking sums the total. */
	@Test
	public void viewCartTickAndTotal() {
		// Logged out, the cart tab starts Login; that intent is kept so that Login's result can be
		// delivered later.
		MainActivity main = openCart();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// Seeds product 1 ×2 and product 3 ×1 while Login is pending; the unread count is set to
		// 3, yet the badge is expected to stay hidden.
		m = member("13800000021");
		line("1", "2");
		line("3", "1");
		AppContoroller.getController().setUnreadcount(3);
		// An OK result from Login makes the cart tab load the member's two lines.
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
		ListView list = rows(main);
		assertEquals("-", badge(main));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("叶菜类", shown(list, 0, R.id.catename));
		assertEquals("有机菠菜", shown(list, 0, R.id.name));
		assertEquals("￥28.80", shown(list, 1, R.id.price));
		assertEquals("2", shown(list, 0, R.id.buycount));
		// Tapping a row's category name toggles its tick. With nothing ticked the total is 0.0;
		// row 0 (2 × 4.50) gives 9.0, adding row 1 (28.80) gives 37.8, and unticking row 0 leaves
		// 28.8.
		assertEquals("￥0.0", text(main, R.id.tx_allprice));
		tap(list, 0, R.id.catename);
		assertEquals("￥9.0", text(main, R.id.tx_allprice));
		tap(list, 1, R.id.catename);
		assertEquals("￥37.8", text(main, R.id.tx_allprice));
		tap(list, 0, R.id.catename);
		assertEquals("￥28.8", text(main, R.id.tx_allprice));
	}

	/** + stops at 99, − and + change a line, − at 1 deletes it, a stale line shows the server msg. */
	@Test
	public void changeQuantityOrRemoveLine() {
		// Seeds product 1 ×1 and product 2 ×99, keeping the second line's id for a server-side
		// delete.
		m = member("13800000022");
		line("1", "1");
		String id = line("2", "99");
		MainActivity main = openCart();
		ListView list = rows(main);
		tap(list, 0, R.id.catename);
		tap(list, 1, R.id.catename);
		// Both lines ticked: 4.50 + 99 × 3.20 = 321.3.
		assertEquals("￥321.3", text(main, R.id.tx_allprice));
		// + at 99 is refused, so the count still reads 99 after settle.
		tap(list, 1, R.id.img_add);
		settle();
		assertEquals("99", shown(list, 1, R.id.buycount));
		// − gives 98 and lowers the total by one unit: 4.50 + 98 × 3.20 = 318.1; the server line
		// follows.
		tap(list, 1, R.id.img_reduce);
		waitFor(() -> "98".equals(shown(list, 1, R.id.buycount)));
		assertEquals("￥318.1", text(main, R.id.tx_allprice));
		assertEquals("98", cart().get(1).getAsJsonObject().get("buycount").getAsString());
		tap(list, 1, R.id.img_add);
		waitFor(() -> "99".equals(shown(list, 1, R.id.buycount)));
		// − on row 0, whose count is 1, deletes that line; only row 1 remains, and the total
		// becomes 99 × 3.20 = 316.8.
		tap(list, 0, R.id.img_reduce);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("￥316.8", text(main, R.id.tx_allprice));
		assertEquals(1, cart().size());
		// Deletes the remaining line on the server only; − on the now stale row then shows the
		// server's message, and the count stays 99.
		call("/json/user/shoppingcar/delete.aspx", "id", id);
		tap(list, 0, R.id.img_reduce);
		waitFor(() -> "购物车中没有该商品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("99", shown(list, 0, R.id.buycount));
	}

	/** Only ticked lines go to MakeSureOrder; after the order the cart reloads and − empties it. */
	@Test
	public void checkOutTickedItems() {
		m = member("13800000023");
		line("1", "1");
		line("3", "2");
		MainActivity main = openCart();
		ListView list = rows(main);
		// Only row 1 (product 3 ×2) is ticked, so settlement passes just that line: one item at 2
		// × 28.80 = 57.6.
		tap(list, 1, R.id.catename);
		click(main, R.id.bt_settlement);
		// peek leaves the started intent queued; it is kept to hand MakeSureOrder's result back to
		// the cart.
		Intent started = shadowOf(main).peekNextStartedActivity();
		MakeSureOrder order = next(main, MakeSureOrder.class);
		ListView items = order.findViewById(R.id.mylistview);
		assertEquals(1, items.getAdapter().getCount());
		assertEquals("精品五花肉", shown(items, 0, R.id.name));
		assertEquals("×2", shown(items, 0, R.id.puycount));
		assertEquals("￥57.6", text(order, R.id.tx_puyprice));
		// Places the order through the API with a new address, then reports OK; the reloaded cart
		// must show one line, product 1.
		call("/json/user/receiver/update.aspx", "memberid", m, "name", "张三", "mobile", "13900000000", "address", "长安街1号");
		String rid = call("/json/user/receiver/list.aspx", "memberid", m).getAsJsonArray("elements").get(0)
				.getAsJsonObject().get("id").getAsString();
		call("/json/order/add.aspx", "memberid", m, "receiverid", rid, "products", "[{\"pid\":3,\"count\":2}]");
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent());
		waitFor(() -> list.getAdapter().getCount() == 1);
		// − at count 1 removes the last line, so the empty view shows, the list hides and the
		// server cart is empty.
		tap(list, 0, R.id.img_reduce);
		waitFor(() -> main.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(0, cart().size());
	}
}
