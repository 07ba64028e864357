/*
 * Registers an account by phone number and password after an SMS code check. Tapping checkuser
 * posts the number with action "register" to msmurl. If the reply's res is not 0, the returned
 * code goes into realcode and a 60-second TimeCount starts, which locks the number field and the
 * checkuser button. Tapping register runs IsParams, which compares the typed code with realcode
 * and the typed number with the one the code was requested for. Only then does it post the login
 * name and password, and a reply with res 1 closes the screen. The agreement link opens
 * DevelopersIntroduce with a title extra.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zentezo.baicaibang.entity.MsnEntity;
import com.zentezo.baicaibang.entity.OnlyEntity;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

public class Registered extends Activity implements OnClickListener {
	private CheckBox cbox;
	private EditText mobile;
	private EditText pwd;
	private EditText code;
	private TextView checkuser;
	private String msmurl = "http://203.0.113.10:8099/json/user/checkuser.aspx";
	private String registeredurl = "http://203.0.113.10:8099/json/user/register.aspx";
	/**
	 * Code from the last accepted reply; it stays null until one arrives, so IsParams reports a
	 * wrong code until then.
	 */
	private String realcode;
	/**
	 * Number for which the code was requested; it is set when the request is sent, before any
	 * reply.
	 */
	private String currentmobile;
	/**
	 * Created in InitView and cancelled in onDestroy, so its ticks stop touching views after the
	 * activity is gone.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_registered);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so onTick and onFinish do not run against a destroyed activity.
		time.cancel();
	}

	private void InitView() {
		// Total of 60000 ms with a tick every 1000 ms, so the label counts down from about 59 to
		// 0.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		findViewById(R.id.tx_agreement).setOnClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.bt_registered).setOnClickListener(this);
		mobile = (EditText) findViewById(R.id.mobile);
		code = (EditText) findViewById(R.id.code);
		pwd = (EditText) findViewById(R.id.pwd);
		cbox = (CheckBox) findViewById(R.id.cbox);
		checkuser = (TextView) findViewById(R.id.checkuser);
		checkuser.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.checkuser:
			HttpCheckuser();
			break;
		case R.id.bt_registered:
			RequestRegisered();
			break;
		case R.id.tx_agreement:
			intent = new Intent();
			intent.setClass(this, DevelopersIntroduce.class);
			intent.putExtra("title", "注册协议");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void RequestRegisered() {
		if (IsParams()) {
			RequestParams params = new RequestParams();
			// The SMS code itself is not sent; IsParams has already matched it locally against
			// realcode.
			params.addQueryStringParameter("loginname", GetValue(mobile));
			params.addQueryStringParameter("loginpwd", GetValue(pwd));
			SendRequest(params);
		}
	}

	private void SendRequest(RequestParams params) {
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, registeredurl, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(Registered.this);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(Registered.this, "操作异常，请重试！",
								Toast.LENGTH_SHORT).show();
						dialog.DisMiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Log.e("注册回调", responseInfo.result);
						OnlyEntity loginentity = new Gson().fromJson(
								responseInfo.result, OnlyEntity.class);
						// The server message is shown whatever the result; only res 1 closes the
						// activity, so any other result lets the user edit and retry.
						Toast.makeText(Registered.this, loginentity.getMsg(),
								Toast.LENGTH_SHORT).show();
						if (loginentity.getRes() == 1) {
							finish();
						}
					}
				});
	}

	private String GetValue(EditText ed) {
		return ed.getText().toString().trim();
	}

	/**
	 * Checks run in order: number, password, code and agreement checkbox must be filled or ticked,
	 * then the code must match, then the number must match. The first failure shows a toast and
	 * returns false. Example: the right code but a different number after sending gives false.
	 */
	private boolean IsParams() {
		boolean is = false;
		if (TextUtils.isEmpty(mobile.getText())) {
			Toast.makeText(this, "请输入手机账号", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd.getText())) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(code.getText())) {
			Toast.makeText(this, "请进行短信验证", Toast.LENGTH_SHORT).show();
		} else if (!cbox.isChecked()) {
			Toast.makeText(this, "请选择百菜帮协议", Toast.LENGTH_SHORT).show();
		} else {
			if (!TextUtils.isEmpty(realcode)
					&& realcode.equals(code.getText().toString().trim())) {
				// A null currentmobile skips this check; otherwise the number must be the one the
				// code was sent to.
				if (currentmobile != null
						&& !currentmobile.equals(GetValue(mobile))) {
					Toast.makeText(this, "非验证手机号", Toast.LENGTH_SHORT).show();
					return is;
				}
			} else {
				Toast.makeText(this, "验证码有误", Toast.LENGTH_SHORT).show();
				return is;
			}
			is = true;
		}
		return is;
	}

	private void HttpCheckuser() {
		if (TextUtils.isEmpty(mobile.getText())) {
			Toast.makeText(this, "请输入手机账号", Toast.LENGTH_SHORT).show();
		} else {
			// Recorded before the request, so it is set even if the SMS request then fails.
			currentmobile = mobile.getText().toString().trim();
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("loginname", mobile.getText()
					.toString().trim());
			params.addQueryStringParameter("action", "register");
			SendRequestMsm(params);
		}

	}

	private void SendRequestMsm(RequestParams params) {
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, msmurl, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;
					private MsnEntity msnEntity;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(Registered.this);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.DisMiss();
						Toast.makeText(Registered.this, "短信发送失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						msnEntity = new Gson().fromJson(responseInfo.result,
								MsnEntity.class);
						// res 0 shows the server's message and does not start the timer, so the
						// user can ask again at once; any other res stores the code and starts the
						// countdown.
						if (msnEntity.getRes() == 0) {
							Toast.makeText(Registered.this, msnEntity.getMsg(),
									Toast.LENGTH_SHORT).show();
						} else {
							realcode = msnEntity.getCode();
							time.start();
						}
					}
				});
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button so a new code can be requested, and re-enables the number field.
			checkuser.setText("重新获取");
			checkuser.setClickable(true);
			checkuser.setTextColor(Color.parseColor("#323232"));
			mobile.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			checkuser.setClickable(false);
			// Whole seconds left; for example 59400 ms left shows 59.
			checkuser.setText(String.format("(%s)重新获取",
					String.valueOf(millisUntilFinished / 1000)));
			checkuser.setTextColor(Color.parseColor("#C6C6C6"));
			// Keeps the number fixed while a code is pending.
			mobile.setEnabled(false);
		}
	}
}
