/*
 * Robolectric tests of browsing: Home's sections and category grid, the city picker, the category
 * screen, product lists and search, each checked against the server replies fetched through call.
 * The static helpers wait for adapters to be set, lay out rows to read their text, and read the
 * intent that a click started. The stub.location.city property drives the located city and is
 * cleared before and after every test, so a located city never carries over.
 */
package com.zentezo.baicaibang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentezo.baicaibang.app.AppContoroller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Home, city, categories, product lists, search. */
public class BrowseTest extends ShopTest {

	@Before
	@After
	public void clearCity() {
		System.clearProperty("stub.location.city");
	}

	/**
	 * Lays out the rows and joins one text per row, each followed by a semicolon, so two rows give
	 * "a;b;"; a list with no adapter gives an empty string.
	 */
	static String rows(ListView l, int id) {
		if (l.getAdapter() == null) return "";
		shadowOf(l).populateItems();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getChildCount(); i++) s.append(((TextView) l.getChildAt(i).findViewById(id)).getText()).append(';');
		return s.toString();
	}

	/** Opens the app's main screen with Home loaded. */
	static MainActivity home() {
		// Waits for both Home lists and the category grid, so every caller starts from a fully
		// loaded Home.
		MainActivity main = start(MainActivity.class);
		list(main, R.id.lv_show);
		list(main, R.id.lv_recommend);
		waitFor(() -> ((GridView) main.findViewById(R.id.gv_category)).getAdapter() != null);
		return main;
	}

	static ListView list(Activity a, int id) {
		waitFor(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null);
		return a.findViewById(id);
	}

	static String badge(MainActivity main) {
		return ((TextView) ((View) main.findViewById(R.id.rg_main_group).getParent()).findViewById(R.id.count)).getText().toString();
	}

	static void tapRow(ListView l, int i) {
		// Position and id are both passed as i, so handlers that read either one see the row
		// index.
		l.performItemClick(l.getChildAt(i), i, i);
	}

	static Intent opened(Activity from, Class<?> type) {
		// Asserts that the next started activity has the given type and returns its intent for
		// further checks.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String toastAfter(Runnable action) {
		// Resetting first makes the wait see only a toast raised by the action itself.
		ShadowToast.reset();
		action.run();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void browseHome() {
		MainActivity main = home();
		ListView show = main.findViewById(R.id.lv_show), recommend = main.findViewById(R.id.lv_recommend);
		GridView grid = main.findViewById(R.id.gv_category);
		RecyclerView types = main.findViewById(R.id.recyclerview);
		// Home starts with 北京 as the city.
		assertEquals("北京", text(main, R.id.tx_city));
		// The type strip shows as many entries as the server's top-level category list.
		assertEquals(call("/json/category/list.aspx").get("count").getAsInt(), types.getAdapter().getItemCount());
		assertEquals(3, grid.getAdapter().getCount());
		// Section names and recommended products come in server order, and the first section's
		// inner grid is filled as well.
		assertEquals("热销推荐;新鲜蔬菜;肉禽蛋品;时令水果;", rows(show, R.id.tv_name));
		assertEquals("有机菠菜;黄心土豆;精品五花肉;土鸡蛋;红富士苹果;赣南脐橙;", rows(recommend, R.id.name));
		assertTrue(rows(recommend, R.id.volume).startsWith("销量: 120;"));
		GridView hot = show.getChildAt(0).findViewById(R.id.mygridview);
		assertEquals("土鸡蛋", ((TextView) hot.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		// Prices are shown with a yuan sign and two decimals.
		assertEquals("￥18.00", ((TextView) hot.getChildAt(0).findViewById(R.id.tv_price)).getText().toString());
		hot.performItemClick(hot.getChildAt(0), 0, 0);
		assertEquals("4", opened(main, ProductDetails.class).getStringExtra("id"));
		// The first section title opens the list without a cateid, the third opens it with cateid
		// 2, and a grid item opens its own category.
		show.getChildAt(0).findViewById(R.id.tv_name).performClick();
		assertFalse(opened(main, ProductList.class).hasExtra("cateid"));
		show.getChildAt(2).findViewById(R.id.tv_name).performClick();
		assertEquals("2", opened(main, ProductList.class).getStringExtra("cateid"));
		grid.performItemClick(null, 2, 2);
		assertEquals("3", opened(main, ProductList.class).getStringExtra("cateid"));
	}

	@Test
	public void homeTypeIconOpensCategory() {
		MainActivity main = home();
		RecyclerView types = main.findViewById(R.id.recyclerview);
		waitFor(() -> types.getChildCount() == 3);
		assertEquals("肉禽蛋品", ((TextView) types.getChildAt(1).findViewById(R.id.tx_name)).getText().toString());
		// Tapping a type icon switches to the menu tab, colours the matching first-level row
		// green, and loads that category's children, whose number matches the server's.
		types.getChildAt(1).findViewById(R.id.ll_jump).performClick();
		ListView second = list(main, R.id.lv_secondary), first = main.findViewById(R.id.lv_first);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_main_menu)).isChecked());
		// This rows call only lays out the first list's rows so that one can be read.
		rows(first, R.id.tv_name);
		assertEquals(0xFF23AD37, ((TextView) first.getChildAt(1).findViewById(R.id.tv_name)).getCurrentTextColor());
		assertEquals("猪肉;禽蛋;", rows(second, R.id.name));
		assertEquals(2, call("/json/category/list.aspx", "fatherid", "2").get("count").getAsInt());
	}

	/** The picked or located city's products on Home and in a category (the server sells per city). */
	@Test
	public void chooseCity() {
		MainActivity main = home();
		click(main, R.id.tx_city);
		CitySelection city = next(main, CitySelection.class);
		ListView l = list(city, R.id.listview);
		assertEquals("北京;上海;广州;", rows(l, R.id.tv_name));
		assertEquals(call("/json/area/citylist.aspx").get("count").getAsInt(), l.getCount());
		// Locating fails while no stub city is set.
		assertEquals("城市定位失败", toastAfter(() -> click(city, R.id.currentcity)));
		// Picking 上海 finishes the picker; once its result reaches Home, the city is stored and
		// Home shows the products sold there.
		tapRow(l, 1);
		assertTrue(city.isFinishing());
		reloaded(main, city);
		assertEquals("上海", text(main, R.id.tx_city));
		assertEquals("上海", AppContoroller.getController().getDefaultcity());
		assertEquals("有机菠菜;黄心土豆;土鸡蛋;红富士苹果;", rows(main.findViewById(R.id.lv_recommend), R.id.name));
		// A stubbed location shows as the current city, and choosing it acts like picking from the
		// list.
		System.setProperty("stub.location.city", "广州");
		click(main, R.id.tx_city);
		CitySelection located = next(main, CitySelection.class);
		assertEquals("广州", text(located, R.id.currentcity));
		click(located, R.id.currentcity);
		reloaded(main, located);
		assertEquals("广州", text(main, R.id.tx_city));
		assertEquals("广州", AppContoroller.getController().getDefaultcity());
		assertEquals("有机菠菜;精品五花肉;土鸡蛋;赣南脐橙;", rows(main.findViewById(R.id.lv_recommend), R.id.name));
		// A category list opened afterwards is filtered by the new city as well.
		ProductList vegetables = start(ProductList.class, new Intent().putExtra("cateid", "1"));
		assertEquals("有机菠菜;", rows(list(vegetables, R.id.listview), R.id.name));
	}

	/** Hands the city picker's answer to Home, which then reloads its sections and products. */
	private static void reloaded(MainActivity main, CitySelection city) {
		ListView show = main.findViewById(R.id.lv_show), recommend = main.findViewById(R.id.lv_recommend);
		// Home counts as reloaded only after both of its lists have new adapters.
		Object before = show.getAdapter(), was = recommend.getAdapter();
		shadowOf(main).receiveResult(city.getIntent(), shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		waitFor(() -> show.getAdapter() != before && recommend.getAdapter() != was);
	}

	@Test
	public void browseCategories() {
		MainActivity main = home();
		click(main, R.id.rb_main_menu);
		ListView second = list(main, R.id.lv_secondary), first = main.findViewById(R.id.lv_first);
		// The first category is selected on entry, so its subcategories are already shown.
		assertEquals("新鲜蔬菜;肉禽蛋品;时令水果;", rows(first, R.id.tv_name));
		assertEquals("叶菜类;根茎类;", rows(second, R.id.name));
		// Tapping another first-level row replaces the subcategory adapter and colours that row
		// green.
		Object before = second.getAdapter();
		tapRow(first, 2);
		waitFor(() -> second.getAdapter() != before);
		assertEquals("苹果梨;柑橘;", rows(second, R.id.name));
		assertEquals(0xFF23AD37, ((TextView) first.getChildAt(2).findViewById(R.id.tv_name)).getCurrentTextColor());
		// A subcategory opens its product list, whose count matches the server's for cateid 32 in
		// 北京.
		tapRow(second, 1);
		ProductList productList = next(main, ProductList.class);
		ListView products = list(productList, R.id.listview);
		assertEquals("赣南脐橙;", rows(products, R.id.name));
		assertEquals(call("/json/product/list.aspx", "cateid", "32", "city", "北京").get("count").getAsInt(), products.getCount());
		// With the server down, a category tap times out with a toast.
		server.stop();
		assertEquals("请求超时，请重试！", toastAfter(() -> tapRow(first, 0)));
		// A request still pending when the second fragment in the manager is removed must not
		// raise a toast afterwards.
		ShadowToast.reset();
		tapRow(first, 1);
		main.getSupportFragmentManager().beginTransaction()
				.remove(main.getSupportFragmentManager().getFragments().get(1)).commitNow();
		settle();
		assertNull("no toast once the page is gone", ShadowToast.getLatestToast());
	}

	/** A changed price shows both prices. */
	@Test
	public void categoryProductList() {
		ProductList p = start(ProductList.class, new Intent().putExtra("cateid", "1"));
		ListView l = list(p, R.id.listview);
		assertEquals("有机菠菜;黄心土豆;", rows(l, R.id.name));
		// Only a product whose price changed has an old price, which is padded with spaces and
		// struck through, and the server's detail reply gives that old price.
		assertEquals("￥4.50;￥3.20;", rows(l, R.id.price));
		assertEquals(" ￥6.00 ;;", rows(l, R.id.oldprice));
		Spanned old = (Spanned) ((TextView) l.getChildAt(0).findViewById(R.id.oldprice)).getText();
		assertEquals(1, old.getSpans(0, old.length(), StrikethroughSpan.class).length);
		assertEquals("6.00", call("/json/product/detail.aspx", "id", "1").get("price").getAsString());
		tapRow(l, 1);
		assertEquals("2", opened(p, ProductDetails.class).getStringExtra("id"));
		server.stop();
		// With the server down, a product list shows the connection-failure string.
		assertEquals(p.getString(R.string.connect_failure), toastAfter(() -> start(ProductList.class)));
	}

	/** With the product list's row actions: add refused while logged out (no login check), favourite. */
	@Test
	public void searchProducts() {
		MainActivity main = home();
		// The search box is reached from the menu tab once its lists have loaded.
		click(main, R.id.rb_main_menu);
		list(main, R.id.lv_secondary);
		click(main, R.id.tx_search);
		SearchActivity s = next(main, SearchActivity.class);
		type(s, R.id.conditions, "土");
		ListView l = list(s, R.id.listview);
		// Results follow the typed text, and each price is followed by its unit.
		assertEquals("黄心土豆;土鸡蛋;", rows(l, R.id.name));
		assertEquals("￥3.201000克/份;￥18.0010枚/盒;", rows(l, R.id.price));
		assertEquals("请先登录", toastAfter(() -> l.getChildAt(0).findViewById(R.id.img_add).performClick()));
		// Once a member is set, favouriting and adding to the cart both succeed; after a redraw
		// the row shows the filled favourite icon, and the server holds product 4 as the first
		// favourite.
		String m = member("13800000014");
		ImageView favourite = l.getChildAt(1).findViewById(R.id.img_collection);
		assertEquals("收藏成功", toastAfter(favourite::performClick));
		assertEquals("已加入购物车", toastAfter(() -> l.getChildAt(1).findViewById(R.id.img_add).performClick()));
		rows(l, R.id.name); // redrawn after the cart change
		favourite = l.getChildAt(1).findViewById(R.id.img_collection);
		assertEquals(R.drawable.ic_prodect_collection_yes, shadowOf(favourite.getDrawable()).getCreatedFromResId());
		assertEquals(4, call("/json/collection/list.aspx", "memberid", m).getAsJsonArray("elements").get(0)
				.getAsJsonObject().get("productid").getAsInt());
		tapRow(l, 1);
		assertEquals("4", opened(s, ProductDetails.class).getStringExtra("id"));
		// Clearing the text removes the adapter.
		type(s, R.id.conditions, "");
		assertNull(l.getAdapter());
		// Typing and then clearing straight away checks that the late reply for the earlier text
		// does not bring results back.
		type(s, R.id.conditions, "土");
		type(s, R.id.conditions, "");
		settle();
		assertNull("a reply for older text is dropped", l.getAdapter());
	}
}
