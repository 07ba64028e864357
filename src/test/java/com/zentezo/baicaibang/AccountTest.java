package com.zentezo.baicaibang;

import static org.junit.Assert.*;

import com.zentezo.baicaibang.app.AppContoroller;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs B: log in, WeChat sign-in, binding, registering, password recovery, log out. */
public class AccountTest extends ShopTest {

	@Test
	public void logInWithPhoneAndPassword() {
		call("/json/user/register.aspx", "loginname", "13800000001", "loginpwd", "123456");
		Login login = start(Login.class);
		type(login, R.id.mobile, "13800000001");
		type(login, R.id.pwd, "bad");
		click(login, R.id.bt_login);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		type(login, R.id.pwd, "123456");
		click(login, R.id.bt_login);
		waitFor(login::isFinishing);
		assertFalse(AppContoroller.getController().getMemberid().isEmpty());
	}
}
