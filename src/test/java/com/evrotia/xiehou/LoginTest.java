/*
 * Drives the login screen against the test server. The login helper fills the account and password
 * fields and taps the button. Each test reads the outcome from the toast, the next started
 * activity and the static login state that setUp clears first. The cases are a good login that
 * remembers the account but not the password, a refused password, field checks that stop before
 * any request, and the header button to registration.
 */
package com.evrotia.xiehou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evrotia.TestServer;
import com.evrotia.Ui;
import com.evrotia.base.XiehouApplication;
import com.evrotia.base.app.Preferences;
import com.evrotia.base.entity.User;

/** The login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	@Before
	public void setUp()
	{
		TestServer.start();
		// These values are static and outlive a test, so a login from an earlier test would still
		// count here; clearing them makes each test start logged out.
		XiehouApplication.uid = 0;
		XiehouApplication.e = "";
		XiehouApplication.isLogin = false;
	}

	private LoginActivity login(String account, String password)
	{
		// A freshly built activity on each call, so no text or state from an earlier screen
		// carries over.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText(account);
		((EditText) login.findViewById(R.id.etUserPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** Job: a good account logs in, is kept as the current user with its id and session key, and the main screen opens; the next login screen offers the account, and no password is kept. */
	@Test
	public void goodAccountLogsIn() throws Exception
	{
		String account = Ui.account("登录者", 0);
		LoginActivity login = login(account, "secret1");
		Ui.waitToast("登录成功");
		assertEquals(MainActivity.class.getName(), Ui.peek().getComponent().getClassName());
		assertTrue(XiehouApplication.isLogin);
		assertTrue(XiehouApplication.uid > 0);
		assertFalse(XiehouApplication.e.isEmpty());
		User me = XiehouApplication.mApi.getCurrentUser();
		assertEquals(account, me.getName());
		assertEquals("登录者", me.getNickName());
		// After success the password field is emptied and the preferences hold no password key,
		// while a newly built login screen comes prefilled with the account.
		assertEquals("", ((EditText) login.findViewById(R.id.etUserPassword)).getText().toString());
		assertFalse("the password is not kept", Preferences.hasCacheKey(login, "password"));

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(account, ((EditText) again.findViewById(R.id.etUserName)).getText().toString());
	}

	/** A wrong password is refused. */
	@Test
	public void wrongPasswordFails() throws Exception
	{
		// The other tests log in with secret1, so secret2 is refused, the login flag stays false
		// and no activity is started.
		login(Ui.account("登录者", 0), "secret2");
		Ui.waitToast("登录失败");
		assertFalse(XiehouApplication.isLogin);
		assertNull(Ui.peek());
	}

	/** An empty account, a malformed e-mail address or an empty password is named before anything is sent. */
	@Test
	public void emptyOrMalformedFieldsAreNamed()
	{
		LoginActivity login = login("", "secret1");
		assertEquals("账号不能为空", Ui.toast());
		((EditText) login.findViewById(R.id.etUserName)).setText("bob@mail.x");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入正确的邮箱地址", Ui.toast());
		((EditText) login.findViewById(R.id.etUserName)).setText("bob@mail.com");
		((EditText) login.findViewById(R.id.etUserPassword)).setText("");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("密码不能为空", Ui.toast());
		// After a pause, no activity has been started and the loading view never showed, so none
		// of the three taps got past its check.
		Ui.idle(200);
		assertNull(Ui.peek());
		assertEquals(View.GONE, login.findViewById(R.id.in_loading).getVisibility());
	}

	/** The header's right button, "注册", opens registration. */
	@Test
	public void headerOpensRegistration()
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Button register = (Button) login.findViewById(R.id.btnTopRight);
		assertEquals("注册", register.getText().toString());
		register.performClick();
		Ui.next(RegistAccountActivity.class);
	}
}
