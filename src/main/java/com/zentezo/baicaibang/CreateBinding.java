/*
 * Links a third-party login token to a phone-number account. Tapping tx_checkuser posts the typed
 * number to checkuser.aspx. The reply's code is stored in realcode, a 60-second countdown starts
 * and locks the phone field, and isRegistered is set from the reply. Tapping bt_determine checks
 * the typed code and number against that stored state. It then posts the number, password, token
 * and platform to login.aspx for a known number or to register.aspx for a new one. Either request
 * closes the screen when the reply's res is 1.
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
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.entity.LoginEntity;
import com.zentezo.baicaibang.entity.MsnEntity;
import com.zentezo.baicaibang.entity.OnlyEntity;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

public class CreateBinding extends Activity implements View.OnClickListener {

	private EditText ed_mobile;
	private EditText ed_code;
	private EditText ed_pwd;
	private TextView tx_checkuser;

	private String msmurl = "http://203.0.113.10:8099/json/user/checkuser.aspx";
	private TimeCount time;
	/**
	 * Set by the last checkuser reply and read by PerformBinding to choose the login request
	 * (true) or the register request (false).
	 */
	private boolean isRegistered = false;
	/**
	 * Code taken from the last checkuser reply. It stays null until a reply with a code arrives,
	 * and PerformBinding reports that as a missing code.
	 */
	private String realcode;
	private String registeredurl = "http://203.0.113.10:8099/json/user/register.aspx";
	/**
	 * Both extras come from the starting intent and are sent as logintoken and platform on either
	 * bind request.
	 */
	private String longinid;
	private String longinidway;
	private String loginurl = "http://203.0.113.10:8099/json/user/login.aspx";
	/**
	 * The number the last code was requested for, so a code cannot be used with a different number
	 * typed afterwards.
	 */
	private String currentmobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_createbinding);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks from updating the views after the activity is gone. time is always
		// assigned in InitView during onCreate, so it is not null here.
		time.cancel();
	}

	private void InitView() {
		Intent intent = getIntent();
		longinid = intent.getStringExtra("longinid");
		longinidway = intent.getStringExtra("longinidway");

		// 60000 ms in total with a tick every 1000 ms, so the label counts down from about 59 to 0
		// before onFinish.
		time = new TimeCount(60 * 1000L, 1000L);

		findViewById(R.id.bt_determine).setOnClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		ed_mobile = (EditText) findViewById(R.id.ed_mobile);
		ed_code = (EditText) findViewById(R.id.ed_code);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		tx_checkuser = (TextView) findViewById(R.id.tx_checkuser);
		tx_checkuser.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.tx_checkuser:
			HttpCheckuser();
			break;
		case R.id.bt_determine:
			PerformBinding();
			break;
		}
	}

	/**
	 * The checks run in order, and the first one that fails shows a toast and returns. An empty
	 * realcode means no code reply has arrived yet, even if ed_code holds text.
	 */
	private void PerformBinding() {
		if (TextUtils.isEmpty(ed_mobile.getText())) {
			Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(ed_pwd.getText())) {
			Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(realcode)) {
			Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
			return;
		} else if (!TextUtils.equals(realcode, GetValue(ed_code))) {
			Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
			return;
		} else if (!TextUtils.equals(currentmobile, GetValue(ed_mobile))) {
			Toast.makeText(this, "非验证手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// A known number binds through the login request, with the password checked against the
		// existing account.
		if (isRegistered) {
			// 已注册账号，通过登录接口绑定
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("loginname", GetValue(ed_mobile));
			params.addQueryStringParameter("loginpwd", GetValue(ed_pwd));
			params.addQueryStringParameter("logintoken", longinid);
			params.addQueryStringParameter("platform", longinidway);
			SendRequest(params, GetValue(ed_mobile), GetValue(ed_pwd));
		} else {
			// 走注册流程，注册只做绑定操作
			RequestRegisered(GetValue(ed_mobile), GetValue(ed_pwd));
		}
	}

	/**
	 * Sends the same four parameters as the login path, but through the one-argument SendRequest,
	 * which posts to register.aspx.
	 */
	private void RequestRegisered(String username, String userpwd) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginname", username);
		params.addQueryStringParameter("loginpwd", userpwd);
		params.addQueryStringParameter("logintoken", longinid);
		params.addQueryStringParameter("platform", longinidway);
		SendRequest(params);
	}

	/**
	 * The trimmed number is saved in currentmobile before the request, so the later match in
	 * PerformBinding uses exactly the number that was sent.
	 */
	private void HttpCheckuser() {
		if (TextUtils.isEmpty(ed_mobile.getText())) {
			Toast.makeText(this, "请输入手机账号", Toast.LENGTH_SHORT).show();
			return;
		}
		currentmobile = GetValue(ed_mobile);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginname", currentmobile);
		params.addQueryStringParameter("action", "findpwd");
		SendRequestMsm(params);
	}

	/**
	 * The dialog is shown in onStart and dismissed on both outcomes. A res of 1 saves the code,
	 * starts the countdown and marks the number as registered. A message containing "手机号未绑定" also
	 * saves the code and starts the countdown, but marks the number as new. Any other reply only
	 * shows its message, and realcode keeps any earlier value.
	 */
	private void SendRequestMsm(RequestParams params) {
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, msmurl, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;
					private MsnEntity msnEntity;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(CreateBinding.this);
					}

					@Override
					public void onFailure(HttpException exception, String arg1) {
						Toast.makeText(CreateBinding.this, "操作异常，请重试！", Toast.LENGTH_SHORT)
								.show();
						dialog.DisMiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Gson gson = new Gson();
						msnEntity = gson.fromJson(responseInfo.result,
								MsnEntity.class);
						// 回调内容含验证码，只记录结果码
						Log.e("短信验证回调", "res=" + msnEntity.getRes());
						if (msnEntity.getRes() == 1) {
							realcode = msnEntity.getCode();
							time.start();
							isRegistered = true;
						} else if (msnEntity.getMsg().contains("手机号未绑定")) {
							// 未绑定：验证码用于注册新账号
							Toast.makeText(CreateBinding.this, msnEntity.getMsg(),
									Toast.LENGTH_SHORT).show();
							realcode = msnEntity.getCode();
							time.start();
							isRegistered = false;
						} else {
							Toast.makeText(CreateBinding.this,
									msnEntity.getMsg(), Toast.LENGTH_SHORT)
									.show();
							isRegistered = false;
						}
					}
				});
	}

	/**
	 * Every comparison and parameter uses this trimmed text, so " 138 " and "138" match.
	 */
	private String GetValue(EditText ed) {
		return ed.getText().toString().trim();
	}

	/**
	 * Posts to register.aspx and reads only res from the OnlyEntity reply. A value of 1 closes the
	 * screen; any other value shows a failure toast and stays, so the user can try again.
	 */
	private void SendRequest(RequestParams params) {
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, registeredurl, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(CreateBinding.this);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(CreateBinding.this, "操作异常，请重试！", Toast.LENGTH_SHORT)
								.show();
						dialog.DisMiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Log.e("绑定回调", responseInfo.result);
						Gson gson = new Gson();
						OnlyEntity onlyEntity = gson.fromJson(
								responseInfo.result, OnlyEntity.class);
						if (onlyEntity.getRes() == 1) {
							Toast.makeText(CreateBinding.this, "绑定成功！", Toast.LENGTH_SHORT)
									.show();
							finish();
						} else {
							Toast.makeText(CreateBinding.this, "绑定失败！", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	// 绑定登陆
	private void SendRequest(RequestParams params, String username,
			String userpwd) {
		// Follows the same flow as the register overload, but posts to login.aspx and parses the
		// reply as LoginEntity, checking only its res.
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, loginurl, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;

					@Override
					public void onFailure(HttpException exception, String arg1) {
						dialog.DisMiss();
						Toast.makeText(CreateBinding.this, "操作异常，请重试！", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(CreateBinding.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						Log.e("登录回调数据", responseInfo.result);
						Gson gson = new Gson();
						LoginEntity loginEntity = gson.fromJson(
								responseInfo.result, LoginEntity.class);
						if (loginEntity.getRes() == 1) {
							Toast.makeText(CreateBinding.this, "绑定成功！", Toast.LENGTH_SHORT)
									.show();
							finish();
						} else {
							Toast.makeText(CreateBinding.this, "绑定失败！", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * Drives the resend label and locks the phone field while a code is pending; created once in
	 * InitView and started by each successful code reply.
	 */
	class TimeCount extends CountDownTimer { // 计时器控制内部类
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Restores the clickable green label and re-enables the phone field, so the user can
			// request a new code or change the number.
			tx_checkuser.setText("重新获取");
			tx_checkuser.setClickable(true);
			tx_checkuser.setTextColor(Color.parseColor("#2DB041"));// 恢复绿色
			ed_mobile.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick disables the label and phone field again. Integer division truncates the
			// remaining time, so 59980 ms shows as "(59)重新获取".
			tx_checkuser.setClickable(false);
			tx_checkuser.setText(String.format("(%s)重新获取",
					String.valueOf(millisUntilFinished / 1000)));
			tx_checkuser.setTextColor(Color.parseColor("#C6C6C6"));
			ed_mobile.setEnabled(false);
		}
	}
}
