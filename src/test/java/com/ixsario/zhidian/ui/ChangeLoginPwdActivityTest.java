package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.MD5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 5: change the login password. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLoginPwdActivityTest {

	/** The screen as the personal data screen's "登录密码" opens it. */
	private static ChangeLoginPwdActivity open() {
		PersonInfoActivity person = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		person.findViewById(R.id.rl_person_info_login_pwd).performClick();
		return Robolectric.buildActivity(ChangeLoginPwdActivity.class, LoginActivityTest.started(person, ChangeLoginPwdActivity.class)).setup().get();
	}

	private static void submit(ChangeLoginPwdActivity change, String old, String pwd) {
		((EditText) change.findViewById(R.id.edt_change_pwd_old_pwd)).setText(old);
		((EditText) change.findViewById(R.id.edt_change_pwd_new_pwd)).setText(pwd);
		((EditText) change.findViewById(R.id.edt_change_pwd_confirm_pwd)).setText(pwd);
		ShadowToast.reset();
		change.findViewById(R.id.tv_change_pwd_confirm).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	private static boolean logsIn(String pwd) throws Exception {
		return call("member.login", "sPhone", MyApplication.phoneNum, "sPwd", MD5Utils.MD5(pwd)).getBoolean("success");
	}

	@Test
	public void changesTheLoginPassword() throws Exception {
		awaitServer();
		String memberId = loginNewMember();
		ChangeLoginPwdActivity change = open();
		submit(change, "123456", "abcdef");
		assertEquals("登录密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());
		assertEquals(memberId, MyApplication.userId);
		assertTrue(logsIn("abcdef"));
		assertFalse(logsIn("123456"));
	}

	@Test
	public void refusesAWrongOldPasswordAndSendsAnUnknownMemberToLogin() throws Exception {
		awaitServer();
		loginNewMember();
		ChangeLoginPwdActivity change = open();
		submit(change, "999999", "abcdef");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(change.isFinishing());
		assertEquals("", ((EditText) change.findViewById(R.id.edt_change_pwd_old_pwd)).getText().toString());
		assertTrue(logsIn("123456"));

		// a login the server no longer knows
		RuntimeEnvironment.getApplication().getSharedPreferences("ixsario", 0).edit().putString("userId", "m-gone").commit();
		submit(change, "123456", "abcdef");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNotNull(LoginActivityTest.started(change, LoginActivity.class));
		assertTrue(logsIn("123456"));
	}
}
