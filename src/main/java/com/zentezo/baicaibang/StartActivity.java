/*
 * Launch screen that decides between a two-page guide and a short splash. On the first run, or
 * when the installed version code is above the one saved in preferences, it shows the image pager
 * with dot indicators. A drag past the last page opens Login and saves the flags that skip the
 * guide next time. Otherwise it waits 2000 ms and opens MainActivity. The page listener and the
 * save step share the "first" preferences file with IsNewApp, which reads it.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.zentezo.baicaibang.adapter.MyViewPager;
import com.zentezo.baicaibang.utils.ScreenSize;

import java.util.ArrayList;

/***
 * 启动界面
 * 
 */

public class StartActivity extends Activity {

	private ViewPager viewpager;
	private ArrayList<View> picviews;
	/**
	 * Two asset image paths, one per guide page. The loops in initviewpage and onPageSelected
	 * assume exactly two entries.
	 */
	private String[] picarry = { "assets/ic_navigation_1.jpg",
			"assets/ic_navigation_2.jpg" };
	private LinearLayout ll_tagcontainer;
	/**
	 * Dot views in page order, so index i in this list is the indicator for page i.
	 */
	private ArrayList<View> roundview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_startactivity);
		InitView();
	}

	private void InitView() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		ll_tagcontainer = (LinearLayout) findViewById(R.id.ll_tagcontainer);
		boolean newApp = IsNewApp();
		if (newApp) {
			initviewpage();
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Skips the jump if the user already left during the 2000 ms delay, so
					// MainActivity does not open over a screen that is closing.
					if (isFinishing()) {
						return;// 已按返回离开
					}
					Intent intent = new Intent(StartActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}
			}, 2000);
		}

	}

	/**
	 * 判断当前应用是否为新的应用
	 */
	private boolean IsNewApp() {
		SharedPreferences sharedPreferences = getSharedPreferences("first", Activity.MODE_PRIVATE);
		boolean isfirst = sharedPreferences.getBoolean("isfirst", true);
		int saveVerCode = sharedPreferences.getInt("version", 0);
		// A missing isfirst defaults to true and a missing version to 0, so a fresh install always
		// shows the guide. For example, with a saved version of 3 and an installed code of 4, the
		// guide shows again even though isfirst is false.
		return isfirst || getVersion() > saveVerCode;
	}

	public int getVersion() {
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns 0 when the lookup throws, which never beats any saved version in IsNewApp.
		return 0;
	}

	// 初始化ViewPager适配器
	private void initviewpage() {
		picviews = new ArrayList<View>();
		roundview = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams( // 初始化控件的属性
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// 初始化小圆点控件大小
		int roundsize = ScreenSize.dip2px(this, 8);
		int roundspacing = ScreenSize.dip2px(this, 3);

		// Both containers are cleared before building, so the views added below are the only
		// children.
		viewpager.removeAllViews();
		ll_tagcontainer.removeAllViews();
		for (int i = 0; i < 2; i++) {
			// 初始化viewpager子view
			ImageView iv = new ImageView(StartActivity.this);
			iv.setLayoutParams(mParams);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each page gets its own BitmapUtils, which loads the matching picarry path into the
			// ImageView.
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(iv, picarry[i]);
			picviews.add(iv);
			// 初始化小圆点
			View iv_round = new View(StartActivity.this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					roundsize, roundsize);
			layoutParams.setMargins(roundspacing, 0, roundspacing, 0);
			iv_round.setLayoutParams(layoutParams);
			// Page 0 starts selected, matching setCurrentItem(0) below.
			if (i == 0) {
				iv_round.setBackgroundResource(R.drawable.shape_roundview_select_color);
			} else {
				iv_round.setBackgroundResource(R.drawable.shape_roundview_notmal_color);
			}
			ll_tagcontainer.addView(iv_round);
			roundview.add(iv_round);

		}
		MyViewPager myviewpager = new MyViewPager(picviews);
		viewpager.setAdapter(myviewpager);
		viewpager.setOnPageChangeListener(new MyPageChangeListener());
		viewpager.setCurrentItem(0);
	}

	// 定义ViewPager监听器
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int currentiem;
		/**
		 * Stays true for just one onPageScrolled callback after a drag starts on page 1; every
		 * other path through the listener clears it.
		 */
		boolean dragOnLastPage = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// 在最后一页开始手势滑动时才允许跳转
			if (arg0 == ViewPager.SCROLL_STATE_DRAGGING && currentiem == 1) {
				dragOnLastPage = true;
			} else {
				dragOnLastPage = false;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			currentiem = arg0;
			// A pixel offset of 0 right after a drag starts on the last page means the pager did
			// not move, which is a swipe past the end. That case opens Login, saves the flags and
			// finishes. A drag that does move clears the flag instead.
			if (dragOnLastPage && arg2 == 0) {
				Intent intent = new Intent(StartActivity.this, Login.class);
				startActivity(intent);
				dragOnLastPage = false;
				Save();
				finish();
			} else {
				dragOnLastPage = false;
			}

		}

		@Override
		public void onPageSelected(int arg0) {
			currentiem = arg0;
			// Repaints both dots so only the selected page's dot uses the selected shape.
			for (int i = 0; i < 2; i++) {
				if (currentiem == i) {
					roundview.get(i).setBackgroundResource(
							R.drawable.shape_roundview_select_color);
				} else {
					roundview.get(i).setBackgroundResource(
							R.drawable.shape_roundview_notmal_color);
				}
			}
		}

	}

	// 保存信息
	private void Save() {

		// Writes isfirst as false and the current version code, so IsNewApp returns false until a
		// higher version is installed.
		SharedPreferences mySharedPreferences = getSharedPreferences("first",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("isfirst", false);
		editor.putInt("version", getVersion());
		editor.commit();

	}
}
