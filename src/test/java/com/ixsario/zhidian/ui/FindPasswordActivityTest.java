package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.newPhone;
import static com.ixsario.zhidian.TestSupport.register;
import static com.ixsario.zhidian.TestSupport.smsCode;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.utils.MD5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: recover a forgotten login password with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

	/** The screen as the login screen's "忘记密码" opens it. */
	private static FindPasswordActivity open() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forget_password).performClick();
		return Robolectric.buildActivity(FindPasswordActivity.class, LoginActivityTest.started(login, FindPasswordActivity.class)).setup().get();
	}

	private static void getCode(FindPasswordActivity find, String phone, String expectedToast) {
		((EditText) find.findViewById(R.id.edit_findpassword_user_name)).setText(phone);
		ShadowToast.reset();
		find.findViewById(R.id.tv_findpassword_get_confirm_code).performClick();
		waitFor(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void submit(FindPasswordActivity find, String code, String pwd) {
		((EditText) find.findViewById(R.id.edit_findpassword_confirm_code)).setText(code);
		((EditText) find.findViewById(R.id.edit_findpassword_password)).setText(pwd);
		((EditText) find.findViewById(R.id.edit_findpassword_password_again)).setText(pwd);
		ShadowToast.reset();
		find.findViewById(R.id.tv_findpassword).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	private static boolean logsIn(String phone, String pwd) throws Exception {
		return call("member.login", "sPhone", phone, "sPwd", MD5Utils.MD5(pwd)).getBoolean("success");
	}

	@Test
	public void setsANewLoginPasswordWithTheSmsCode() throws Exception {
		awaitServer();
		String phone = newPhone();
		register(phone);
		FindPasswordActivity find = open();
		getCode(find, phone, "验证码已发送");
		submit(find, smsCode(phone), "654321");
		assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(find.isFinishing());
		assertTrue(logsIn(phone, "654321"));
		assertFalse(logsIn(phone, "123456"));
	}

	@Test
	public void refusesAnUnknownPhoneAWrongCodeAndAUsedCode() throws Exception {
		awaitServer();
		FindPasswordActivity find = open();
		getCode(find, newPhone(), "该手机号未注册");
		assertNull(shadowOf(find).getNextStartedActivity());

		String phone = newPhone();
		register(phone);
		getCode(find, phone, "验证码已发送");
		String code = smsCode(phone);
		submit(find, code.equals("000000") ? "111111" : "000000", "654321");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(find.isFinishing());
		assertTrue(logsIn(phone, "123456"));

		submit(find, code, "654321");
		assertTrue(find.isFinishing());
		// the code is used up
		assertEquals("请先获取短信验证码", call("member.findpwd", "sPhone", phone, "sPwd", MD5Utils.MD5("777777"), "sCode", code).getString("message"));
		assertTrue(logsIn(phone, "654321"));
	}
}
