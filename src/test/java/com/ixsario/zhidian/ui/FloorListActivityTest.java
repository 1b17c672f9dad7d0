/*
 * Checks the list of a floor's shops as opened from the home page. floorIntent resets
 * MyApplication's login fields so the home page loads as a guest, waits for the floors, taps one
 * floor view and returns the intent it started. Each test builds FloorListActivity from that
 * intent, in the second test three times. It compares the rows with the server's
 * home.get.floordetail answer and watches how the coupon floor treats a guest, then a new member,
 * then that member again.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.openHome;
import static com.ixsario.zhidian.TestSupport.rows;
import static com.ixsario.zhidian.TestSupport.shownDialogWith;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.text;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.NewFloorList;
import com.ixsario.zhidian.widget.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A floor's list of shops, opened from the home page. */
@RunWith(RobolectricTestRunner.class)
public class FloorListActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		awaitServer();
	}

	/** Opens the home page logged out and taps the floor view; answers the intent it starts. */
	private static Intent floorIntent(int viewId) {
		// Resets the static login state so the home page loads logged out, whatever earlier tests
		// left behind.
		MyApplication.isLogin = false;
		MyApplication.userId = "";
		NewHomePageActivity home = openHome();
		// the floors have come when their images load (Glide tags the view it loads into)
		waitFor(() -> home.findViewById(viewId).getVisibility() == android.view.View.VISIBLE
				&& home.findViewById(R.id.grid_floor_four).getTag() != null);
		home.findViewById(viewId).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private static ListView listOf(FloorListActivity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.ptrlv_floor)).getRefreshableView();
	}

	@Test
	public void floorShowsItsShopsNearestFirstAndOpensOne() throws Exception {
		Intent intent = floorIntent(R.id.grid_floor_two);
		FloorListActivity floor = Robolectric.buildActivity(FloorListActivity.class, intent).setup().get();
		// The same floor is fetched straight from the server with the intent's id and coordinates,
		// which gives the expected rows in order.
		JSONArray shops = call("home.get.floordetail", "sId", intent.getStringExtra("sId"), "lng", intent.getStringExtra("lng"),
				"lat", intent.getStringExtra("lat")).getJSONObject("data").getJSONArray("FloorList");
		ListView list = listOf(floor);
		waitFor(() -> rows(list) == shops.length());

		assertEquals(intent.getStringExtra("sFloorName"), text(floor, R.id.tv_title_bar_title));
		assertTrue(shops.length() > 0);
		// Distances must never decrease down the list, starting from 0. For example, 0.8, 1.2, 1.2
		// passes, but 1.2 followed by 0.8 fails.
		double last = 0;
		for (int i = 0; i < shops.length(); i++) {
			// Adapter positions include the header views, so row i sits at i plus the header
			// count.
			NewFloorList row = (NewFloorList) list.getAdapter().getItem(i + list.getHeaderViewsCount());
			assertEquals(shops.getJSONObject(i).getString("sStoreName"), row.sStoreName);
			assertTrue(Double.parseDouble(row.distance) >= last);
			last = Double.parseDouble(row.distance);
		}
		// Clicking the first real row opens ShopActivity, with that store's sId as sBusinessId.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent shop = started(floor, ShopActivity.class);
		assertEquals(shops.getJSONObject(0).getString("sId"), shop.getStringExtra("sBusinessId"));
	}

	@Test
	public void couponFloorAsksToLogInThenHandsTheMemberItsCouponsOnlyOnce() throws Exception {
		Intent intent = floorIntent(R.id.iv_home_couponfloor);

		ShadowToast.reset();
		FloorListActivity loggedOut = Robolectric.buildActivity(FloorListActivity.class, intent).setup().get();
		waitFor(() -> rows(listOf(loggedOut)) > 0);
		// Still logged out here, the screen only toasts that logging in unlocks the coupons, and
		// no coupon dialog is shown.
		assertEquals("登录后即可领取专区优惠券", ShadowToast.getTextOfLatestToast());
		assertNull(shownDialogWith(R.id.coupon_price));

		loginNewMember();
		FloorListActivity member = Robolectric.buildActivity(FloorListActivity.class, intent).setup().get();
		waitFor(() -> rows(listOf(member)) > 0);
		// Once a member is logged in, the same intent shows a dialog for the floor's 10 coupon,
		// and the member confirms it.
		android.app.Dialog coupon = shownDialogWith(R.id.coupon_price);
		assertNotNull(coupon);
		assertEquals("10元 专区优惠券", ((TextView) coupon.findViewById(R.id.coupon_price)).getText().toString());
		coupon.findViewById(R.id.dialog_sure).performClick();

		FloorListActivity again = Robolectric.buildActivity(FloorListActivity.class, intent).setup().get();
		waitFor(() -> rows(listOf(again)) > 0);
		// A third open by the same member shows no dialog, so the coupons are handed out only
		// once.
		assertNull(shownDialogWith(R.id.coupon_price));
	}
}
