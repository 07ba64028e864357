/*
 * Receives the WeChat payment result delivered to the app, rebroadcasts its errCode under the
 * com.baicaibang_wxpay action, and closes itself. onCreate hands the intent to handleIntent, which
 * reports the result to onResp; incoming requests are ignored.
 */
package com.zentezo.baicaibang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：把结果以广播 com.baicaibang_wxpay 发给支付界面（仅本应用可收发）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("com.baicaibang_wxpay");
		intent.putExtra("errcode", resp.errCode);
		// The broadcast carries a receiver permission, so only receivers that hold that permission
		// get it.
		sendBroadcast(intent, "com.zentezo.baicaibang.permission.WXPAY");
		finish();
	}
}
