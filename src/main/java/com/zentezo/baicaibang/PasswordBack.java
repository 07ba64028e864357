/*
 * Resets a forgotten password in two server calls. Tapping the code link stores the typed number
 * in currentmobile and posts it to the check-user endpoint. On success the returned code is kept
 * in realcode, and a 60-second countdown locks the link and the mobile field. The confirm button
 * then checks the fields locally against those two stored values, and only then posts the number
 * and new password to the find-password endpoint. The screen closes when the server reports
 * success.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import com.zentezo.baicaibang.entity.MsnEntity;
import com.zentezo.baicaibang.entity.OnlyEntity;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

/**
 * @note 找回密码
 */
public class PasswordBack extends Activity implements View.OnClickListener {

	private EditText ed_mobile;
	private EditText ed_code;
	private EditText ed_pwd;
	private TextView tx_checkuser;

	private String msmurl = "http://203.0.113.10:8099/json/user/checkuser.aspx";
	private String findpwdurl = "http://203.0.113.10:8099/json/user/findpwd.aspx";
	/**
	 * Created once in InitView and started on each successful code request. Its ticks disable the
	 * link and the mobile field until onFinish re-enables them.
	 */
	private TimeCount time;
	/**
	 * Code returned by the check-user call. It stays null until a request succeeds, which
	 * FindPassword treats as no code requested yet.
	 */
	private String realcode;
	/**
	 * Number the code was requested for, set before the request is sent. FindPassword refuses a
	 * reset if the field no longer matches it.
	 */
	private String currentmobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_passwordback);
		SetState.setTranslucentStatus(this);
		InitView();
	}

	private void InitView() {
		// 60 * 1000 ms in total at a 1000 ms interval gives about sixty ticks, each showing the
		// remaining whole seconds.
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
			FindPassword();
			break;
		}
	}

	/**
	 * The checks run in order and stop at the first failure, so only one toast appears. The
	 * request sends currentmobile, which the last check has shown equals the trimmed field text.
	 */
	private void FindPassword() {
		if (TextUtils.isEmpty(ed_mobile.getText())) {
			Toast.makeText(this, "请填写手机号", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(ed_pwd.getText())) {
			Toast.makeText(this, "请填写新密码", Toast.LENGTH_SHORT).show();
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
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginname", currentmobile);
		params.addQueryStringParameter("loginpwd", GetValue(ed_pwd));
		SendRequest(params);
	}

	private void HttpCheckuser() {
		if (TextUtils.isEmpty(ed_mobile.getText())) {
			Toast.makeText(this, "请输入手机账号", Toast.LENGTH_SHORT).show();
			return;
		}
		// Stored before sending so FindPassword can compare against the number the code went to. A
		// failed request still overwrites it.
		currentmobile = GetValue(ed_mobile);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("loginname", currentmobile);
		params.addQueryStringParameter("action", "findpwd");
		SendRequestMsm(params);
	}

	private void SendRequestMsm(RequestParams params) {
		new HttpUtils().send(HttpRequest.HttpMethod.POST, msmurl, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(PasswordBack.this);
					}

					@Override
					public void onFailure(HttpException exception, String arg1) {
						dialog.DisMiss();
						Toast.makeText(PasswordBack.this, R.string.connect_failure,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						MsnEntity msnEntity = new Gson().fromJson(
								responseInfo.result, MsnEntity.class);
						// Only res 1 carries a code. Because the timer starts only here, a failed
						// request leaves the link clickable for another try.
						if (msnEntity.getRes() == 1) {
							realcode = msnEntity.getCode();
							time.start();
						} else {
							Toast.makeText(PasswordBack.this, msnEntity.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void SendRequest(RequestParams params) {
		new HttpUtils().send(HttpRequest.HttpMethod.POST, findpwdurl, params,
				new RequestCallBack<String>() {
					private progressDialog dialog;

					@Override
					public void onStart() {
						dialog = new progressDialog();
						dialog.ShowDialog(PasswordBack.this);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.DisMiss();
						Toast.makeText(PasswordBack.this, R.string.connect_failure,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						OnlyEntity onlyEntity = new Gson().fromJson(
								responseInfo.result, OnlyEntity.class);
						Toast.makeText(PasswordBack.this, onlyEntity.getMsg(),
								Toast.LENGTH_SHORT).show();
						// The server message is shown in every case. The screen closes only on res
						// 1, so the user can correct the input otherwise.
						if (onlyEntity.getRes() == 1) {
							finish();
						}
					}
				});
	}

	/**
	 * Returns trimmed text, so surrounding spaces never affect the code or number comparisons.
	 */
	private String GetValue(EditText ed) {
		return ed.getText().toString().trim();
	}

	class TimeCount extends CountDownTimer { // 计时器控制内部类
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tx_checkuser.setText("重新获取");
			tx_checkuser.setClickable(true);
			tx_checkuser.setTextColor(Color.parseColor("#2DB041"));
			ed_mobile.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tx_checkuser.setClickable(false);
			// Integer division truncates, e.g. 59400 ms shows (59).
			tx_checkuser.setText(String.format("(%s)重新获取",
					String.valueOf(millisUntilFinished / 1000)));
			tx_checkuser.setTextColor(Color.parseColor("#C6C6C6"));
			ed_mobile.setEnabled(false);
		}
	}
}
