/*
 * Tests the password change reached from the person-info screen, for a newly registered member
 * whose first password the tests take as 123456. submit fills the old, new and confirm fields,
 * then presses confirm through clickForToast. The results are judged by the toast text, by whether
 * the screen finishes, and by real login attempts through logsIn. Each test calls awaitServer and
 * logs in its own member, so neither depends on the other.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.clickForToast;
import static com.ixsario.zhidian.TestSupport.fromPersonInfo;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.logsIn;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.text;
import static com.ixsario.zhidian.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Change the login password. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLoginPwdActivityTest {

	private static void submit(ChangeLoginPwdActivity change, String old, String pwd) {
		type(change, R.id.edt_change_pwd_old_pwd, old);
		type(change, R.id.edt_change_pwd_new_pwd, pwd);
		// New and confirm always get the same value, so only the old-password check can reject a
		// submit.
		type(change, R.id.edt_change_pwd_confirm_pwd, pwd);
		clickForToast(change, R.id.tv_change_pwd_confirm);
	}

	@Test
	public void changesTheLoginPassword() throws Exception {
		awaitServer();
		String memberId = loginNewMember();
		ChangeLoginPwdActivity change = fromPersonInfo(R.id.rl_person_info_login_pwd, ChangeLoginPwdActivity.class);
		submit(change, "123456", "abcdef");
		assertEquals("登录密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		// Changing the password must leave the same member logged in.
		assertEquals(memberId, MyApplication.userId);
		assertTrue(logsIn(MyApplication.phoneNum, "abcdef"));
		// The old password must stop working, which shows the server stored the new one.
		assertFalse(logsIn(MyApplication.phoneNum, "123456"));
	}

	@Test
	public void refusesAWrongOldPasswordAndSendsAnUnknownMemberToLogin() throws Exception {
		awaitServer();
		loginNewMember();
		ChangeLoginPwdActivity change = fromPersonInfo(R.id.rl_person_info_login_pwd, ChangeLoginPwdActivity.class);
		submit(change, "999999", "abcdef");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
		// A wrong old password clears that field, and the stored password stays 123456.
		assertEquals("", text(change, R.id.edt_change_pwd_old_pwd));
		assertTrue(logsIn(MyApplication.phoneNum, "123456"));

		// a login the server no longer knows
		RuntimeEnvironment.getApplication().getSharedPreferences("ixsario", 0).edit().putString("userId", "m-gone").commit();
		submit(change, "123456", "abcdef");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNotNull(started(change, LoginActivity.class));
		// Neither rejected attempt changed the stored password.
		assertTrue(logsIn(MyApplication.phoneNum, "123456"));
	}
}
