/*
 * Exercises the integral screen and the withdrawal form against a live server for a freshly
 * registered member. The first test reads the integral given at registration and applies through
 * the form to withdraw 200. It then follows the usable and frozen balance and the change records,
 * on the server and on both record tabs. The second test covers a member with no pay password,
 * then a wrong pay password, and shows that nothing moves. The static MyIntegralActivity.hasPayPwd
 * is shared state that the screen sets after loading. Each test first sets it to the opposite of
 * what it expects and waits for it to flip. Record rows are read through the list's adapter.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.setPayPwd;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.text;
import static com.ixsario.zhidian.TestSupport.type;
import static com.ixsario.zhidian.TestSupport.visibleText;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixsario.zhidian.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My integral: balance, income and withdrawal records, apply to withdraw. */
@RunWith(RobolectricTestRunner.class)
public class MyIntegralActivityTest {

	@Test
	public void integralIsShownAndAWithdrawalAppliedForComesInTheRecords() throws Exception {
		// Called in each test rather than once per class; both need the server.
		awaitServer();
		String memberId = loginNewMember();
		// registration gave the new member integral (会员注册); the member has set a pay password
		int start = balance(memberId).getInt("CanUseIntegral");
		assertTrue(start > 0);
		String given = "" + start;
		// The change count before withdrawing, which the income tab must show at first.
		int records = changes(memberId).length();
		setPayPwd(memberId);
		// Set to false so the wait below passes only after the screen has loaded and found the
		// password set.
		MyIntegralActivity.hasPayPwd = false;

		ActivityController<MyIntegralActivity> controller = Robolectric.buildActivity(MyIntegralActivity.class,
				fromUserCenter()).setup();
		MyIntegralActivity integral = controller.get();
		// Waits for three separate loads: the balance, the pay-password check and the income
		// records.
		waitFor(() -> given.equals(text(integral, R.id.tv_my_integral_available)) && MyIntegralActivity.hasPayPwd
				&& rows(integral) == records);
		assertEquals("0", text(integral, R.id.tv_my_integral_freezing));
		View income = row(integral, 0);
		assertEquals("会员注册", text(income, R.id.tv_my_integral_income_style));
		assertEquals("新会员注册赠送", text(income, R.id.tv_my_integral_order_num));
		// Income amounts are signed with two decimals, so a grant of 100 would show as "+100.00".
		assertEquals("+" + start + ".00", text(income, R.id.tv_my_integral_income_price));

		integral.findViewById(R.id.tv_my_integral_withdrawals).performClick();
		Intent toApply = started(integral, WithdrawalsApplyActivity.class);
		// The integral screen is paused while the form is on top; resume below brings it back for
		// the tab checks.
		controller.pause();
		WithdrawalsApplyActivity apply = Robolectric.buildActivity(WithdrawalsApplyActivity.class, toApply).setup().get();
		waitFor(() -> given.equals(text(apply, R.id.tv_withdrawals_current_integral)));
		type(apply, R.id.edt_withdrawals_use_integral, "200");
		// The amount is converted as typed: 200 integral shows as ¥8.00, which is 25 integral to
		// the yuan.
		assertEquals("¥8.00", text(apply, R.id.tv_withdrawals_money));
		type(apply, R.id.edt_withdrawals_account_number, "zhangsan@example.com");
		type(apply, R.id.edt_withdrawals_user_name, "张三");
		type(apply, R.id.edt_withdrawals_pay_pwd, "123456");
		// Picks the alipay channel, which the withdrawal record later shows as its style.
		apply.findViewById(R.id.iv_withdrawals_alipay).performClick();
		apply.findViewById(R.id.tv_withdrawals_confirm).performClick();
		// The form finishes itself on success; the toast is read only after that.
		waitFor(apply::isFinishing);
		assertEquals("提现申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());

		JSONObject balance = balance(memberId);
		// The 200 moves from usable to frozen: usable drops by 200, and frozen goes from 0 to 200.
		assertEquals(start - 200, balance.getInt("CanUseIntegral"));
		assertEquals(200, balance.getInt("FreezeIntegral"));
		JSONArray changes = changes(memberId);
		assertEquals(records + 1, changes.length());
		// The withdrawal is the newest change, first in the list, recorded as -200 with iSource 5.
		assertEquals(-200, changes.getJSONObject(0).getInt("dOptionIntegral"));
		assertEquals(5, changes.getJSONObject(0).getInt("iSource"));
		String left = "" + (start - 200);

		// back on my integral, the withdrawal-record tab shows the application
		controller.resume();
		integral.findViewById(R.id.rl_my_integral_withdrawals_record).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, integral.findViewById(R.id.view_pink_line_withdrawals_record).getVisibility());
		assertEquals(View.GONE, integral.findViewById(R.id.view_pink_line_income_record).getVisibility());
		// The withdrawal tab lists only the application; the wait also requires the reduced usable
		// balance to be shown.
		waitFor(() -> rows(integral) == 1 && left.equals(text(integral, R.id.tv_my_integral_available)));
		assertEquals("200", text(integral, R.id.tv_my_integral_freezing));
		View withdrawal = row(integral, 0);
		assertEquals("支付宝", text(withdrawal, R.id.tv_my_integral_income_style));
		assertEquals("待审核", text(withdrawal, R.id.tv_my_integral_order_num));
		// Withdrawal rows show the amount unsigned, unlike the signed income rows.
		assertEquals("200.00", text(withdrawal, R.id.tv_my_integral_income_price));

		// and the income tab again lists both changes
		integral.findViewById(R.id.rl_my_integral_income_record).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> rows(integral) == records + 1);
		// The income tab now leads with the withdrawal's change, signed negative.
		assertEquals("-200.00", text(row(integral, 0), R.id.tv_my_integral_income_price));
	}

	@Test
	public void withoutPayPasswordOrWithAWrongOneNothingIsWithdrawn() throws Exception {
		awaitServer();
		String memberId = loginNewMember();
		// no pay password: withdrawing first asks to set one
		MyIntegralActivity.hasPayPwd = true;
		MyIntegralActivity integral = Robolectric.buildActivity(MyIntegralActivity.class, fromUserCenter()).setup().get();
		waitFor(() -> !MyIntegralActivity.hasPayPwd);
		// no withdrawals yet
		integral.findViewById(R.id.rl_my_integral_withdrawals_record).performClick();
		waitFor(() -> integral.findViewById(R.id.ll_my_integral_null).getVisibility() == View.VISIBLE);
		// The empty record list shows its hint text instead of rows.
		assertTrue(visibleText(integral).contains("暂无积分记录"));
		integral.findViewById(R.id.tv_my_integral_withdrawals).performClick();
		// Without a pay password, withdrawing opens the password-setting screen instead of the
		// form.
		started(integral, SetPayPwdActivity.class);

		setPayPwd(memberId);
		int have = balance(memberId).getInt("CanUseIntegral");
		// Opened with an empty intent, the form still loads the balance itself.
		WithdrawalsApplyActivity apply = Robolectric.buildActivity(WithdrawalsApplyActivity.class, new Intent()).setup().get();
		waitFor(() -> ("" + have).equals(text(apply, R.id.tv_withdrawals_current_integral)));
		EditText amount = apply.findViewById(R.id.edt_withdrawals_use_integral);
		// more than the balance is cut down to it
		amount.setText("" + (have + 50));
		assertEquals("" + have, amount.getText().toString());
		type(apply, R.id.edt_withdrawals_account_number, "6222020000000000");
		type(apply, R.id.edt_withdrawals_user_name, "李四");
		// The first test withdraws with 123456 after setPayPwd, so this different password must be
		// refused.
		type(apply, R.id.edt_withdrawals_pay_pwd, "654321");
		apply.findViewById(R.id.iv_withdrawals_union).performClick();
		apply.findViewById(R.id.tv_withdrawals_confirm).performClick();
		// The confirm click shows a loading dialog; its closing means the server has answered.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		// On a refused password, the form stays open and neither balance moves.
		assertFalse(apply.isFinishing());
		JSONObject balance = balance(memberId);
		assertEquals(have, balance.getInt("CanUseIntegral"));
		assertEquals(0, balance.getInt("FreezeIntegral"));
	}

	private static JSONObject balance(String memberId) throws Exception {
		// The data object carries CanUseIntegral and FreezeIntegral.
		return call("member.integral.get", "loginmemberId", memberId).getJSONObject("data");
	}

	/** The member's integral changes, newest first. */
	private static JSONArray changes(String memberId) throws Exception {
		// A page of up to 100 covers all of a new member's changes, so the array length is the
		// full count.
		return call("member.pay.integral.get.list", "loginmemberId", memberId, "param",
				new JSONObject().put("rows", 100).put("page", 1)).getJSONObject("data").getJSONArray("data");
	}

	/** The intent the user centre's 我的积分 entry starts. */
	private static Intent fromUserCenter() {
		// Clicks the centre's entry and returns the intent it started, extras included.
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		center.findViewById(R.id.rl_usercenter_my_integral).performClick();
		return started(center, MyIntegralActivity.class);
	}

	/** Rows of the record list of the fragment shown. */
	private static int rows(Activity activity) {
		ListView list = activity.findViewById(R.id.nslv_my_integral);
		// Returns -1 when the list or its adapter isn't there yet, so waits against a count of 0
		// or more keep waiting until it loads.
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static View row(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.nslv_my_integral);
		// The adapter position is used as is, with no header offset.
		return list.getAdapter().getView(position, null, list);
	}
}
