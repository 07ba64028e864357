/*
 * Shares the app's own label as both title and text to the QQ, WeChat Moments or Sina Weibo
 * platform through ShareSDK. Each public method only passes that platform's NAME to the common
 * Share helper.
 */
package com.zentezo.baicaibang.utils;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 分享到QQ、微信朋友圈、新浪微博
 */
public class SetShare {

	public void Shareqq(Activity activity) {
		Share(activity, QQ.NAME);
	}

	public void ShareWxMoments(Activity activity) {
		Share(activity, WechatMoments.NAME);
	}

	public void ShareSinaWeibo(Activity activity) {
		Share(activity, SinaWeibo.NAME);
	}

	private void Share(Activity activity, String name) {
		// The SDK is initialised on every share, before the platform is looked up by name.
		ShareSDK.initSDK(activity);
		String appname = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(appname);
		sp.setText(appname);
		Platform platform = ShareSDK.getPlatform(name);
		platform.share(sp);
	}
}
