/*
 * Drives the three pay-password screens, each opened from the person-info screen, and checks the
 * server's view of the password after them. Each helper fills the screen's fields, clicks confirm
 * and waits for a toast, returning the activity so the caller can check whether it finished.
 * isPayPwd asks the server directly by changing the password to itself, which works only when the
 * given password is the current one.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.clickForToast;
import static com.ixsario.zhidian.TestSupport.fromPersonInfo;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.smsCode;
import static com.ixsario.zhidian.TestSupport.text;
import static com.ixsario.zhidian.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.MD5Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Set, change and recover the pay password (SetPayPwdActivity, ChangePayPwdActivity, FindPayPwdActivity). */
@RunWith(RobolectricTestRunner.class)
public class PayPwdTest {

	/**
	 * The password goes into both fields, so the screens' match check passes and only the server's
	 * answer decides the outcome.
	 */
	private static SetPayPwdActivity set(String pwd) {
		SetPayPwdActivity set = fromPersonInfo(R.id.rl_person_info_set_pay_pwd, SetPayPwdActivity.class);
		type(set, R.id.edt_set_pay_pwd_pwd, pwd);
		type(set, R.id.edt_set_pay_pwd_confirm_pwd, pwd);
		// clickForToast waits until the confirm click has produced a toast, so the caller can read
		// it at once.
		clickForToast(set, R.id.tv_set_pay_pwd_confirm);
		return set;
	}

	/**
	 * Old, new and confirm fields are filled; only the old password can be wrong here.
	 */
	private static ChangePayPwdActivity change(String old, String pwd) {
		ChangePayPwdActivity change = fromPersonInfo(R.id.rl_person_info_change_pay_pwd, ChangePayPwdActivity.class);
		type(change, R.id.edt_change_pwd_old_pwd, old);
		type(change, R.id.edt_change_pwd_new_pwd, pwd);
		type(change, R.id.edt_change_pwd_confirm_pwd, pwd);
		clickForToast(change, R.id.tv_change_pwd_confirm);
		return change;
	}

	/** Recovers the pay password with the SMS code sent. */
	private static FindPayPwdActivity find(String pwd) throws Exception {
		// The code button must answer that the code was sent before a code can be read for the
		// member's phone.
		FindPayPwdActivity find = fromPersonInfo(R.id.rl_person_info_find_pay_pwd, FindPayPwdActivity.class);
		assertEquals("验证码已发送", clickForToast(find, R.id.tv_find_pay_pwd_get_code));
		// The code is looked up by the phone number the logged-in member has in MyApplication.
		String code = smsCode(MyApplication.phoneNum);
		type(find, R.id.edt_find_pay_pwd_code, code);
		type(find, R.id.edt_find_pay_pwd_new_pwd, pwd);
		type(find, R.id.edt_find_pay_pwd_confirm_pwd, pwd);
		clickForToast(find, R.id.tv_find_pay_pwd_confirm);
		return find;
	}

	/** Whether the server takes pwd as the member's pay password: a change to itself. */
	private static boolean isPayPwd(String memberId, String pwd) throws Exception {
		// Type 2 edits the pay password; both passwords go as MD5, as the app sends them, and
		// setting it to itself changes nothing.
		JSONObject r = call("member.pay.pwd.edit", "loginmemberId", memberId, "oldPwd", MD5Utils.MD5(pwd), "newPwd", MD5Utils.MD5(pwd), "Type", 2);
		return r.getBoolean("success");
	}

	@Test
	public void setsChangesAndRecoversThePayPassword() throws Exception {
		// Each test registers its own member, so the passwords of one test never meet the other's.
		awaitServer();
		String memberId = loginNewMember();

		SetPayPwdActivity set = set("111111");
		assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());

		ChangePayPwdActivity change = change("111111", "222222");
		assertEquals("支付密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());

		FindPayPwdActivity find = find("333333");
		assertEquals("支付密码重置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(find.isFinishing());

		// Only the recovered password is taken after set, change and recovery.
		assertTrue(isPayPwd(memberId, "333333"));
		// The changed password no longer works once recovery replaced it.
		assertFalse(isPayPwd(memberId, "222222"));
	}

	@Test
	public void refusesAWrongOldPassword() throws Exception {
		awaitServer();
		String memberId = loginNewMember();

		set("111111");
		ChangePayPwdActivity wrong = change("999999", "222222");
		assertEquals("原支付密码错误", ShadowToast.getTextOfLatestToast());
		// A refused change keeps the screen open.
		assertFalse(wrong.isFinishing());
		// The refused change clears the new password field.
		assertEquals("", text(wrong, R.id.edt_change_pwd_new_pwd));

		// The password set before the refused change still works.
		assertTrue(isPayPwd(memberId, "111111"));
	}
}
