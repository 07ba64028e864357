/*
 * Checks ProductDetails and the screens it leads to, with helpers from BrowseTest and ShopTest and
 * the hint dialog read through ShadowDialog. details opens a product by id and waits until either
 * its name loads or a hint shows, so it returns both for existing and missing products. awaitHint
 * waits for a hint, checks its text and taps it. held returns a member's collection or cart
 * elements straight from the server, to compare with what the screen did.
 */
package com.zentezo.baicaibang;

import static com.zentezo.baicaibang.BrowseTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Product details, reviews, favourites, sharing, adding to the cart. */
public class ProductTest extends ShopTest {

	static ProductDetails details(String id) {
		ProductDetails d = start(ProductDetails.class, new Intent().putExtra("id", id));
		waitFor(() -> !text(d, R.id.productname).isEmpty() || hint() != null);
		return d;
	}

	/** The text of the hint dialog when it is the dialog on show. */
	static String hint() {
		// Null when there is no dialog yet, when the latest one has no tv_hint, or when it is no
		// longer showing. A dismissed hint therefore never counts.
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : d.findViewById(R.id.tv_hint);
		return t == null || !d.isShowing() ? null : t.getText().toString();
	}

	static void awaitHint(String want) {
		waitFor(() -> hint() != null);
		assertEquals(want, hint());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint).performClick();
	}

	JsonArray held(String path, String memberid) {
		return call(path, "memberid", memberid).getAsJsonArray("elements");
	}

	@Test
	public void viewDetails() {
		ProductDetails d = details("1");
		assertEquals("有机菠菜", text(d, R.id.productname));
		assertEquals("￥4.50", text(d, R.id.productprice));
		assertEquals("500克/份", text(d, R.id.tv_unit));
		assertEquals("销量：120", text(d, R.id.productvolume));
		// The stock value is read from the server's detail rather than fixed.
		assertEquals("库存：" + call("/json/product/detail.aspx", "id", "1").get("stock"), text(d, R.id.productstock));
		assertEquals("收藏", text(d, R.id.tv_collect));
		// Two pager images and two reviews for product 1.
		assertEquals(2, ((ViewPager) d.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(2, list(d, R.id.mylistview).getCount());
		click(d, R.id.rb_parameter);
		// Runs the pending fragment switch so the graphic page is hidden before it is checked.
		shadowOf(d.getMainLooper()).idle();
		assertTrue(d.getSupportFragmentManager().findFragmentById(R.id.id_fragment_graphic).isHidden());
		ListView attrs = (ListView) d.getSupportFragmentManager().findFragmentById(R.id.id_fragment_attr).getView();
		assertEquals("产地;保质期;", rows(attrs, R.id.tv_name));
		assertEquals("山东寿光;3天;", rows(attrs, R.id.tv_value));
		// Product 99 does not exist, so details returns on the hint alone.
		details("99");
		assertEquals("商品不存在", hint());
	}

	@Test
	public void readAllReviews() {
		ProductDetails d = details("1");
		list(d, R.id.mylistview);
		click(d, R.id.tx_moreevaluation);
		ALLEvaluation all = next(d, ALLEvaluation.class);
		ListView l = list(all, R.id.listview);
		assertEquals("张**;李**;", rows(l, R.id.name));
		assertEquals("很新鲜，送货快。;还不错。;", rows(l, R.id.conts));
		// Every review the server counts is listed.
		assertEquals(call("/json/comment/list.aspx", "productid", "1").get("count").getAsInt(), l.getCount());
	}

	/** Product details and reviews when the server can't be reached. */
	@Test
	public void detailsWithoutServer() {
		server.stop();
		ProductDetails d = details("1");
		// The details hint and the reviews toast differ in punctuation, so each is matched
		// exactly.
		assertEquals("加载失败,请重试!", hint());
		settle();
		click(d, R.id.tx_moreevaluation);
		// With no details loaded, the more-reviews link opens nothing.
		assertNull(shadowOf(d).getNextStartedActivity());
		assertEquals("加载失败，请重试！", toastAfter(() -> start(ALLEvaluation.class, new Intent().putExtra("id", "1"))));
	}

	/** The heart and the word both toggle the favourite. */
	@Test
	public void addAndRemoveFavourite() {
		ProductDetails d = details("3");
		click(d, R.id.tv_collect);
		// Logged out, the favourite word opens Login.
		opened(d, Login.class);
		String m = member("13800000017");
		// The heart adds the favourite and the word removes it, so both toggle.
		click(d, R.id.img_colletion);
		awaitHint("收藏成功!");
		assertEquals("已收藏", text(d, R.id.tv_collect));
		assertEquals(3, held("/json/collection/list.aspx", m).get(0).getAsJsonObject().get("productid").getAsInt());
		click(d, R.id.tv_collect);
		awaitHint("取消收藏");
		assertEquals("收藏", text(d, R.id.tv_collect));
		assertEquals(0, held("/json/collection/list.aspx", m).size());
	}

	@Test
	public void shareProduct() {
		ProductDetails d = details("1");
		// Each share target and cancel must close the popup.
		for (int id : new int[] {R.id.ll_qq, R.id.ll_wx, R.id.ll_wb, R.id.bt_cancel}) {
			click(d, R.id.share);
			PopupWindow popup = shadowOf(d.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			// The window dims to 0.5 while the popup shows and returns to 1 when it closes.
			assertEquals(0.5f, d.getWindow().getAttributes().alpha, 0);
			popup.getContentView().findViewById(id).performClick();
			assertFalse(popup.isShowing());
			assertEquals(1f, d.getWindow().getAttributes().alpha, 0);
		}
	}

	/** More than the stock is refused; the badge goes up by 1 per add, whatever the quantity. */
	@Test
	public void chooseQuantityAndAddToCart() {
		MainActivity main = home();
		ProductDetails d = details("6");
		click(d, R.id.addcar);
		opened(d, Login.class);
		String m = member("13800000019");
		// Quantity starts at 1: six taps give 7 and one reduce gives 6, which product 6's stock
		// refuses.
		for (int i = 0; i < 6; i++) click(d, R.id.add_paynunber);
		click(d, R.id.reduce_paynumber);
		assertEquals("6", text(d, R.id.pay_number));
		click(d, R.id.addcar);
		awaitHint("库存不足");
		// A refused add leaves the badge empty.
		assertEquals("", badge(main));
		// Three reduces take 6 to 3, which is accepted.
		for (int i = 0; i < 3; i++) click(d, R.id.reduce_paynumber);
		click(d, R.id.addcar);
		awaitHint("加入购物车成功");
		assertEquals("1", badge(main));
		ProductDetails other = details("1");
		// One tap takes product 1 from 1 to 2.
		click(other, R.id.add_paynunber);
		click(other, R.id.addcar);
		awaitHint("加入购物车成功");
		assertEquals("2", badge(main));
		JsonArray cart = held("/json/user/shoppingcar/list.aspx", m);
		// Cart lines follow the order added: product 6 with 3, then product 1 with 2.
		assertEquals("3", cart.get(0).getAsJsonObject().get("buycount").getAsString());
		assertEquals("2", cart.get(1).getAsJsonObject().get("buycount").getAsString());
		// Buying from product 6's screen passes its line, quantity 3, under SER_KEY.
		click(d, R.id.bt_buy);
		java.util.List<?> bought = (java.util.List<?>) opened(d, MakeSureOrder.class).getSerializableExtra("SER_KEY");
		assertEquals("3", ((com.zentezo.baicaibang.entity.ShoppingCarListEntity.Elements) bought.get(0)).getBuycount());
	}
}
