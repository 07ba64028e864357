/*
 * Shows one of two fixed texts under a title the caller supplies. The registration agreement
 * appears when the Intent extra "title" equals 注册协议, and the about text appears otherwise. The
 * title is displayed exactly as given, and the back button closes the screen.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zentezo.baicaibang.utils.SetState;

/**
 * @note 关于我们 / 注册协议
 */
public class DevelopersIntroduce extends Activity implements View.OnClickListener {
	private TextView tx_title;
	private TextView tx_content;
	private String about = "本应用是一款生鲜购物应用，提供蔬菜、水果等商品的浏览、下单、在线支付和送货上门服务。";
	private String agreement = "注册即表示您同意：使用本人真实的手机号码注册，并妥善保管账号和密码；"
			+ "遵守国家法律法规，不利用本应用从事违法活动；您的个人信息仅用于订单配送和账户服务。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_developersintroduce);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		tx_title = (TextView) findViewById(R.id.tx_title);
		tx_content = (TextView) findViewById(R.id.tx_content);
		String title = getIntent().getStringExtra("title");
		tx_title.setText(title);
		// The constant-first equals means a missing "title" extra (null) falls to the about text
		// instead of throwing, while the title view shows empty.
		if ("注册协议".equals(title)) {
			tx_content.setText(agreement);
		} else {
			tx_content.setText(about);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		}
	}
}
