/*
 * Opens the home page for a logged-in new member and compares what it shows with the server's page
 * and floor data. That data is fetched directly first. A single wait covers every asynchronous
 * part: the help list, both banner pagers, the category grid and the coupon dialog. After it, the
 * test checks that no loading dialog is left over the page. It then checks the counts and items,
 * the floor and coupon-floor clicks, and the handed-out coupon dialog.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.openHome;
import static com.ixsario.zhidian.TestSupport.shownDialogWith;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.HelpCenter;
import com.ixsario.zhidian.entity.HomeCategory;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home page with the server's banners, categories, floors and notices, and the coupons it hands out. */
@RunWith(RobolectricTestRunner.class)
public class NewHomePageActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		awaitServer();
	}

	@Test
	public void homeShowsTheServersPageWithoutALoadingDialogAndHandsTheMemberItsCoupons() throws Exception {
		loginNewMember();
		// Fetched directly, so the screen can be checked against the same data it loads.
		JSONObject page = call("home.get.pagedata").getJSONObject("data");
		JSONArray floors = call("home.get.floordata").getJSONArray("data");

		NewHomePageActivity home = openHome();
		ListView help = home.findViewById(R.id.ptrlv_help_center);
		ViewPager banners = home.findViewById(R.id.homepage_new_vp);
		ViewPager midBanners = home.findViewById(R.id.homepage_new_mid_vp);
		ViewPager categories = home.findViewById(R.id.fl_viewPager);
		// One wait covers each asynchronous part, including the coupon dialog that is handed out
		// on login.
		waitFor(() -> help.getAdapter() != null && banners.getAdapter() != null && midBanners.getAdapter() != null
				&& categories.getChildCount() > 0 && shownDialogWith(R.id.coupon_price) != null);
		// onCreate and onResume both load the page; no loading dialog stays over it
		assertNull(shownDialogWith(R.id.tips_loading_msg));

		// Each pager holds one page per banner the server sent.
		assertEquals(page.getJSONArray("banner").length(), banners.getAdapter().getCount());
		assertEquals(page.getJSONArray("midbanner").length(), midBanners.getAdapter().getCount());
		// the notices are the help articles, not the categories
		JSONArray notices = page.getJSONArray("helpcenter");
		assertEquals(notices.length(), help.getAdapter().getCount());
		for (int i = 0; i < notices.length(); i++) {
			// Each help item's sTitle comes from the article's sName, in the server's order.
			assertEquals(notices.getJSONObject(i).getString("sName"), ((HelpCenter) help.getAdapter().getItem(i)).sTitle);
			assertEquals(notices.getJSONObject(i).getString("sId"), ((HelpCenter) help.getAdapter().getItem(i)).sId);
		}
		// the server's categories, then 全部
		GridView grid = (GridView) categories.getChildAt(0);
		// The grid holds every server category plus one trailing cell.
		int cells = page.getJSONArray("category").length() + 1;
		assertEquals(cells, grid.getAdapter().getCount());
		assertEquals(page.getJSONArray("category").getJSONObject(0).getString("sName"), ((HomeCategory) grid.getAdapter().getItem(0)).sName);
		assertEquals("全部", ((HomeCategory) grid.getAdapter().getItem(cells - 1)).sName);
		// The invite image is shown on the home page.
		assertEquals(View.VISIBLE, home.findViewById(R.id.img_invite_friend).getVisibility());

		// the fourth floor and the coupon floor open their lists, once the floors have come (Glide
		// tags the view it loads into)
		waitFor(() -> home.findViewById(R.id.grid_floor_four).getTag() != null);
		home.findViewById(R.id.grid_floor_four).performClick();
		Intent floor = started(home, FloorListActivity.class);
		// The fourth floor is index 3 of the floor data; its id and name go to the floor list as
		// extras.
		assertEquals(floors.getJSONObject(3).getString("sId"), floor.getStringExtra("sId"));
		assertEquals(floors.getJSONObject(3).getString("sFloorName"), floor.getStringExtra("sFloorName"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_home_couponfloor).getVisibility());
		home.findViewById(R.id.iv_home_couponfloor).performClick();
		// Takes the intent the coupon-floor click started; only its sId is checked.
		Intent couponFloor = shadowOf(home).getNextStartedActivity();
		// The coupon floor opens with the id of the page's couponFloorBanner.
		assertEquals(page.getJSONObject("couponFloorBanner").getString("sId"), couponFloor.getStringExtra("sId"));

		// the coupons handed out
		Dialog coupon = shownDialogWith(R.id.coupon_price);
		// The dialog's price line joins the amount and the coupon's name.
		assertEquals("10元 专区优惠券", ((TextView) coupon.findViewById(R.id.coupon_price)).getText().toString());
		assertTrue(((TextView) coupon.findViewById(R.id.coupon_expdate)).getText().toString()
				.startsWith("使用期限：" + LocalDate.now()));
		coupon.findViewById(R.id.dialog_sure).performClick();
		// The confirm button closes the dialog.
		assertFalse(coupon.isShowing());
	}
}
