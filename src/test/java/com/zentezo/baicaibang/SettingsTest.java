/*
 * Drives the settings screen in Robolectric against the shop server from ShopTest. Most tests go
 * through settings(), which logs a member in, opens the my-info tab of MainActivity and follows
 * its settings row. Each test then clicks one row by its label and checks a toast, a started
 * intent or files. Server replies arrive on background threads, so results are waited for rather
 * than read at once.
 */
package com.zentezo.baicaibang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.fragment.MyInfoFragment;
import com.zentezo.baicaibang.utils.SDPath;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import stubserver.ShopServer;

/** Settings, about us, clearing the cache, version update, recommending, feedback. */
public class SettingsTest extends ShopTest {

	private SetUp settings() {
		member("13800000049");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.rb_main_myinfo).performClick();
		// Runs the fragment switch queued by the tab click; until then MyInfoFragment may not be
		// among the fragments and get() would throw.
		shadowOf(Looper.getMainLooper()).idle();
		MyInfoFragment my = (MyInfoFragment) main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof MyInfoFragment).findFirst().get();
		shadowOf((ListView) my.getView().findViewById(R.id.listview)).clickFirstItemContainingText("设置");
		// Builds SetUp from the intent the row click started; next() fails the test if another
		// activity was started.
		return next(main, SetUp.class);
	}

	private static void row(Activity a, String name) {
		shadowOf((ListView) a.findViewById(R.id.listview)).clickFirstItemContainingText(name);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}


	/**
	 * Starts a new server from a temporary copy of the seed with version.ver_and and
	 * version.durl_and replaced, named through the stubserver.seed property.
	 */
	private void restart(String ver, String durl) throws Exception {
		server.stop();
		JsonObject seed = JsonParser.parseString(Files.readString(Path.of("stubs/server/seed.json"))).getAsJsonObject();
		seed.getAsJsonObject("version").addProperty("ver_and", ver);
		seed.getAsJsonObject("version").addProperty("durl_and", durl);
		Path file = Files.createTempFile("seed", ".json");
		file.toFile().deleteOnExit();
		Files.writeString(file, seed.toString());
		System.setProperty("stubserver.seed", file.toString());
		server = ShopServer.start(0);
		System.clearProperty("stubserver.seed");
		// The restarted server may listen on another port, so the app's proxy setting is pointed
		// at it again; the proxy host from ShopTest stays.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Test
	public void openSettings() {
		ListView list = settings().findViewById(R.id.listview);
		shadowOf(list).populateItems();
		String[] names = {"关于我们", "清空缓存", "版本更新", "推荐好友", "意见反馈"};
		// Exactly these five rows, in this order, by their tv_name text.
		assertEquals(names.length, list.getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(list.getChildAt(i), R.id.tv_name));
		}
	}

	@Test
	public void aboutUs() {
		SetUp setUp = settings();
		row(setUp, "关于我们");
		DevelopersIntroduce about = next(setUp, DevelopersIntroduce.class);
		assertEquals("关于我们", text(about, R.id.tx_title));
		assertFalse(text(about, R.id.tx_content).isEmpty());
	}

	@Test
	public void clearCache() throws Exception {
		SetUp setUp = settings();
		File dir = new File(SDPath.getSDPath(setUp));
		// A file plus a subfolder holding a file, so the check needs nested content removed too.
		Files.writeString(new File(dir, "a.jpg").toPath(), "x");
		File sub = new File(dir, "sub");
		sub.mkdirs();
		Files.writeString(new File(sub, "b.apk").toPath(), "y");
		row(setUp, "清空缓存");
		assertEquals("清空完成", ShadowToast.getTextOfLatestToast());
		assertEquals(0, dir.listFiles().length);
	}

	@Test
	public void versionUpdate() throws Exception {
		SetUp setUp = settings();
		row(setUp, "版本更新");
		toast("正在获取新版本");
		// The install intent is started only after the background download ends.
		waitFor(() -> shadowOf(setUp).peekNextStartedActivity() != null);
		Intent install = shadowOf(setUp).getNextStartedActivity();
		File apk = new File(SDPath.getSDPath(setUp), "popurality_2.0.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The saved file must match the server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/files/app_2.0.apk")), Files.readAllBytes(apk.toPath()));
	}

	/** A version that rounds to the current one, a missing download, no server. */
	@Test
	public void versionUpdateBranches() throws Exception {
		SetUp setUp = settings();
		restart("1.4", "app_2.0.apk");
		row(setUp, "版本更新");
		toast("已是最新版本");
		// A new version whose download is missing: the download fails, not the version check, so
		// the toast differs from the one below.
		restart("1.5", "none.apk");
		row(setUp, "版本更新");
		toast("更新失败！");
		server.stop();
		row(setUp, "版本更新");
		toast("版本更新失败!");
		assertNull(shadowOf(setUp).getNextStartedActivity());
	}

	@Test
	public void recommendToFriends() {
		SetUp setUp = settings();
		// Each pass reopens the popup and closes it with one of these four buttons.
		for (int id : new int[] {R.id.ll_qq, R.id.ll_wx, R.id.ll_wb, R.id.bt_cancel}) {
			row(setUp, "推荐好友");
			PopupWindow popup = shadowOf(setUp.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			// The window is dimmed to alpha 0.5 while the popup shows and goes back to 1 after it
			// closes.
			assertEquals(0.5f, setUp.getWindow().getAttributes().alpha, 0);
			assertTrue(popup.getContentView().findViewById(id).performClick());
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(popup.isShowing());
			assertEquals(1f, setUp.getWindow().getAttributes().alpha, 0);
		}
		assertFalse(setUp.isFinishing());
	}

	@Test
	public void sendFeedback() {
		SetUp setUp = settings();
		row(setUp, "意见反馈");
		Feedback feedback = next(setUp, Feedback.class);
		click(feedback, R.id.submit);
		assertEquals("请填写您的意见", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.conts, "菠菜不太新鲜");
		click(feedback, R.id.submit);
		// Success shows as the activity finishing once the reply arrives.
		waitFor(feedback::isFinishing);
		assertEquals("感谢您宝贵的意见", ShadowToast.getTextOfLatestToast());
	}

	/** The server refuses blank text, no server, logged out. */
	@Test
	public void feedbackErrors() {
		member("13800000054");
		Feedback feedback = start(Feedback.class);
		// Spaces pass the app's own empty check, so this refusal comes from the server's reply and
		// needs toast() to wait.
		type(feedback, R.id.conts, "   ");
		click(feedback, R.id.submit);
		toast("请填写反馈内容");
		server.stop();
		type(feedback, R.id.conts, "好");
		click(feedback, R.id.submit);
		toast("操作失败，请重试！");
		assertFalse(feedback.isFinishing());
		// With no member id the next submit opens Login instead.
		AppContoroller.getController().setMemberid(null);
		click(feedback, R.id.submit);
		assertEquals(Login.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
	}
}
