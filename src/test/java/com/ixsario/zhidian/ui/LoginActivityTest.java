/*
 * Covers logging in through the main screen's user-centre tab, keeping the login across a
 * simulated new start, logging out, and refusing a wrong password. A new start is modelled by
 * restart, which wipes the in-memory login fields in MyApplication and runs the application's
 * onCreate again so it reloads whatever is stored in the ixsario preferences. Before each test
 * those preferences are cleared and restart runs, so every test begins logged out with nothing
 * stored.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.clickForToast;
import static com.ixsario.zhidian.TestSupport.newPhone;
import static com.ixsario.zhidian.TestSupport.register;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.tabIntent;
import static com.ixsario.zhidian.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.MD5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, stay logged in over a new start, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** A new start of the program: the in-memory login is gone and MyApplication reads the stored one. */
	private static void restart() {
		// Clearing these first means any login seen afterwards can only come from what onCreate
		// reads from storage.
		MyApplication.userId = "";
		MyApplication.phoneNum = "";
		MyApplication.isLogin = false;
		RuntimeEnvironment.getApplication().onCreate();
	}

	@Before
	public void loggedOut() throws Exception {
		awaitServer();
		// commit writes synchronously, so the clear is done before restart's onCreate reads the
		// preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("ixsario", 0).edit().clear().commit();
		restart();
	}

	private static LoginActivity logIn(String phone, String pwd) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Logged out, the user-centre tab starts the login screen instead of switching tabs.
		main.findViewById(R.id.ll_user_center).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(main, LoginActivity.class)).setup().get();
		type(login, R.id.edit_login_user_name, phone);
		type(login, R.id.edit_login_password, pwd);
		clickForToast(login, R.id.tv_login);
		return login;
	}

	@Test
	public void logsInStaysLoggedInAfterANewStartAndLogsOut() throws Exception {
		String phone = newPhone();
		String memberId = register(phone);
		// Logs in once directly, with the password's MD5, to learn the push id the server returns,
		// which the app is expected to store.
		String pushId = call("member.login", "sPhone", phone, "sPwd", MD5Utils.MD5("123456")).getJSONObject("data").getString("sPushId");

		LoginActivity login = logIn(phone, "123456");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertTrue(MyApplication.isLogin);
		assertEquals(memberId, MyApplication.userId);
		SharedPreferences prefs = login.getSharedPreferences("ixsario", 0);
		// The screen's login saved the server's push id in the preferences.
		assertEquals(pushId, prefs.getString("sPushId", ""));

		restart();
		assertTrue(MyApplication.isLogin);
		assertEquals(memberId, MyApplication.userId);
		assertEquals(phone, MyApplication.phoneNum);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_user_center).performClick();
		// Logged in, the same tap switches to the fourth tab, index 3, instead of asking to log
		// in.
		assertEquals(3, main.getTabHost().getCurrentTab());

		// log out from the user centre tab
		UserCenterActivity user = Robolectric.buildActivity(UserCenterActivity.class, tabIntent(main.getTabHost(), "TAB04")).setup().get();
		user.findViewById(R.id.rl_usercenter_exit).performClick();
		assertFalse(MyApplication.isLogin);
		assertEquals("", MyApplication.userId);
		// Logout stores an empty userId rather than removing the key, so the null default is not
		// returned.
		assertEquals("", prefs.getString("userId", null));
		// Logout also sends the main screen back to its first tab.
		assertEquals(0, main.getTabHost().getCurrentTab());

		// With nothing stored after logout, a new start stays logged out and the tab asks to log
		// in again.
		restart();
		assertFalse(MyApplication.isLogin);
		main.findViewById(R.id.ll_user_center).performClick();
		assertNotNull(started(main, LoginActivity.class));
	}

	@Test
	public void refusesAWrongPassword() throws Exception {
		String phone = newPhone();
		register(phone);
		LoginActivity wrong = logIn(phone, "654321");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// A wrong password leaves the login screen open and the member logged out.
		assertFalse(wrong.isFinishing());
		assertFalse(MyApplication.isLogin);
	}
}
