/*
 * Settings screen that dispatches taps on a list of text labels to about, cache clearing, update
 * check, sharing and feedback actions, and offers logout. The update check is a chain:
 * Versionupdate posts to updateurl and stores the parsed reply in versionEntity. IsNewVersion then
 * compares it with the installed version code, DownNewVersion saves the APK, and DownSuccessful
 * hands the file to the installer. Sharing uses a bottom popup that is built once and reused. It
 * dims the window while shown, and onDismiss restores full opacity.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.adapter.SetListAdapter;
import com.zentezo.baicaibang.entity.VersionEntity;
import com.zentezo.baicaibang.utils.Deletefile;
import com.zentezo.baicaibang.utils.SDPath;
import com.zentezo.baicaibang.utils.ScreenSize;
import com.zentezo.baicaibang.utils.SetShare;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

import java.io.File;

/**
 * 设置
 * 
 */
public class SetUp extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

	/**
	 * Created on the first share request and kept for later ones; the share and cancel cases in
	 * onClick use it, so they only fire after ShowShare has built it.
	 */
	private PopupWindow mPopupWindow;
	private ListView listview;
	private View popupView;

	/**
	 * Cached window attributes, filled on the first SetActivityBackground call and then reused for
	 * every alpha change.
	 */
	private WindowManager.LayoutParams lp;
	private SetShare setShare;
	/**
	 * Overwritten by each successful update check and read by IsNewVersion and DownNewVersion in
	 * the same run.
	 */
	private VersionEntity versionEntity;
	private String updateurl = "http://203.0.113.10:8888/json/version.aspx";// 获取最新版本的路径地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature request must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_setup);
		SetState.setTranslucentStatus(this);
		// Initialises ShareSDK here so the SetShare calls made from the popup have a ready SDK.
		ShareSDK.initSDK(this);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.bt_exit).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		SetListAdapter setListAdapter = new SetListAdapter(this);
		listview.setAdapter(setListAdapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_qq:
			// Each share option makes a fresh SetShare, then closes the popup, which triggers
			// onDismiss and restores the window alpha.
			setShare = new SetShare();
			setShare.Shareqq(this);
			mPopupWindow.dismiss();
			break;
		case R.id.ll_wx:
			setShare = new SetShare();
			setShare.ShareWxMoments(this);
			mPopupWindow.dismiss();
			break;
		case R.id.ll_wb:
			setShare = new SetShare();
			setShare.ShareSinaWeibo(this);
			mPopupWindow.dismiss();
			break;
		case R.id.goback:
			finish();
			break;
		// The cancel button and the three share buttons live in the popup view; ShowShare
		// registers them with this listener.
		case R.id.bt_cancel:
			mPopupWindow.dismiss();
			break;
		case R.id.bt_exit:
			ExitUser();
			break;
		}
	}

	/**
	 * 退出当前账号
	 * */
	private void ExitUser() {
		// Both member fields in the app-wide controller are cleared before Login opens. finish
		// then removes this screen from the back stack, so Back cannot return to settings after
		// logout.
		AppContoroller.getController().setMemberid(null);
		AppContoroller.getController().setMemberidinfo(null);
		Intent intent = new Intent();
		intent.setClass(this, Login.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Each list item is cast to String, so the adapter must return plain label strings. A
		// label that matches no branch does nothing.
		String itemAtPosition = (String) parent.getItemAtPosition(position);
		if ("关于我们".equals(itemAtPosition)) {
			intent.setClass(this, DevelopersIntroduce.class);
			intent.putExtra("title", "关于我们");
			startActivity(intent);
		} else if ("清空缓存".equals(itemAtPosition)) {
			deletefile();
			// The toast appears as soon as deletefile returns.
			Toast.makeText(this, "清空完成", Toast.LENGTH_SHORT).show();
		} else if ("版本更新".equals(itemAtPosition)) {
			Versionupdate();
		} else if ("推荐好友".equals(itemAtPosition)) {
			ShowShare();
		} else if ("意见反馈".equals(itemAtPosition)) {
			intent.setClass(this, Feedback.class);
			startActivity(intent);
		}
	}

	/***
	 * 版本更新
	 */
	private void Versionupdate() {
		RequestParams params = new RequestParams();
		// The app id goes as a query parameter even though the request is a POST.
		params.addQueryStringParameter("appid", "YOUR_APP_ID");
		HttpUtils httputils = new HttpUtils();
		httputils.send(HttpRequest.HttpMethod.POST, updateurl, params,
				new RequestCallBack<String>() {

					// Created in onStart and dismissed in whichever completion callback runs.
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(SetUp.this);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						dialog.DisMiss();
						Toast.makeText(SetUp.this, "版本更新失败!", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("版本更新", responseInfo.result);
						dialog.DisMiss();
						Gson gson = new Gson();
						// Gson maps the raw body onto VersionEntity; ver_and and durl_and from it
						// drive the later steps.
						versionEntity = gson.fromJson(responseInfo.result,
								VersionEntity.class);
						IsNewVersion();
					}
				});
	}

	/***
	 * 是否为最新版本
	 */
	private void IsNewVersion() {
		int CurrentVersionCode = GetCurrentVersionCode();
		// The server version is a decimal string rounded to the nearest whole number before
		// comparison. For example, "3.6" parses to 3.6 and rounds to 4, which beats installed code
		// 3 and starts a download. "3.4" rounds to 3, and the toast reports the current version.
		long latestVersionCode = Math.round(Double.parseDouble(versionEntity.getVer_and()));
		if (latestVersionCode > CurrentVersionCode) {
			DownNewVersion();
		} else {
			Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	/***
	 * 下载新版本
	 */
	private void DownNewVersion() {
		// The server version string goes into the file name. For example, ver_and "3.6" gives
		// SDPath.getSDPath(this) + "/popurality_3.6.apk".
		final String path = SDPath.getSDPath(this) + "/popurality_" + versionEntity.getVer_and() + ".apk";
		HttpUtils http = new HttpUtils();
		http.download(versionEntity.getDurl_and(), path, false, false,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						Toast.makeText(SetUp.this, "正在获取新版本", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// Passes the precomputed path rather than the File in responseInfo; both
						// name the same target given to download.
						DownSuccessful(path);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(SetUp.this, "更新失败！", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * 下载安装
	 */
	private void DownSuccessful(String path) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A file Uri with the APK MIME type makes the system package installer handle the view
        // intent.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/***
	 * 获取版本号
	 */
	private int GetCurrentVersionCode() {
		// Stays 0 if the package lookup fails, so any server version that rounds to 1 or more then
		// counts as newer.
		int versionCode = 0;
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 清除缓存
	 */

	private void deletefile() {
		// Deletes files under the SDPath directory, which is also where downloaded APKs are saved,
		// and then clears the BitmapUtils image cache.
		Deletefile.delAllFile(SDPath.getSDPath(this));
		BitmapUtils utils = new BitmapUtils(this);
		utils.clearCache();
	}

	/**
	 * 推荐好友
	 */
	private void ShowShare() {
		// The popup and its listeners are built only once; later calls reuse the same instance.
		if (mPopupWindow == null) {
			popupView = getLayoutInflater().inflate(
					R.layout.layout_popupwindow, null);
			popupView.findViewById(R.id.bt_cancel).setOnClickListener(this);
			popupView.findViewById(R.id.ll_wb).setOnClickListener(this);
			popupView.findViewById(R.id.ll_qq).setOnClickListener(this);
			popupView.findViewById(R.id.ll_wx).setOnClickListener(this);
			// The popup spans the full width, and its height is dip2px of 160. The final true
			// makes it focusable so it can take key and touch input.
			mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
					ScreenSize.dip2px(this, 160), true);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
			mPopupWindow.setAnimationStyle(R.style.main_menu_animstyle);
			mPopupWindow.setOnDismissListener(this);
		}
		// Calling ShowShare while the popup is open closes it instead of opening a second one.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			mPopupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
			// Halves window opacity behind the popup; onDismiss sets it back to 1 for every way
			// the popup closes.
			SetActivityBackground(0.5f);
		}

	}

	@Override
	public void onDismiss() {
		SetActivityBackground(1f);
	}

	/**
	 * Changes the whole activity window's alpha. Editing lp alone has no effect; setAttributes
	 * must be called again to apply it.
	 */
	private void SetActivityBackground(float f) {
		if (lp == null) {
			lp = getWindow().getAttributes();
		}
		lp.alpha = f;
		getWindow().setAttributes(lp);
	}
}
