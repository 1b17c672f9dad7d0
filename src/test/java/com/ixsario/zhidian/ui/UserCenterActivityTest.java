/*
 * Checks the user centre screen against a running server, comparing what it shows with the counts
 * the server reports for the same member. The first test logs in a new member, fetches the
 * personal-centre counts through call, and compares them with the badges the activity shows. It
 * then reads messages on the server and pauses and resumes the activity, to show that the badges
 * are refreshed. Finally it taps every entry and checks which screen starts and with which "type"
 * extra. The second test gives the page a member id the server does not know, so every badge must
 * hide, then logs in a member who has read every message. readAllBut depends on the order of the
 * server's message list, because it opens every message except the first `left` ones.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The user centre's counts from the server, and each entry opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

	@Test
	public void overviewShowsTheMembersCountsAndFollowsThem() throws Exception {
		// Every later step talks to the server, so the test waits for the server before doing
		// anything else.
		awaitServer();
		String memberId = loginNewMember();
		// the coupons the home page hands out to a new member
		call("home.send.couponsdata", "sMemberId", memberId);
		JSONObject counts = call("member.personalcenter", "loginmemberId", memberId).getJSONObject("data");
		int coupons = counts.getInt("coupon");
		int unread = counts.getInt("msg");
		// The badge checks below rely on these counts: more than nine unread messages is what
		// makes the news badge read "9+" instead of the number, and a positive coupon count is
		// what makes the coupon badge visible.
		assertTrue(coupons > 0 && unread > 9);
		// A zero waiting-payment count is why the wait-pay badge is expected to be GONE below.
		assertEquals(0, counts.getInt("waitpay"));

		ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
		UserCenterActivity activity = controller.get();
		TextView name = activity.findViewById(R.id.tv_usercenter_user_name);
		// The name shows the logged-in phone number only after the page has its data. The badge
		// assertions are made after this point so that they do not check a page that is still
		// empty.
		waitFor(() -> MyApplication.phoneNum.equals(name.getText().toString()));
		assertBadge(activity, R.id.tv_usercenter_my_coupon_num, String.valueOf(coupons));
		assertBadge(activity, R.id.tv_usercenter_my_news_num, "9+");
		assertEquals(View.GONE, activity.findViewById(R.id.tv_usercenter_wait_pay_num).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_usercenter_wait_consume_num).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_usercenter_wait_receipt_num).getVisibility());
		// This badge is expected to be INVISIBLE, not GONE like the three above, so the test pins
		// that difference.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_usercenter_dqj_num).getVisibility());

		// messages read elsewhere: coming back to the page counts them
		readAllBut(memberId, 2);
		// Pausing and resuming the same activity makes the page fetch its counts again. With 2
		// messages left unread, the badge now shows "2" instead of "9+".
		controller.pause().resume();
		TextView news = activity.findViewById(R.id.tv_usercenter_my_news_num);
		waitFor(() -> "2".equals(news.getText().toString()));
		assertEquals(View.VISIBLE, news.getVisibility());

		// A type of -1 means the entry passes no "type" extra, so only the started screen is
		// checked.
		opens(activity, R.id.tv_usercenter_person_info, PersonInfoActivity.class, -1);
		// Order entries pass types 0 to 5 in the order listed, and the three
		// GanXiOrderListActivity entries below pass 0 to 2.
		opens(activity, R.id.tv_order_all, MyOrderActivity.class, 0);
		opens(activity, R.id.rl_usercenter_wait_pay, MyOrderActivity.class, 1);
		opens(activity, R.id.rl_usercenter_wait_consume, MyOrderActivity.class, 2);
		opens(activity, R.id.rl_usercenter_wait_send, MyOrderActivity.class, 3);
		opens(activity, R.id.rl_usercenter_wait_receipt, MyOrderActivity.class, 4);
		opens(activity, R.id.rl_usercenter_wait_finish, MyOrderActivity.class, 5);
		opens(activity, R.id.rl_usercenter_dqj, GanXiOrderListActivity.class, 0);
		opens(activity, R.id.rl_usercenter_gxz, GanXiOrderListActivity.class, 1);
		opens(activity, R.id.tv_usercenter_ywc, GanXiOrderListActivity.class, 2);
		opens(activity, R.id.rl_usercenter_my_integral, MyIntegralActivity.class, -1);
		opens(activity, R.id.rl_usercenter_address_manager, MyAddressManagerActivity.class, -1);
		opens(activity, R.id.rl_usercenter_my_collection, MyCollectionActivity.class, -1);
		opens(activity, R.id.rl_usercenter_my_coupon, MyCouponActivity.class, -1);
		opens(activity, R.id.rl_usercenter_return_record, ReturnRecordActivity.class, -1);
		opens(activity, R.id.rl_usercenter_my_news, MyNewsActivity.class, -1);
		opens(activity, R.id.rl_usercenter_help_center, HelpCenterActivity.class, -1);
		opens(activity, R.id.rl_usercenter_consultation, ConsultCustomerServiceActivity.class, -1);
		opens(activity, R.id.ll_usercenter_illegal_query, IllegalQueryActivity.class, -1);
		opens(activity, R.id.ll_usercenter_tieba, ForumActivity.class, -1);
	}

	@Test
	public void badgesFollowTheMemberLoggedIn() throws Exception {
		awaitServer();
		// a member the server does not know: no counts, every badge hidden
		loginNewMember();
		// Overwriting MyApplication.userId after the login gives the page an id the server does
		// not know, so its request brings back no counts.
		MyApplication.userId = "m-gone";
		ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
		UserCenterActivity activity = controller.get();
		TextView news = activity.findViewById(R.id.tv_usercenter_my_news_num);
		// The news badge turning GONE is the sign that the page has processed the server's reply.
		waitFor(() -> news.getVisibility() == View.GONE);
		assertEquals(View.GONE, activity.findViewById(R.id.tv_usercenter_my_coupon_num).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_usercenter_wait_pay_num).getVisibility());

		// a member who has read everything: the message badge stays hidden
		String reader = loginNewMember();
		readAllBut(reader, 0);
		// The same controller is reused; resume makes the page reload its data for the member who
		// just logged in.
		controller.pause().resume();
		TextView name = activity.findViewById(R.id.tv_usercenter_user_name);
		// The name matching the new phone number shows that the reload for this member has
		// finished before the badge is checked.
		waitFor(() -> MyApplication.phoneNum.equals(name.getText().toString()));
		// With 0 unread messages the badge is hidden rather than showing "0".
		assertEquals(View.GONE, news.getVisibility());
	}

	/** Reads the member's messages through the server until only left are unread. */
	private static void readAllBut(String memberId, int left) throws Exception {
		// The message list sits two levels deep in the reply, under data and then data again.
		JSONArray all = call("member.message.get.list", "loginmemberId", memberId).getJSONObject("data").getJSONArray("data");
		// Starting at index `left` leaves the first `left` messages of the list unopened. For
		// example, with left 2 and 12 messages, indices 2 to 11 are opened, which is 10 reads.
		for (int i = left; i < all.length(); i++) {
			// Fetching a message's detail is what marks it read on the server, as the count check
			// below confirms.
			call("member.message.get.detail", "loginmemberId", memberId, "msgId", all.getJSONObject(i).getString("msgId"));
		}
		// The server's own unread count is checked first, so a later badge failure points at the
		// page and not at the server.
		assertEquals(left, call("member.personalcenter", "loginmemberId", memberId).getJSONObject("data").getInt("msg"));
	}

	private static void assertBadge(UserCenterActivity activity, int id, String text) {
		TextView badge = activity.findViewById(id);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(text, badge.getText().toString());
	}

	/** Taps the entry; the screen it starts, with its "type" when the entry gives one. */
	private static void opens(UserCenterActivity activity, int id, Class<?> screen, int type) {
		// performClick returns true only when the view has a click listener, so an entry that has
		// none fails here.
		assertTrue(activity.findViewById(id).performClick());
		Intent next = started(activity, screen);
		if (type >= 0) {
			// The default of -1 makes a missing extra fail against any expected type of 0 or
			// above.
			assertEquals(type, next.getIntExtra("type", -1));
		}
	}
}
