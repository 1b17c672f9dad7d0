/*
 * Tests registration end to end against the server. The tests set logged-out statics before each
 * test and reach the register screen through the login screen's own intent. First the agreement
 * page is checked against the server's text. Then the test asks for an SMS code, watches the
 * countdown, registers and checks the login state that results. The second test covers the
 * refusals: an unticked agreement, a wrong code, and a phone that already has an account.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.logsIn;
import static com.ixsario.zhidian.TestSupport.newPhone;
import static com.ixsario.zhidian.TestSupport.otherCode;
import static com.ixsario.zhidian.TestSupport.register;
import static com.ixsario.zhidian.TestSupport.smsCode;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.type;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static com.ixsario.zhidian.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.MD5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Register with an SMS code, after reading the agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void loggedOut() throws Exception {
		awaitServer();
		// These statics outlive a single test in the same process, so every test starts with no
		// user, phone, login or register flag.
		MyApplication.userId = "";
		MyApplication.phoneNum = "";
		MyApplication.isLogin = false;
		MyApplication.isRegister = false;
	}

	/** The register screen as the login screen opens it. */
	private static RegisterActivity openRegister() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_goto_register).performClick();
		Intent toRegister = started(login, RegisterActivity.class);
		// The intent captured from the login screen is what the register activity is built with,
		// so any extras it carries are kept.
		return Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
	}

	private static void fill(RegisterActivity reg, String code, String pwd, String again) {
		type(reg, R.id.edit_confirm_code, code);
		type(reg, R.id.edit_register_password, pwd);
		type(reg, R.id.edit_register_password_again, again);
	}

	private static void getCode(RegisterActivity reg, String phone, String expectedToast) {
		type(reg, R.id.edit_register_user_name, phone);
		// Toasts are cleared first, so the toast awaited next can only come from this click.
		ShadowToast.reset();
		reg.findViewById(R.id.tv_get_confirm_code).performClick();
		waitForToast(expectedToast);
	}

	@Test
	public void registersWithTheSmsCodeAndLandsLoggedInOnTheUserCentre() throws Exception {
		RegisterActivity reg = openRegister();
		// the agreement, as the server holds it
		String agreement = call("member.regagreement").getJSONObject("data").getString("sContent");
		reg.findViewById(R.id.tv_look_xieyi).performClick();
		UserProtocolActivity protocol = Robolectric.buildActivity(UserProtocolActivity.class, started(reg, UserProtocolActivity.class)).setup().get();
		ShadowWebView web = shadowOf((WebView) protocol.findViewById(R.id.wv_protocol));
		waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		String shown = web.getLastLoadDataWithBaseURL().data;
		// The agreement is HTML, so tags are stripped and the first 10 plain characters are
		// searched for in the WebView's data. This needs at least 10 characters of text.
		assertTrue(shown, shown.contains(agreement.replaceAll("<[^>]+>", "").substring(0, 10)));

		String phone = newPhone();
		getCode(reg, phone, "验证码已发送");
		TextView getCode = reg.findViewById(R.id.tv_get_confirm_code);
		// After a code is sent, the button counts down with a seconds suffix and is not clickable
		// until the countdown ends.
		waitFor(() -> getCode.getText().toString().endsWith("秒后重新发送"));
		assertFalse(getCode.isClickable());

		fill(reg, smsCode(phone), "abc123", "abc123");
		ShadowToast.reset();
		reg.findViewById(R.id.tv_register).performClick();
		// Login is flagged asynchronously after the server reply. Only then are the toast, the
		// stored id and the phone checked.
		waitFor(() -> MyApplication.isLogin);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		String memberId = reg.getSharedPreferences("ixsario", 0).getString("userId", "");
		assertEquals(memberId, MyApplication.userId);
		assertEquals(phone, MyApplication.phoneNum);

		// the main screen opens on the user centre
		Intent toMain = started(reg, MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		assertEquals(3, main.getTabHost().getCurrentTab());

		// A login with the MD5 of the typed password returns the same member id, so the account
		// was made with that password.
		assertEquals(memberId, call("member.login", "sPhone", phone, "sPwd", MD5Utils.MD5("abc123")).getJSONObject("data").getString("sId"));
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
		// The refusal toast appears right away, before anything reaches the server.
		assertEquals("\u8bf7\u540c\u610f\u6ce8\u518c\u534f\u8bae", ShadowToast.getTextOfLatestToast());
		// A second tap ticks the agreement again, so the cases below get past that check.
		reg.findViewById(R.id.ll_agree_xieyi).performClick();

		// a wrong code is refused
		fill(reg, otherCode(code), "abc123", "abc123");
		ShadowToast.reset();
		reg.findViewById(R.id.tv_register).performClick();
		waitForToast("验证码错误");
		// A refused code leaves the user logged out and starts no screen. A later login with that
		// phone and password fails too.
		assertFalse(MyApplication.isLogin);
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertFalse(logsIn(phone, "abc123"));

		// a phone already registered gets no code
		String taken = newPhone();
		register(taken);
		RegisterActivity again = openRegister();
		getCode(again, taken, "该手机号已注册");
		TextView getCode = again.findViewById(R.id.tv_get_confirm_code);
		// The button keeps its first label, so no countdown started for the phone that is already
		// registered.
		assertEquals("获取验证码", getCode.getText().toString());
	}
}
