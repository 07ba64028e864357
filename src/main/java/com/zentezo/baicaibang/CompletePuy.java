/*
 * Shows the result of a finished payment. The order number, amount and order id arrive as intent
 * extras and are written into labels. SetViewStyle then recolours and resizes the value part of
 * each label with spans. From here the user can close the page, open the order details for
 * orderid, or go back to the main screen.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zentezo.baicaibang.utils.SetState;

/**
 * 支付完成(提示成功页面)
 */
public class CompletePuy extends Activity implements View.OnClickListener
{
	// 获取订单金额
	private String price;
	// 获取订单支付方式
	private String puyway;
	// 获取订单支付编号
	private String ordernumber;
	private TextView tx_ordernumber;
	private TextView tx_puyway;
	private TextView tx_puyprice;
	// 订单ID
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_completepuy);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	// 初始化
	private void InitView()
	{
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.bt_seeorder).setOnClickListener(this);
		findViewById(R.id.bt_gohome).setOnClickListener(this);
		tx_ordernumber = (TextView) findViewById(R.id.tx_ordernumber);
		tx_puyway = (TextView) findViewById(R.id.tx_puyway);
		tx_puyprice = (TextView) findViewById(R.id.tx_puyprice);
		Intent intent = getIntent();
		price = intent.getStringExtra("price");
		ordernumber = intent.getStringExtra("ordernumber");
		puyway = intent.getStringExtra("puyway");
		orderid = intent.getStringExtra("orderid");
		tx_ordernumber.setText(String.format("您的订单号：%s", ordernumber));
		tx_puyprice.setText(String.format("付款金额：%s元", price));
		SetViewStyle();
	}

	// 设置Span
	private void SetViewStyle()
	{
	    //订单号
		SpannableString ordernumberspan = new SpannableString(
				tx_ordernumber.getText().toString());
		// Offset 6 is the length of the prefix "您的订单号：", so only the number after it is shrunk to
		// 80% and coloured red. For "您的订单号：123", the characters "123" are covered.
		ordernumberspan.setSpan(new RelativeSizeSpan(0.8f), 6, ordernumberspan
				.length(), 0);
		ordernumberspan.setSpan(new ForegroundColorSpan(Color.RED), 6,
				ordernumberspan.length(), 0);
		tx_ordernumber.setText(ordernumberspan);

		//支付方式
		SpannableString puywayspan = new SpannableString(tx_puyway.getText()
				.toString());
		// Offset 5 requires the label's text to be at least five characters long; otherwise
		// setSpan throws.
		puywayspan.setSpan(new ForegroundColorSpan(Color.BLACK), 5, puywayspan
				.length(), 0);
		tx_puyway.setText(puywayspan);

		//支付金额
		SpannableString puypricespan = new SpannableString(tx_puyprice.getText()
				.toString());
		// Offset 5 skips "付款金额：", so the amount and the trailing "元" turn red.
		puypricespan.setSpan(new ForegroundColorSpan(Color.RED), 5, puypricespan
				.length(), 0);
		tx_puyprice.setText(puypricespan);
	}

	@Override
	public void onClick(View v)
	{
	    // One intent is built first and gets a target only in the two navigation branches.
	    Intent intent = new Intent();
		switch (v.getId())
		{
        //关闭页面
		case R.id.goback:
			finish();
			break;
        //查看订单
		case R.id.bt_seeorder:
			intent.setClass(this, NewOrderDetails.class);
			intent.putExtra("id", orderid);
			startActivity(intent);
			// Unlike the go-home branch, this branch also closes the page after starting the
			// details screen.
			finish();
			break;
        //返回首页
		case R.id.bt_gohome:
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			break;
		}
	}
}
