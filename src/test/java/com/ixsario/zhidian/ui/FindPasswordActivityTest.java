/*
 * Exercises password recovery as reached from the login screen. open follows the forgot-password
 * link to the recovery screen. getCode types a phone, requests an SMS code and waits for the
 * expected toast. submit fills in the code and the new password twice and clicks reset. Results
 * are judged by the last toast, by whether the screen finishes, and by logsIn against the server
 * with the new and old passwords.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.clickForToast;
import static com.ixsario.zhidian.TestSupport.logsIn;
import static com.ixsario.zhidian.TestSupport.newPhone;
import static com.ixsario.zhidian.TestSupport.otherCode;
import static com.ixsario.zhidian.TestSupport.register;
import static com.ixsario.zhidian.TestSupport.smsCode;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.type;
import static com.ixsario.zhidian.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixsario.zhidian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Recover a forgotten login password with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

	/** The screen as the login screen's "忘记密码" opens it. */
	private static FindPasswordActivity open() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget_password).performClick();
		return Robolectric.buildActivity(FindPasswordActivity.class, started(login, FindPasswordActivity.class)).setup().get();
	}

	private static void getCode(FindPasswordActivity find, String phone, String expectedToast) {
		type(find, R.id.edit_findpassword_user_name, phone);
		// Clears earlier toasts so that waitForToast cannot match one left by a previous request.
		ShadowToast.reset();
		find.findViewById(R.id.tv_findpassword_get_confirm_code).performClick();
		waitForToast(expectedToast);
	}

	private static void submit(FindPasswordActivity find, String code, String pwd) {
		type(find, R.id.edit_findpassword_confirm_code, code);
		type(find, R.id.edit_findpassword_password, pwd);
		type(find, R.id.edit_findpassword_password_again, pwd);
		clickForToast(find, R.id.tv_findpassword);
	}

	@Test
	public void setsANewLoginPasswordWithTheSmsCode() throws Exception {
		awaitServer();
		String phone = newPhone();
		register(phone);
		FindPasswordActivity find = open();
		getCode(find, phone, "验证码已发送");
		// smsCode reads the code the server sent to that phone, so the reset uses the real one.
		submit(find, smsCode(phone), "654321");
		assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(find.isFinishing());
		assertTrue(logsIn(phone, "654321"));
		// The password register set, which the second test shows to be 123456, no longer logs in.
		assertFalse(logsIn(phone, "123456"));
	}

	@Test
	public void refusesAnUnknownPhoneAndAWrongCode() throws Exception {
		awaitServer();
		FindPasswordActivity find = open();
		getCode(find, newPhone(), "该手机号未注册");
		// An unregistered phone only gets the toast and starts no other screen.
		assertNull(shadowOf(find).getNextStartedActivity());

		String phone = newPhone();
		register(phone);
		getCode(find, phone, "验证码已发送");
		String code = smsCode(phone);
		// A code other than the one sent is refused: the screen stays open and the old password
		// still works.
		submit(find, otherCode(code), "654321");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(find.isFinishing());
		assertTrue(logsIn(phone, "123456"));
	}
}
