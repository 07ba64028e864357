/*
 * Handles sign-in either by account and password or by WeChat authorization through ShareSDK,
 * posting to the login endpoint with xUtils HttpUtils and parsing each reply with Gson. Both paths
 * end in the same success handling: store the member id in AppContoroller and in the
 * vegetableuserinfo preferences, then either refresh the profile through GetUserInfo or leave at
 * once. ShareSDK results are passed through mHandle, and ThirdLogin starts from there. The shared
 * progress dialog is shown in onStart of each login request and dismissed on each outcome branch
 * of the callbacks, including those in GetUserInfo.
 */
package com.zentezo.baicaibang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zentezo.baicaibang.app.AppContoroller;
import com.zentezo.baicaibang.entity.LoginEntity;
import com.zentezo.baicaibang.entity.MyUserInfoEntity;
import com.zentezo.baicaibang.utils.SetState;
import com.zentezo.baicaibang.utils.progressDialog;

import java.util.HashMap;

/**
 * 用户登录
 *
 */
public class Login extends Activity implements View.OnClickListener,PlatformActionListener {
	private TextView tx_registered;
	/**
	 * Used by both the password login and ThirdLogin; the two requests differ only in the query
	 * parameters they send.
	 */
	private String loginurl = "http://203.0.113.10:8099/json/user/login.aspx";
	/**
	 * Called only by GetUserInfo, with the member id stored just before.
	 */
	private String infourl = "http://203.0.113.10:8099/json/user/info.aspx";
	private EditText mobile, pwd;
	/**
	 * One instance serves every request here, so a dialog shown by a login request may be
	 * dismissed by GetUserInfo's callback.
	 */
	private progressDialog dialog;
	private String partytype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Initialised before onClick can ask ShareSDK for the WeChat platform.
		ShareSDK.initSDK(Login.this.getApplicationContext());
		setContentView(R.layout.layout_login);
		SetState.setTranslucentStatus(Login.this);
		InitView();
	}

	/**
	 * 初始化控件
	 */
	private void InitView() {
		dialog = new progressDialog();
		tx_registered = (TextView) findViewById(R.id.tx_registered);
		tx_registered.setOnClickListener(this);
		SetTextStyle();
		findViewById(R.id.tx_wordback).setOnClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.bt_login).setOnClickListener(this);
		findViewById(R.id.tv_wx).setOnClickListener(this);
		mobile = (EditText) findViewById(R.id.mobile);
		pwd = (EditText) findViewById(R.id.pwd);
		// Must run after mobile and pwd are bound, because it writes the saved values into them.
		GetIntoUser();
	}

	private void SetTextStyle() {
		// The text is 9 characters long, so the spans from 7 to 9 cover its last two characters,
		// "注册", which are underlined and coloured red.
		SpannableString msp = new SpannableString("没有账号?立即注册");
		msp.setSpan(new UnderlineSpan(), 7, 9,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(Color.RED), 7, 9,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tx_registered.setText(msp);
	}

	@Override
	public void onClick(View v) {
		// Only the register and password-recovery cases use this Intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.bt_login:
			RequestLogin();
			break;
		case R.id.tx_registered:
			intent.setClass(Login.this, Registered.class);
			startActivity(intent);
			break;
		case R.id.tx_wordback:
			intent.setClass(Login.this, PasswordBack.class);
			startActivity(intent);
			break;
		case R.id.tv_wx:
			// Nothing in this class reads partytype after it is set.
			partytype = "wxid";
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			// The outcome does not come back here but through onComplete, onCancel or onError,
			// because authorize registers this activity as the listener.
			authorize(wechat);
			break;
		default:
			break;
		}
	}

	private void authorize(Platform plat) {
		if (plat != null) {
			plat.setPlatformActionListener(this);
			plat.showUser(null);
		}
	}

	private void RequestLogin() {
		if (Isparameter()) {
			String username = mobile.getText().toString().trim();
			String userpwd = pwd.getText().toString().trim();
			// Credentials are sent as query-string parameters even though the request is a POST.
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("loginname", username);
			params.addQueryStringParameter("loginpwd", userpwd);
			SendRequest(params, username, userpwd);
		}
	}

	/**
	 * The outcome depends on res and status. With res 0 the login is rejected and the server
	 * message is shown. Status 3 opens Audit. Any other reply stores the member id and continues
	 * to the profile or back to the caller.
	 */
	private void SendRequest(RequestParams params, final String username,
			final String userpwd) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, loginurl, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.DisMiss();
					}

					@Override
					public void onStart() {
						dialog.ShowDialog(Login.this);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("登录回调数据", responseInfo.result);
						LoginEntity loginEntity = new Gson().fromJson(
								responseInfo.result, LoginEntity.class);
						// Any res other than 0 counts as accepted here, whereas ThirdLogin
						// requires res to equal 1.
						if (loginEntity.getRes() == 0) {
							dialog.DisMiss();
							Toast.makeText(Login.this, loginEntity.getMsg(),
									Toast.LENGTH_SHORT).show();
						} else {
							// Status 3 stores no member id, and this screen stays open underneath
							// Audit.
							if (loginEntity.getStatus() == 3) {
								dialog.DisMiss();
								Intent intent = new Intent();
								intent.setClass(Login.this, Audit.class);
								startActivity(intent);
							} else {
								AppContoroller.getController().setMemberid(
										loginEntity.getMemberid());
								setInfo(loginEntity, username, userpwd);
								MyUserInfoEntity memberidinfo = AppContoroller
										.getController().getMemberidinfo();
								// When a cached profile exists, GetUserInfo refreshes it and then
								// opens MainActivity itself without setting a result. Otherwise
								// the activity returns RESULT_OK with an empty Intent, which
								// MainActivity.onActivityResult treats as success because data is
								// non-null.
								if (memberidinfo != null) {
									GetUserInfo();
								} else {
									dialog.DisMiss();
									setResult(Activity.RESULT_OK,new Intent());
									finish();
								}
							}
						}

					}
				});

	}

	/**
	 * This checks the untrimmed text, so a field of only spaces passes and is sent empty after the
	 * trim in RequestLogin.
	 */
	private boolean Isparameter() {
		boolean r = false;
		if (TextUtils.isEmpty(mobile.getText())) {
			Toast.makeText(Login.this, "请输入账号", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd.getText())) {
			Toast.makeText(Login.this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			r = true;
		}
		return r;
	}

	/**
	 * Overwrites the saved member id and user name. ThirdLogin passes null for both names, so a
	 * WeChat login replaces the saved user name with null. commit writes synchronously on the
	 * calling thread.
	 */
	private void setInfo(LoginEntity loginEntity, String username,
			String userpwd) {
		SharedPreferences sp = getSharedPreferences("vegetableuserinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("memberid", loginEntity.getMemberid());
		editor.putString("username", username);
		editor.remove("userpwd");// 不保存密码
		editor.commit();
	}

	/**
	 * The saved user name is used to prefill the account field on each start. setInfo removes
	 * userpwd on every login.
	 */
	private void GetIntoUser() {
		SharedPreferences preferences = getSharedPreferences("vegetableuserinfo",
				Context.MODE_PRIVATE);
		mobile.setText(preferences.getString("username", ""));
		pwd.setText(preferences.getString("userpwd", ""));
	}

	/**
	 * 登录成功后、获取用户信息
	 */
	private void GetUserInfo() {
		// Relies on setMemberid having been called by the login callback that leads here.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("memberid", AppContoroller
				.getController().getMemberid());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, infourl, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.DisMiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.DisMiss();
						MyUserInfoEntity userInfoEntity = new Gson().fromJson(
								responseInfo.result, MyUserInfoEntity.class);
						// Only res 1 replaces the cached profile and moves on to MainActivity. Any
						// other res leaves the user on this screen, with the member id stored
						// earlier still set.
						if (userInfoEntity.getRes() == 1) {
							AppContoroller.getController().setMemberidinfo(
									userInfoEntity);
							Intent intent = new Intent();
							intent.setClass(Login.this, MainActivity.class);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(Login.this, "登陆失败！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * 第三方方式登录回调类 起子线程只能使用Handle机制
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The codes come from the listener callbacks below: 1 from onCancel, 2 from onComplete
			// with the user id in obj, and 3 from onError.
			switch (msg.what) {
			case 1:// 授权取消
				Toast.makeText(Login.this, "取消授权", Toast.LENGTH_SHORT).show();
				break;
			case 2:// 授权完成
				String longinid = (String) msg.obj;
				ThirdLogin(longinid);
				break;
			case 3:// 授权失败
				Toast.makeText(Login.this, "授权失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * {@link PlatformActionListener#onCancel(Platform, int)}用户取消授权后回调
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = 1;
		mHandle.sendMessage(msg);
		// Removes the platform's stored account after the message is queued.
		platform.removeAccount();
	}

	/**
	 * {@link PlatformActionListener#onComplete(Platform, int, HashMap)}用户授权成功后回调
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = 2;
		// This platform user id is what ThirdLogin sends as logintoken, and what CreateBinding
		// receives if the server rejects it.
		msg.obj = platform.getDb().getUserId();
		mHandle.sendMessage(msg);
	}

	/**
	 * {@link PlatformActionListener#onError(Platform, int, Throwable)}用户授权失败后回调
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Message msg = new Message();
		msg.what = 3;
		mHandle.sendMessage(msg);
		platform.removeAccount();
	}

	/**
	 * 第三方登陆验证
	 */
	private void ThirdLogin(final String longinid) {
		// The same login endpoint is called with a token and a platform name instead of
		// credentials. The reply is then handled like the password path, except for the
		// CreateBinding branch.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("logintoken", longinid);
		params.addQueryStringParameter("platform", "wechat");
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, loginurl, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						dialog.ShowDialog(Login.this);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.DisMiss();
						Toast.makeText(Login.this, "登录失败！", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("登录回调数据", responseInfo.result);
						LoginEntity loginEntity = new Gson().fromJson(
								responseInfo.result, LoginEntity.class);
						// Only res 1 counts as success on this path. Status 3 again opens Audit
						// while leaving this screen open.
						if (loginEntity.getRes() == 1) {
							if (loginEntity.getStatus() == 3) {
								dialog.DisMiss();
								Intent intent=new Intent();
								intent.setClass(Login.this, Audit.class);
								startActivity(intent);
							}else{
								AppContoroller.getController().setMemberid(loginEntity.getMemberid());
								setInfo(loginEntity, null, null);
								MyUserInfoEntity memberidinfo = AppContoroller
										.getController().getMemberidinfo();
								if (memberidinfo != null) {
									GetUserInfo();
								} else {
									// With no cached profile, this path opens MainActivity
									// directly, whereas the password path returns a result to its
									// caller.
									dialog.DisMiss();
									Intent intent = new Intent();
									intent.setClass(Login.this, MainActivity.class);
									startActivity(intent);
									finish();
								}
							}
						} else {
							dialog.DisMiss();
							// Error code 200 routes to CreateBinding with the WeChat id and
							// platform name; any other failure shows the server message.
							if (loginEntity.getErrorcode() == 200) {
								Intent intent = new Intent();
								intent.setClass(Login.this, CreateBinding.class);
								intent.putExtra("longinid", longinid);
								intent.putExtra("longinidway", "wechat");
								startActivity(intent);
							} else {
								Toast.makeText(Login.this, loginEntity.getMsg(),Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}
}
