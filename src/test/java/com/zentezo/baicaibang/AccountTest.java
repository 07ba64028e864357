/*
 * Robolectric tests that drive the account screens through their views, checking both the toasts
 * and the server state fetched through call. Each test works with a different phone number, so
 * accounts never overlap between tests. WeChat sign-in is steered by the stub.wechat.userid system
 * property, and the SMS code is read from the screen's realcode field.
 */
package com.zentezo.baicaibang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zentezo.baicaibang.app.AppContoroller;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Log in, WeChat sign-in, binding, registering, password recovery, log out. */
public class AccountTest extends ShopTest {

	@After
	public void signOutOfWechat() {
		System.clearProperty("stub.wechat.userid");
	}

	@Test
	public void logInWithPhoneAndPassword() {
		register("13800000001");
		Login login = start(Login.class);
		click(login, R.id.bt_login);
		// An empty account field is refused with a toast.
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		// An unregistered number leads to the Audit screen instead of signing in, and Login stays
		// open with no member stored.
		type(login, R.id.mobile, "13900000003");
		type(login, R.id.pwd, "123456");
		click(login, R.id.bt_login);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, Audit.class);
		assertFalse(login.isFinishing());
		assertNull(AppContoroller.getController().getMemberid());
		// A registered number with a wrong password only gets an error toast.
		type(login, R.id.mobile, "13800000001");
		type(login, R.id.pwd, "bad");
		click(login, R.id.bt_login);
		toast("账号或密码错误");
		// With the right password, Login finishes with RESULT_OK and stores the same memberid that
		// the server returns.
		type(login, R.id.pwd, "123456");
		click(login, R.id.bt_login);
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(login("13800000001", "123456"), AppContoroller.getController().getMemberid());
		// The user name is saved in vegetableuserinfo, but no password key is written.
		android.content.SharedPreferences saved = login.getSharedPreferences("vegetableuserinfo", 0);
		assertEquals("13800000001", saved.getString("username", null));
		assertFalse(saved.contains("userpwd"));
	}

	@Test
	public void logInWithWechat() {
		register("13800000004");
		// Logging in once with token wx-4 links that token to the account and gives the memberid
		// that WeChat sign-in should produce later.
		String memberid = call("/json/user/login.aspx", "loginname", "13800000004", "loginpwd", "123456",
				"logintoken", "wx-4", "platform", "wechat").get("memberid").getAsString();
		Login login = start(Login.class);
		// With no stubbed WeChat user, authorisation fails with a toast.
		click(login, R.id.tv_wx);
		toast("授权失败");
		// An id with no linked account leads to CreateBinding, which carries the id and platform
		// as extras.
		System.setProperty("stub.wechat.userid", "wx-new");
		click(login, R.id.tv_wx);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent binding = next(login, CreateBinding.class).getIntent();
		assertEquals("wx-new", binding.getStringExtra("longinid"));
		assertEquals("wechat", binding.getStringExtra("longinidway"));
		// The linked id signs straight in: Login finishes and MainActivity opens with that member.
		System.setProperty("stub.wechat.userid", "wx-4");
		click(login, R.id.tv_wx);
		waitFor(login::isFinishing);
		next(login, MainActivity.class);
		assertEquals(memberid, AppContoroller.getController().getMemberid());
	}

	@Test
	public void bindPhoneToWechat() {
		register("13800000005");
		CreateBinding binding = start(CreateBinding.class,
				new Intent().putExtra("longinid", "wx-5").putExtra("longinidway", "wechat"));
		// The checks are hit in order: missing phone, then a wrong code, then a phone other than
		// the one the code was sent to.
		click(binding, R.id.bt_determine);
		assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
		type(binding, R.id.ed_mobile, "13800000005");
		type(binding, R.id.ed_pwd, "123456");
		String code = sms(binding, R.id.tx_checkuser);
		type(binding, R.id.ed_code, "x");
		click(binding, R.id.bt_determine);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(binding, R.id.ed_code, code);
		type(binding, R.id.ed_mobile, "13800000015");
		click(binding, R.id.bt_determine);
		assertEquals("非验证手机号", ShadowToast.getTextOfLatestToast());
		type(binding, R.id.ed_mobile, "13800000005");
		click(binding, R.id.bt_determine);
		waitFor(binding::isFinishing);
		assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
		// After binding, logging in with the WeChat token yields the same member as the phone and
		// password.
		assertEquals(login("13800000005", "123456"), call("/json/user/login.aspx", "logintoken", "wx-5",
				"platform", "wechat").get("memberid").getAsString());
	}

	/** A number with no account gets a code too, and binding registers it. */
	@Test
	public void bindNewPhoneRegistersIt() {
		CreateBinding binding = start(CreateBinding.class,
				new Intent().putExtra("longinid", "wx-9").putExtra("longinidway", "wechat"));
		type(binding, R.id.ed_mobile, "13800000009");
		type(binding, R.id.ed_pwd, "123456");
		type(binding, R.id.ed_code, sms(binding, R.id.tx_checkuser));
		click(binding, R.id.bt_determine);
		waitFor(binding::isFinishing);
		assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(login("13800000009", "123456"), call("/json/user/login.aspx", "logintoken", "wx-9",
				"platform", "wechat").get("memberid").getAsString());
	}

	@Test
	public void registerWithSmsCode() {
		Login login = start(Login.class);
		click(login, R.id.tx_registered);
		Registered reg = next(login, Registered.class);
		type(reg, R.id.mobile, "13800000006");
		type(reg, R.id.pwd, "abc123");
		String code = sms(reg, R.id.checkuser);
		click(reg, R.id.cbox);
		// Both a non-numeric code and a numeric wrong code must be refused; resetting the toast
		// each round stops an older toast from satisfying the check.
		for (String wrong : new String[] {"x", "400000"}) {
			ShadowToast.reset();
			type(reg, R.id.code, wrong);
			click(reg, R.id.bt_registered);
			assertEquals("验证码有误", ShadowToast.getTextOfLatestToast());
		}
		type(reg, R.id.code, code);
		click(reg, R.id.bt_registered);
		waitFor(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(login("13800000006", "abc123"));
	}

	@Test
	public void recoverPassword() {
		register("13800000007");
		Login login = start(Login.class);
		click(login, R.id.tx_wordback);
		PasswordBack back = next(login, PasswordBack.class);
		type(back, R.id.ed_mobile, "13800000007");
		String code = sms(back, R.id.tx_checkuser);
		type(back, R.id.ed_pwd, "654321");
		type(back, R.id.ed_code, "x");
		click(back, R.id.bt_determine);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(back, R.id.ed_code, code);
		click(back, R.id.bt_determine);
		waitFor(back::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// The new password works and the old one no longer does.
		assertNotNull(login("13800000007", "654321"));
		assertNull(login("13800000007", "123456"));
	}

	@Test
	public void logOut() {
		member("13800000008");
		MainActivity main = start(MainActivity.class);
		click(main, R.id.rb_main_myinfo);
		// Waiting for the nickname ensures the profile list has loaded before its last row, which
		// opens SetUp, is clicked.
		waitFor(() -> "13800000008".equals(text(main, R.id.tx_nickname)));
		ListView list = main.findViewById(R.id.listview);
		shadowOf(list).performItemClick(list.getCount() - 1);
		SetUp setUp = next(main, SetUp.class);
		click(setUp, R.id.bt_exit);
		next(setUp, Login.class);
		assertTrue(setUp.isFinishing());
		assertNull(AppContoroller.getController().getMemberid());
		// After logging out, both the cart tab and the profile tab send the user to Login.
		for (int tab : new int[] { R.id.rb_main_shopingcar, R.id.rb_main_myinfo }) {
			click(main, tab);
			assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * Registers directly through the server with the password 123456, which the other helpers and
	 * tests then log in with.
	 */
	private void register(String phone) {
		call("/json/user/register.aspx", "loginname", phone, "loginpwd", "123456");
	}

	private String login(String phone, String pwd) {
		JsonObject reply = call("/json/user/login.aspx", "loginname", phone, "loginpwd", pwd);
		// A reply without memberid is treated as a failed login and gives null.
		return reply.has("memberid") ? reply.get("memberid").getAsString() : null;
	}

	/**
	 * Clicking the send-code view starts a countdown whose label ends with )重新获取; once it does,
	 * the code held in the screen's realcode field is returned.
	 */
	private static String sms(Activity activity, int id) {
		click(activity, id);
		waitFor(() -> text(activity, id).endsWith(")重新获取"));
		return ReflectionHelpers.getField(activity, "realcode");
	}
}
