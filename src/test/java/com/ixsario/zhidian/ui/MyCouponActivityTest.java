/*
 * Gives a new member the home page's coupons, then checks the coupon screen's state tabs against
 * the server's coupon lists. It checks them before and after an order uses the coupon. Rows are
 * built straight from the adapter with getView, just past any header rows, so the checks don't
 * depend on layout or scrolling. Each tab switch is followed by idling the main looper, so posted
 * work runs before the waits begin.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.rows;
import static com.ixsario.zhidian.TestSupport.text;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.widget.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My coupons by state: unused, used, expired. */
@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		// Every test here talks to the server, so it is awaited once for the class.
		awaitServer();
	}

	/**
	 * Returns the first page, of up to 20, of one Type of the member's coupons. The test uses 0
	 * for unused, 1 alongside the expired tab and 2 alongside the used tab.
	 */
	private static JSONArray coupons(String memberId, int type) throws Exception {
		JSONObject param = new JSONObject().put("rows", 20).put("page", 1);
		return call("member.coupons.get.list", "loginmemberId", memberId, "Type", type, "param", param).getJSONObject("data").getJSONArray("data");
	}

	@Test
	public void handedOutCouponIsUnusedThenUsedAfterAnOrder() throws Exception {
		String memberId = loginNewMember();
		// the home page hands the member its coupons
		call("home.send.couponsdata", "sMemberId", memberId);
		// The first unused coupon; the row, the order and the used list below are all checked
		// against its fields.
		JSONObject coupon = coupons(memberId, 0).getJSONObject(0);

		// opened as the user centre opens it
		MyCouponActivity screen = Robolectric.buildActivity(MyCouponActivity.class, new Intent().putExtra("type", 10)).setup().get();
		PullToRefreshListView list = screen.findViewById(R.id.ptrlv_my_coupon);
		waitFor(() -> rows(list) == 1);
		ListView view = list.getRefreshableView();
		// Builds the first content row at getHeaderViewsCount, which skips the pull-to-refresh
		// header, with no recycled view.
		View row = view.getAdapter().getView(view.getHeaderViewsCount(), null, view);
		assertEquals("专区优惠券", text(row, R.id.tv_coupon_name));
		assertEquals("10", text(row, R.id.tv_coupon_price));
		assertEquals("指点商城", text(row, R.id.tv_coupon_shop));
		// The time line joins the server's start and end strings with a tilde.
		assertEquals(coupon.getString("dStartTime") + "~" + coupon.getString("dEndTime"), text(row, R.id.tv_coupon_time));

		// none expired yet
		screen.findViewById(R.id.rl_my_coupon_expire).performClick();
		// Runs the tab switch's posted work before the wait starts.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> screen.findViewById(R.id.ll_my_coupon_null).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.ptrlv_my_coupon).getVisibility());
		// The server also has no coupon of Type 1.
		assertEquals(0, coupons(memberId, 1).length());

		// used on an order, it moves from unused to used
		assertTrue(call("order.create", "loginmemberId", memberId, "sCartIds", "", "sGoodsStandardId", "g1-2", "iBuyNo", "1",
				"sCouponIds", coupon.getString("sId"), "iSendType", 0, "sAddressId", "", "sBookRemark", "", "iIntegral", 0)
				.getBoolean("success"));
		// The order passed the coupon's sId in sCouponIds. A fresh screen opens on the unused tab,
		// which is now empty because that coupon was used.
		MyCouponActivity again = Robolectric.buildActivity(MyCouponActivity.class, new Intent().putExtra("type", 10)).setup().get();
		waitFor(() -> again.findViewById(R.id.ll_my_coupon_null).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.rl_my_coupon_used).performClick();
		// As above, the tab switch must run before the used list is read.
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView used = again.findViewById(R.id.ptrlv_my_coupon);
		waitFor(() -> rows(used) == 1);
		ListView usedView = used.getRefreshableView();
		View usedRow = usedView.getAdapter().getView(usedView.getHeaderViewsCount(), null, usedView);
		assertEquals("专区优惠券", text(usedRow, R.id.tv_coupon_name));
		// The server's used list now holds the same coupon id.
		assertEquals(coupon.getString("sId"), coupons(memberId, 2).getJSONObject(0).getString("sId"));
	}
}
