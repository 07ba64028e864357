/*
 * Exercises the My tab and the screens it opens against the server. myTab reaches the tab through
 * MainActivity: it taps My, answers the Login request by creating the member and returning
 * RESULT_OK, then waits until the phone number shows as the nickname. personal instead opens
 * MyPersonal directly and keeps its ActivityController in screen, so the avatar test can recreate
 * it. Both helpers set id, the memberid that info and the other server calls send. Media is
 * registered under the MediaStore authority only for the camera path of changeAvatar.
 */
package com.zentezo.baicaibang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.fragment.MyInfoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** The My tab, personal information, avatar, names, favourites, customer service, bank cards. */
public class PersonalTest extends ShopTest {
	/**
	 * Also the nickname a new member shows, which myTab and personal wait for.
	 */
	private static final String PHONE = "13900000001";
	private MainActivity main;
	private View tab;
	private ListView menu;
	private String id;

	private void myTab() {
		main = start(MainActivity.class);
		main.findViewById(R.id.rb_main_myinfo).performClick();
		// While logged out, tapping My must start Login.
		Intent login = started(main, Login.class);
		// The member is created after Login is requested and before its result arrives, so the tab
		// reloads as that member.
		id = member(PHONE);
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
		// Flushes fragment transactions so the My page's views exist before they are looked up.
		main.getSupportFragmentManager().executePendingTransactions();
		// The page root is the parent of jump_personal, and later lookups of shortcuts, menu and
		// nickname search only within it.
		tab = (View) main.findViewById(R.id.jump_personal).getParent();
		menu = tab.findViewById(R.id.listview);
		waitFor(() -> PHONE.equals(((TextView) tab.findViewById(R.id.tx_nickname)).getText().toString()));
	}

	/**
	 * Pops the next started intent and asserts its target class. With nothing started, in is null
	 * and getComponent throws instead of failing an assertion.
	 */
	private static Intent started(Activity from, Class<?> type) {
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), in.getComponent().getClassName());
		return in;
	}

	/**
	 * Kept so changeAvatar can recreate the screen as if the camera app had been in front.
	 */
	private ActivityController<MyPersonal> screen;

	private MyPersonal personal() {
		id = member(PHONE);
		// setup carries MyPersonal through create, start and resume without going through the My
		// tab.
		screen = Robolectric.buildActivity(MyPersonal.class).setup();
		MyPersonal p = screen.get();
		waitFor(() -> text(p, R.id.tx_mobile).equals(PHONE));
		return p;
	}

	private JsonObject info() {
		return call("/json/user/info.aspx", "memberid", id);
	}

	/** Logged out, My opens Login; then the summary, its shortcuts, and Login again once logged out. */
	@Test
	public void myTabShowsSummary() {
		myTab();
		// Eight menu rows; later tests use row 1 (favourites) and row 6 (customer service).
		assertEquals(8, menu.getCount());
		assertEquals(PHONE, info().get("nickname").getAsString());
		tab.findViewById(R.id.tx_pay).performClick();
		// The pay shortcut opens the order list with status "1", and the evaluation shortcut with
		// "4".
		assertEquals("1", started(main, MyOrderList.class).getStringExtra("status"));
		tab.findViewById(R.id.tx_evaluation).performClick();
		assertEquals("4", started(main, MyOrderList.class).getStringExtra("status"));
		// Clearing the member id makes the profile shortcut ask for Login again.
		AppContoroller.getController().setMemberid("");
		tab.findViewById(R.id.jump_personal).performClick();
		started(main, Login.class);
	}

	/** MyPersonal loads the profile from the server and opens the addresses. */
	@Test
	public void personalInformation() {
		myTab();
		call("/json/user/receiver/update.aspx", "memberid", id, "name", "王五", "mobile", PHONE, "address", "幸福路1号",
				"province", "北京市", "city", "北京市", "district", "朝阳区");
		call("/json/user/infoupdate.aspx", "memberid", id, "realname", "王五");
		// Drops the member info the controller holds, so what the screen shows must come from the
		// server.
		AppContoroller.getController().setMemberidinfo(null);
		tab.findViewById(R.id.jump_personal).performClick();
		MyPersonal p = start(MyPersonal.class, started(main, MyPersonal.class));
		waitFor(() -> text(p, R.id.tx_realname).equals("王五"));
		assertEquals(PHONE, text(p, R.id.tx_nickname));
		assertEquals(PHONE, text(p, R.id.tx_mobile));
		// The shown address is the server's address field, which ends with district and street.
		assertEquals(info().get("address").getAsString(), text(p, R.id.tx_address));
		assertTrue(text(p, R.id.tx_address).endsWith("朝阳区幸福路1号"));
		click(p, R.id.ll_address);
		started(p, ShoppingAddress.class);
	}

	/**
	 * Taps the avatar, then taps an option in the latest dialog; the assertion needs that option
	 * to have a click listener. Returns the intent the option started.
	 */
	private static Intent choose(Activity a, int choice) {
		click(a, R.id.headpic);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(choice).performClick());
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Only call does work: it answers with a content URI under the MediaStore authority whose path
	 * is arg, put under EXTRA_STREAM. The other methods return empty values.
	 */
	static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(arg).build());
			return out;
		}
	}

	private static void picture(Uri uri) throws IOException {
		// Writes a 16x16 RGB JPEG to the URI's path, so the URI must point at a file.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", new File(uri.getPath()));
	}

	/**
	 * Pops the crop request, writes an image to its output, answers OK, and waits until the
	 * server's face differs from old and matches the face the controller holds. It returns the new
	 * face.
	 */
	private String crop(Activity a, String old) throws IOException {
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		picture(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		waitFor(() -> {
			String face = info().get("face").getAsString();
			return !face.equals(old) && face.equals(AppContoroller.getController().getMemberidinfo().getFace());
		});
		return info().get("face").getAsString();
	}

	/** Avatar by gallery (a cancelled pick does nothing) and camera, cropped, uploaded; Media plays the device's media provider. */
	@Test
	public void changeAvatar() throws IOException {
		MyPersonal p = personal();
		String face = info().get("face").getAsString();
		Intent gallery = choose(p, R.id.gallery);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// A cancelled pick must start nothing.
		shadowOf(p).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(p).getNextStartedActivity());
		Uri picked = Uri.fromFile(new File(p.getCacheDir(), "picked.jpg"));
		picture(picked);
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// The first accepted pick starts a crop, which is cancelled here.
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		settle();
		assertEquals("a cancelled crop uploads nothing", face, info().get("face").getAsString());
		// The same pick is delivered again, and this time the crop completes.
		shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		face = crop(p, face);
		// Registered only here, just before the camera path needs the provider.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Intent camera = choose(p, R.id.photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written to the capture output before the screen is rebuilt.
		picture(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		screen.recreate(); // the camera app in front, this screen rebuilt
		p = screen.get();
		// The OK result carries no data intent and goes to the rebuilt screen.
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		// The uploaded avatar is stored under /files/upload/.
		assertTrue(crop(p, face).contains("/files/upload/"));
	}

	/**
	 * Opens ModifyNickname from the given row, clears the field and saves, and checks the refusal
	 * hint. It then types the value, saves, waits for the editor to finish, and hands its result
	 * back to MyPersonal.
	 */
	private void rename(MyPersonal p, int row, String hint, String value) {
		click(p, row);
		Intent in = started(p, ModifyNickname.class);
		ModifyNickname m = start(ModifyNickname.class, in);
		click(m, R.id.empty_bt);
		click(m, R.id.save);
		assertEquals(hint, ShadowToast.getTextOfLatestToast());
		type(m, R.id.edittext, value);
		click(m, R.id.save);
		waitFor(m::isFinishing);
		shadowOf(p).receiveResult(in, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
	}

	/** Nickname and real name, each first saved empty. */
	@Test
	public void changeNicknameAndRealName() {
		MyPersonal p = personal();
		rename(p, R.id.ll_nickname, "请填写昵称", "小白菜");
		assertEquals("小白菜", text(p, R.id.tx_nickname));
		rename(p, R.id.ll_realname, "请填写姓名", "王五");
		assertEquals("王五", text(p, R.id.tx_realname));
		// Both names reached the server as well as the screen.
		assertEquals("小白菜", info().get("nickname").getAsString());
		assertEquals("王五", info().get("realname").getAsString());
	}

	/** Favourites listed, one opened, one removed (its cart count leaves the badge). */
	@Test
	public void favourites() {
		myTab();
		call("/json/collection/add.aspx", "memberid", id, "productid", "1");
		call("/json/collection/add.aspx", "memberid", id, "productid", "3");
		// Product 3 is also in the cart with quantity 2, so the badge set below to 3 drops by 2 to
		// 1 when that favourite is removed.
		call("/json/user/shoppingcar/add.aspx", "memberid", id, "productid", "3", "buycount", "2");
		AppContoroller.getController().setUnreadcount(3);
		// Row 1 opens the favourites list.
		menu.performItemClick(null, 1, 1);
		MyCollection c = start(MyCollection.class, started(main, MyCollection.class));
		ListView list = c.findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 2);
		list.performItemClick(null, 0, 0);
		assertEquals("1", started(c, ProductDetails.class).getStringExtra("id"));
		// Lays out child rows so getChildAt can reach them.
		shadowOf(list).populateItems();
		// Favourites are listed in the order added, so the second row is product 3.
		assertEquals("精品五花肉", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
		list.getChildAt(1).findViewById(R.id.delect).performClick();
		waitFor(() -> list.getCount() == 1);
		// The badge is the count view beside the tab group; 3 - 2 = 1.
		assertEquals("1", ((TextView) ((View) main.findViewById(R.id.rg_main_group).getParent()).findViewById(R.id.count)).getText().toString());
		JsonObject left = call("/json/collection/list.aspx", "memberid", id);
		assertEquals(1, left.get("count").getAsInt());
		// Only product 1 remains a favourite on the server.
		assertEquals(1, left.getAsJsonArray("elements").get(0).getAsJsonObject().get("productid").getAsInt());
	}

	/** The hotline in the dialer; with the server down, the failure toast. */
	@Test
	public void callCustomerService() {
		myTab();
		// The hotline is fetched before the dialer starts, hence the wait.
		menu.performItemClick(null, 6, 6);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + call("/json/user/callup.aspx").get("telephone").getAsString(), dial.getDataString());
		// With the server stopped, the next tap must toast connect_failure and start nothing.
		server.stop();
		menu.performItemClick(null, 6, 6);
		waitFor(() -> main.getString(R.string.connect_failure).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(main).getNextStartedActivity());
		// Reset so a later null latest toast means no new toast appeared.
		ShadowToast.reset();
		// Index 1 of the fragment list is cast to MyInfoFragment.
		MyInfoFragment page = (MyInfoFragment) main.getSupportFragmentManager().getFragments().get(1);
		// A hotline request and an info reload are started with the server down. The page is
		// removed before they fail, and no toast may follow.
		menu.performItemClick(null, 6, 6);
		AppContoroller.getController().setMemberidinfo(null);
		page.InitInfoData();
		main.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
		settle();
		assertNull("no toast once the page is gone", ShadowToast.getLatestToast());
	}

	/** MyBankcard is declared; only its last row opens AddBankCard. */
	@Test
	public void bankCards() throws Exception {
		MyBankcard b = start(MyBankcard.class);
		// getActivityInfo throws NameNotFoundException if MyBankcard is not declared in the
		// manifest.
		b.getPackageManager().getActivityInfo(new ComponentName(b, MyBankcard.class), 0);
		ListView lv = b.findViewById(R.id.lv);
		assertEquals(2, lv.getCount());
		// The first of the two rows starts nothing.
		lv.performItemClick(null, 0, 0);
		assertNull(shadowOf(b).getNextStartedActivity());
		lv.performItemClick(null, 1, 1);
		AddBankCard add = start(AddBankCard.class, started(b, AddBankCard.class));
		click(add, R.id.bt_submit);
		assertTrue(add.isFinishing());
	}
}
