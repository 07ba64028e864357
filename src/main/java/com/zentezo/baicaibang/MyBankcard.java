/*
 * Shows the bank card list backed by MyBankcardAdapter and opens AddBankCard when the add-card row
 * is tapped; the back button finishes the screen.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zentezo.baicaibang.utils.SetState;

/**
 * 我的银行卡
 * 
 */
public class MyBankcard extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_mybankcard);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.goback).setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(this);
		initData();
	}

	/**
	 * 数据加载
	 */
	private void initData() {

		MyBankcardAdapter myBankcardAdapter = new MyBankcardAdapter(
				MyBankcard.this);
		// The adapter needs only a context; no card data is loaded or passed in.
		lv.setAdapter(myBankcardAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter always reports two rows, so only position 1, the add row, reacts to a tap;
		// the bound-card row does nothing.
		if (parent.getCount() - 1 == position) {
			Intent intent = new Intent();
			intent.setClass(this, AddBankCard.class);
			startActivity(intent);
		}
	}
}
