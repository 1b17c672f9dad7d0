/*
 * Covers starting the app and moving around the main screen. The splash is followed through the
 * guide pages to the main screen, and the tabs are checked against their screens. A second splash
 * goes straight to the main screen. The other tests check that the login-only buttons send a
 * logged-out user to log in without changing tab, and that a member's cart count appears as the
 * badge.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.tabIntent;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixsario.zhidian.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Splash, guide pages on the first run, the main screen's tabs and the cart badge. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() throws Exception {
		awaitServer();
	}

	/**
	 * Advances the main looper 2 seconds so the splash's delayed start runs, then returns the
	 * intent it started.
	 */
	private static Intent next(Activity from) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsGuideThenMainScreenLaterRunsGoStraightThere() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent toGuide = next(splash);
		assertEquals(WelcomeActivity.class.getName(), toGuide.getComponent().getClassName());

		WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class, toGuide).setup().get();
		ViewPager pager = guide.findViewById(R.id.vp_welcome);
		assertEquals(3, pager.getAdapter().getCount());
		// After moving to the third page and idling, the last child the pager holds is clicked as
		// that page's view.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		Intent toMain = started(guide, MainActivity.class);
		// The guide finishes itself as it opens the main screen.
		assertTrue(guide.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		TabHost tabs = main.getTabHost();
		Class<?>[] screens = { NewHomePageActivity.class, AllGoodsActivity.class, ShoppingCartActivity.class, UserCenterActivity.class, GanXiListActivity.class };
		for (int i = 0; i < screens.length; i++) {
			// Tags TAB01 to TAB05 map in order to the home, all-goods, cart, user-centre and GanXi
			// screens.
			assertEquals(screens[i].getName(), tabIntent(tabs, "TAB0" + (i + 1)).getComponent().getClassName());
		}
		assertEquals(0, tabs.getCurrentTab());

		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The same test's second splash skips the guide because of state left by the first run.
		assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void loggedOutUserIsSentToLoginFromCartUserCentreAndDryCleaning() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int id : new int[] { R.id.rl_shopping_cart, R.id.ll_user_center, R.id.rl_main_gxfw }) {
			main.findViewById(id).performClick();
			started(main, LoginActivity.class);
			// Each login-only entry starts the login screen and leaves the home tab current.
			assertEquals(0, main.getTabHost().getCurrentTab());
		}
		main.findViewById(R.id.ll_all_goods).performClick();
		// All-goods needs no login and switches straight to tab 1.
		assertEquals(1, main.getTabHost().getCurrentTab());
	}

	@Test
	public void memberSeesCartCountAsBadge() throws Exception {
		String memberId = loginNewMember();
		call("cart.add", "loginmemberId", memberId, "sGoodsId", "g1", "sGoodsStandard", "g1-1", "iSendType", 0, "iBuyNo", 3);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView badge = main.findViewById(R.id.tv_shopping_cart_count);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// The badge shows the 3 pieces added on the server and becomes visible only once that
		// count has loaded.
		assertEquals("3", badge.getText().toString());
		main.findViewById(R.id.rl_shopping_cart).performClick();
		// A member's cart tap switches to tab 2 instead of opening login.
		assertEquals(2, main.getTabHost().getCurrentTab());
	}
}
