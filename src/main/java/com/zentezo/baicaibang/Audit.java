/*
 * Shows the account-under-review screen with no title bar and a translucent status bar. The back
 * button, the only control wired up, closes the activity.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zentezo.baicaibang.utils.SetState;

/**
 * @note 账号审核中
 */
public class Audit extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_audit);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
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
