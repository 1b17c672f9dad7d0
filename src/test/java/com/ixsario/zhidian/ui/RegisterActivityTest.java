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

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.MD5Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: register with an SMS code, after reading the agreement (the agreement screen itself: UserProtocolActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void loggedOut() throws Exception {
		awaitServer();
		MyApplication.userId = "";
		MyApplication.phoneNum = "";
		MyApplication.isLogin = false;
		MyApplication.isRegister = false;
	}

	/** The register screen as the login screen opens it. */
	private static RegisterActivity openRegister() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_goto_register).performClick();
		Intent toRegister = LoginActivityTest.started(login, RegisterActivity.class);
		return Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
	}

	private static void fill(RegisterActivity reg, String code, String pwd, String again) {
		((EditText) reg.findViewById(R.id.edit_confirm_code)).setText(code);
		((EditText) reg.findViewById(R.id.edit_register_password)).setText(pwd);
		((EditText) reg.findViewById(R.id.edit_register_password_again)).setText(again);
	}

	private static void getCode(RegisterActivity reg, String phone, String expectedToast) {
		((EditText) reg.findViewById(R.id.edit_register_user_name)).setText(phone);
		ShadowToast.reset();
		reg.findViewById(R.id.tv_get_confirm_code).performClick();
		waitFor(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registersWithTheSmsCodeAndLandsLoggedInOnTheUserCentre() throws Exception {
		RegisterActivity reg = openRegister();
		reg.findViewById(R.id.tv_look_xieyi).performClick();
		LoginActivityTest.started(reg, UserProtocolActivity.class);

		String phone = newPhone();
		getCode(reg, phone, "验证码已发送");
		TextView getCode = reg.findViewById(R.id.tv_get_confirm_code);
		waitFor(() -> getCode.getText().toString().endsWith("秒后重新发送"));
		assertFalse(getCode.isClickable());

		fill(reg, smsCode(phone), "abc123", "abc123");
		ShadowToast.reset();
		reg.findViewById(R.id.tv_register).performClick();
		waitFor(() -> MyApplication.isLogin);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		String memberId = reg.getSharedPreferences("ixsario", 0).getString("userId", "");
		assertEquals(memberId, MyApplication.userId);
		assertEquals(phone, MyApplication.phoneNum);

		// the main screen opens on the user centre
		Intent toMain = LoginActivityTest.started(reg, MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		assertEquals(3, main.getTabHost().getCurrentTab());

		JSONObject login = call("member.login", "sPhone", phone, "sPwd", MD5Utils.MD5("abc123"));
		assertTrue(login.toString(), login.getBoolean("success"));
		assertEquals(memberId, login.getJSONObject("data").getString("sId"));
	}

	@Test
	public void refusesWithoutTheAgreementWithAWrongCodeAndForARegisteredPhone() throws Exception {
		RegisterActivity reg = openRegister();
		String phone = newPhone();
		getCode(reg, phone, "验证码已发送");
		String code = smsCode(phone);

		// agreement unticked: nothing is sent
		reg.findViewById(R.id.ll_agree_xieyi).performClick();
		fill(reg, code, "abc123", "abc123");
		reg.findViewById(R.id.tv_register).performClick();
		assertEquals("请同意注册协议", ShadowToast.getTextOfLatestToast());
		reg.findViewById(R.id.ll_agree_xieyi).performClick();

		// a wrong code is refused
		String wrong = code.equals("000000") ? "111111" : "000000";
		fill(reg, wrong, "abc123", "abc123");
		ShadowToast.reset();
		reg.findViewById(R.id.tv_register).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(MyApplication.isLogin);
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertFalse(call("member.login", "sPhone", phone, "sPwd", MD5Utils.MD5("abc123")).getBoolean("success"));

		// a phone already registered gets no code
		String taken = newPhone();
		register(taken);
		RegisterActivity again = openRegister();
		getCode(again, taken, "该手机号已注册");
		TextView getCode = again.findViewById(R.id.tv_get_confirm_code);
		assertEquals("获取验证码", getCode.getText().toString());
	}
}
