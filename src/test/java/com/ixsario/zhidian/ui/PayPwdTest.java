package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.smsCode;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.MD5Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 6: set, change and recover the pay password (SetPayPwdActivity, ChangePayPwdActivity, FindPayPwdActivity). */
@RunWith(RobolectricTestRunner.class)
public class PayPwdTest {

	/** The screen as the personal data screen's entry (row id) opens it. */
	private static <T extends Activity> T open(int row, Class<T> type) {
		PersonInfoActivity person = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		person.findViewById(row).performClick();
		return Robolectric.buildActivity(type, LoginActivityTest.started(person, type)).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	private static SetPayPwdActivity set(String pwd) {
		SetPayPwdActivity set = open(R.id.rl_person_info_set_pay_pwd, SetPayPwdActivity.class);
		type(set, R.id.edt_set_pay_pwd_pwd, pwd);
		type(set, R.id.edt_set_pay_pwd_confirm_pwd, pwd);
		click(set, R.id.tv_set_pay_pwd_confirm);
		return set;
	}

	private static ChangePayPwdActivity change(String old, String pwd) {
		ChangePayPwdActivity change = open(R.id.rl_person_info_change_pay_pwd, ChangePayPwdActivity.class);
		type(change, R.id.edt_change_pwd_old_pwd, old);
		type(change, R.id.edt_change_pwd_new_pwd, pwd);
		type(change, R.id.edt_change_pwd_confirm_pwd, pwd);
		click(change, R.id.tv_change_pwd_confirm);
		return change;
	}

	/** Whether the server takes pwd as the member's pay password: a change to itself. */
	private static boolean isPayPwd(String memberId, String pwd) throws Exception {
		JSONObject r = call("member.pay.pwd.edit", "loginmemberId", memberId, "oldPwd", MD5Utils.MD5(pwd), "newPwd", MD5Utils.MD5(pwd), "Type", 2);
		return r.getBoolean("success");
	}

	@Test
	public void setsChangesAndRecoversThePayPassword() throws Exception {
		awaitServer();
		String memberId = loginNewMember();

		SetPayPwdActivity set = set("111111");
		assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());

		ChangePayPwdActivity change = change("111111", "222222");
		assertEquals("支付密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(change.isFinishing());

		FindPayPwdActivity find = open(R.id.rl_person_info_find_pay_pwd, FindPayPwdActivity.class);
		click(find, R.id.tv_find_pay_pwd_get_code);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		type(find, R.id.edt_find_pay_pwd_code, smsCode(MyApplication.phoneNum));
		type(find, R.id.edt_find_pay_pwd_new_pwd, "333333");
		type(find, R.id.edt_find_pay_pwd_confirm_pwd, "333333");
		click(find, R.id.tv_find_pay_pwd_confirm);
		assertEquals("支付密码重置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(find.isFinishing());

		assertTrue(isPayPwd(memberId, "333333"));
		assertFalse(isPayPwd(memberId, "222222"));
	}

	@Test
	public void refusesASecondSetAWrongOldPasswordAndAWrongCode() throws Exception {
		awaitServer();
		String memberId = loginNewMember();

		// no pay password yet: nothing to change
		ChangePayPwdActivity none = change("111111", "222222");
		assertEquals("尚未设置支付密码", ShadowToast.getTextOfLatestToast());
		assertFalse(none.isFinishing());

		set("111111");
		SetPayPwdActivity second = set("222222");
		assertEquals("已设置支付密码，请修改支付密码", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());

		ChangePayPwdActivity wrong = change("999999", "222222");
		assertEquals("原支付密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());
		assertEquals("", ((EditText) wrong.findViewById(R.id.edt_change_pwd_new_pwd)).getText().toString());

		FindPayPwdActivity find = open(R.id.rl_person_info_find_pay_pwd, FindPayPwdActivity.class);
		click(find, R.id.tv_find_pay_pwd_get_code);
		String code = smsCode(MyApplication.phoneNum);
		type(find, R.id.edt_find_pay_pwd_code, code.equals("000000") ? "111111" : "000000");
		type(find, R.id.edt_find_pay_pwd_new_pwd, "333333");
		type(find, R.id.edt_find_pay_pwd_confirm_pwd, "333333");
		click(find, R.id.tv_find_pay_pwd_confirm);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(find.isFinishing());

		assertTrue(isPayPwd(memberId, "111111"));
	}
}
