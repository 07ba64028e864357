/*
 * Covers the two paths StartActivity can take. On first run it shows a two-page guide; swiping
 * past the last page opens Login, finishes the activity, and records in the "first" preferences
 * that the guide was seen for this version. Otherwise a splash opens MainActivity on the home tab
 * after a delay. Swipes are raw touch events, and the looper is stepped frame by frame so the
 * pager settles.
 */
package com.zentezo.baicaibang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The first-run guide and the splash. */
public class StartTest extends ShopTest {

	@Test
	public void firstRunGuideEndsInLogin() {
		StartActivity start = start(StartActivity.class);
		ViewPager pager = start.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) start.findViewById(R.id.ll_tagcontainer)).getChildCount());
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		// Reaching the last page starts nothing; only swiping past it does.
		assertNull(shadowOf(start).peekNextStartedActivity());
		swipeLeft(pager);
		next(start, Login.class);
		assertNull(shadowOf(start).peekNextStartedActivity());
		assertTrue(start.isFinishing());
		SharedPreferences first = start.getSharedPreferences("first", 0);
		assertFalse(first.getBoolean("isfirst", true));
		assertEquals(start.getVersion(), first.getInt("version", 0));
	}

	/** The app started as a phone starts it, from the manifest's launcher. */
	@Test
	public void splashThenMainScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// Marks the guide as seen, so this start shows the splash.
		app.getSharedPreferences("first", 0).edit().putBoolean("isfirst", false).putInt("version", 1).commit();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
		StartActivity start = start(StartActivity.class, launcher);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(start).peekNextStartedActivity());
		// Nothing has started by 1.9 s and MainActivity has by 2 s, so the splash delay falls in
		// that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		MainActivity main = next(start, MainActivity.class);
		assertTrue(start.isFinishing());
		assertTrue(((RadioButton) main.findViewById(R.id.rb_main_home)).isChecked());
		assertEquals("北京", text(main, R.id.tx_city));
		ListView recommend = main.findViewById(R.id.lv_recommend);
		waitFor(() -> recommend.getAdapter() != null);
		// Compared with the server's own answer for the same city, asked directly.
		assertEquals(call("/json/product/list.aspx", "city", "北京", "ps", "10000", "pn", "1")
				.getAsJsonArray("elements").size(), recommend.getAdapter().getCount());
	}

	/**
	 * Moves x from 0.9 to 0.12 of the width in six steps of 0.13, 10 ms apart, from DOWN to UP.
	 * Then 60 frames of 16 ms, about 1 s, each apply one step of the settling scroll.
	 */
	private static void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f, w = pager.getWidth();
		for (int i = 0; i <= 6; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, w * (0.9f - i * 0.13f), y, 0));
		}
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
	}
}
