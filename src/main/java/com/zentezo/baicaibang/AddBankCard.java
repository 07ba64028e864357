/*
 * Shows the add-bank-card screen with no title bar and a translucent status bar. Both the back
 * button and the submit button only close the activity, so nothing typed into the form is sent or
 * stored.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zentezo.baicaibang.utils.SetState;

/**
 * @note 添加银行卡(无接口，不保存)
 */
public class AddBankCard extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_addbankcard);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.bt_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
		// The back case falls through, so submit behaves exactly like back.
		case R.id.bt_submit:
			finish();
			break;
		}
	}
}
