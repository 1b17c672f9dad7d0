/*
 * Drives the dry-cleaning flow through Robolectric-built activities, each built from the intent
 * the previous screen recorded, and checks the results against the test server with direct calls.
 * openServiceTab and addPiece are shared by all three tests. The first builds the main screen so
 * that the intent for TAB05 can be taken from its TabHost, then waits until four service types are
 * listed. The second taps a row's plus button. setUp waits for the server and clears both the
 * PayTask result and the recorded toasts, so no test sees another test's payment outcome or toast.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.addAddress;
import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.logIn;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.rows;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.tabIntent;
import static com.ixsario.zhidian.TestSupport.text;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static com.ixsario.zhidian.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Dry cleaning from the main screen's fifth tab: types, store, address, order, pay, buy coupons and membership. */
@RunWith(RobolectricTestRunner.class)
public class DryCleaningTest {

	/** The seeded member who holds dry-cleaning coupons and free pieces (seed.json, clean.members). */
	static final String COUPON_MEMBER = "mc1";
	static final String COUPON_MEMBER_PHONE = "13800000201";

	@Before
	public void setUp() throws Exception {
		awaitServer();
		// Clears any result another test left in PayTask's test hook; after this, the tests expect
		// the Alipay step to end in the "取消支付" toast.
		PayTask.setResultForTest(null);
		ShadowToast.reset();
	}

	/** The dry-cleaning screen as the main screen's fifth tab starts it, with its types loaded. */
	private static GanXiListActivity openServiceTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The service screen is built with the intent the TabHost holds for TAB05, which is why
		// the main screen must be set up first.
		GanXiListActivity list = Robolectric.buildActivity(GanXiListActivity.class, tabIntent(main.getTabHost(), "TAB05")).setup().get();
		ListView types = list.findViewById(R.id.nslv_gxfw);
		// The types load asynchronously, and addPiece's positions 0 to 3 rely on all four being
		// present.
		waitFor(() -> types.getAdapter().getCount() == 4);
		return list;
	}

	/** Taps the plus of the type row at position. */
	private static void addPiece(GanXiListActivity list, int position) {
		ListView types = list.findViewById(R.id.nslv_gxfw);
		// getView with a null convertView inflates a new row bound to the screen's adapter, and
		// the next assertions show that its click still reaches the screen's totals.
		types.getAdapter().getView(position, null, types).findViewById(R.id.iv_item_add).performClick();
	}

	@Test
	public void orderChosenInTheServiceTabWaitsUnpaidWhenAlipayIsCancelled() throws Exception {
		String memberId = loginNewMember();
		addAddress(memberId);
		call("home.send.couponsdata", "sMemberId", memberId); // 10 off from 50, the platform's

		GanXiListActivity service = openServiceTab();
		addPiece(service, 0); // 衬衫 12.5
		addPiece(service, 0);
		addPiece(service, 2); // 西服外套 30
		// Two shirts at 12.5 and one jacket at 30 give 12.5 × 2 + 30 = 55.00 across three pieces.
		assertEquals("¥55.00", text(service, R.id.tv_gxfw_price));
		assertEquals("共3件", text(service, R.id.tv_gxfw_count));
		service.findViewById(R.id.btn_gxfw_xzdp).performClick();
		// The "select store" button starts the shop list, and that intent carries the chosen
		// pieces on.
		Intent toShops = shadowOf(service).getNextStartedActivity();

		ShopListActivity shops = Robolectric.buildActivity(ShopListActivity.class, toShops).setup().get();
		PullToRefreshListView shopList = shops.findViewById(R.id.ptrlv_gx_shop);
		waitFor(() -> rows(shopList) == 2);
		ListView shopView = shopList.getRefreshableView();
		// Rows come after the pull-to-refresh header views, so the first store sits at the header
		// count, not at 0.
		int first = shopView.getHeaderViewsCount();
		ListAdapter shopAdapter = shopView.getAdapter();
		String storeId = ((com.ixsario.zhidian.entity.GanXiShopEntity) shopAdapter.getItem(first)).sId;
		shopView.performItemClick(shopAdapter.getView(first, null, shopView), first, 0);
		Intent toAddress = shadowOf(shops).getNextStartedActivity();
		// Tapping a store hands its sId to the address screen.
		assertEquals(storeId, toAddress.getStringExtra("sStoreId"));

		SelectAddressActivity address = Robolectric.buildActivity(SelectAddressActivity.class, toAddress).setup().get();
		ListView addresses = address.findViewById(R.id.nslv_address_list);
		waitFor(() -> addresses.getAdapter().getCount() == 1);
		address.findViewById(R.id.tv_select_address_confirm).performClick();
		// Confirming creates the order on the server before any screen starts, so the test polls
		// until an activity has been started.
		waitFor(() -> shadowOf(address).peekNextStartedActivity() != null);
		Intent toPay = started(address, GanXiPayActivity.class);
		String orderId = toPay.getStringExtra("sId");

		ActivityController<GanXiPayActivity> payScreen = Robolectric.buildActivity(GanXiPayActivity.class, toPay).setup();
		GanXiPayActivity pay = payScreen.get();
		waitFor(() -> text(pay, R.id.tv_gxpay_price).equals("应付金额：￥55.00"));
		// The points given equal the 55 price before any coupon is applied.
		assertEquals("赠送积分：55", text(pay, R.id.tv_gxpay_zsjf));
		pay.findViewById(R.id.rl_gxpay_2).performClick();
		SelectCouponActivity select = Robolectric.buildActivity(SelectCouponActivity.class, started(pay, SelectCouponActivity.class)).setup().get();
		ListView coupons = select.findViewById(R.id.lv_coupon_list);
		// The adapter stays null until the coupons load, and the only coupon offered is the
		// platform one sent at the start.
		waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 1);
		coupons.performItemClick(null, 0, 0);
		select.findViewById(R.id.tv_coupon_confirm).performClick();
		// The pay screen is taken through stop and restart, as when returning from the coupon
		// picker. The price then drops from 55 to 45: 55 is over the coupon's 50, so its 10 comes
		// off.
		payScreen.pause().stop().restart().start().resume();
		waitFor(() -> text(pay, R.id.tv_gxpay_price).equals("应付金额：￥45.00"));
		pay.findViewById(R.id.rl_gxpay_alipay).performClick();
		pay.findViewById(R.id.btn_gxpay_bug).performClick();
		waitForToast("取消支付");

		JSONObject order = call("clean.get.order.detail", "sId", orderId).getJSONObject("data");
		// The cancelled order stays in state 0 with the added address's receiver and one detail
		// line per type, so shirts and jacket make 2.
		assertEquals("0", order.getJSONObject("order").getString("iOrderState"));
		assertEquals("张三", order.getJSONObject("order").getString("sReceiverName"));
		assertEquals(2, order.getJSONArray("orderDetail").length());
		// The unpaid order shows up in none of the first three state lists.
		for (int tab = 0; tab < 3; tab++) {
			assertEquals(0, call("clean.orderlist.by.state", "loginmemberId", memberId, "iState", tab).getJSONObject("data").getInt("total"));
		}
		JSONObject result = call("clean.get.payresult", "loginmemberId", memberId, "sId", orderId);
		// The server reports no successful payment for the order.
		assertFalse(result.getBoolean("success"));

		// a second order, two shirts under the coupon's 50: its own pay screen at its own price, with no coupon
		GanXiListActivity again = openServiceTab();
		addPiece(again, 0);
		addPiece(again, 0);
		again.findViewById(R.id.btn_gxfw_xzdp).performClick();
		// The address intent is built directly from the extras the service screen put on its
		// shop-list intent, plus the store and type 1.
		Intent toAddressAgain = new Intent(again, SelectAddressActivity.class)
				.putExtras(started(again, ShopListActivity.class).getExtras()).putExtra("sStoreId", storeId).putExtra("type", 1);
		SelectAddressActivity addressAgain = Robolectric.buildActivity(SelectAddressActivity.class, toAddressAgain).setup().get();
		waitFor(() -> ((ListView) addressAgain.findViewById(R.id.nslv_address_list)).getAdapter().getCount() == 1);
		addressAgain.findViewById(R.id.tv_select_address_confirm).performClick();
		waitFor(() -> shadowOf(addressAgain).peekNextStartedActivity() != null);
		GanXiPayActivity payAgain = Robolectric.buildActivity(GanXiPayActivity.class, started(addressAgain, GanXiPayActivity.class)).setup().get();
		// Two shirts make 12.5 × 2 = 25.00, which is under the coupon's 50, so the full price is
		// shown.
		waitFor(() -> text(payAgain, R.id.tv_gxpay_price).equals("应付金额：￥25.00"));
	}

	@Test
	public void orderCoveredByCouponsNeedsNoPaymentAndShowsItsResult() throws Exception {
		logIn(COUPON_MEMBER, COUPON_MEMBER_PHONE);
		addAddress(COUPON_MEMBER);
		// The coupon count is read first so the later checks are relative and hold whatever count
		// the member starts with.
		JSONObject before = call("clean.home", "loginmemberId", COUPON_MEMBER).getJSONObject("data");
		int coupons = before.getInt("iCleanCouponCount");

		GanXiListActivity service = openServiceTab();
		// The service screen shows the same remaining-coupon count the server reports.
		waitFor(() -> text(service, R.id.tv_gxfw_yhqnum).contains("剩余干洗券 " + coupons + " 张"));
		assertTrue(text(service, R.id.tv_gxfw_stuta).startsWith("您目前是黄金会员"));
		// The order has three pieces: one of type 1 and two of type 3.
		addPiece(service, 1);
		addPiece(service, 3);
		addPiece(service, 3);
		service.findViewById(R.id.btn_gxfw_xzdp).performClick();
		Intent toShops = started(service, ShopListActivity.class);

		// the address screen as the shop list starts it for the store d2
		Intent toAddress = new Intent(service, SelectAddressActivity.class).putExtras(toShops.getExtras())
				.putExtra("sStoreId", "d2").putExtra("type", 1);
		SelectAddressActivity address = Robolectric.buildActivity(SelectAddressActivity.class, toAddress).setup().get();
		waitFor(() -> ((ListView) address.findViewById(R.id.nslv_address_list)).getAdapter().getCount() > 0);
		address.findViewById(R.id.tv_select_address_confirm).performClick();
		waitFor(() -> shadowOf(address).peekNextStartedActivity() != null);
		// With every piece covered, confirming the address goes straight to the result screen
		// instead of the pay screen, and the order id travels in sId.
		Intent toResult = started(address, PaySuccessActivity.class);
		String orderId = toResult.getStringExtra("sId");

		PaySuccessActivity result = Robolectric.buildActivity(PaySuccessActivity.class, toResult).setup().get();
		JSONObject order = call("clean.get.order.detail", "sId", orderId).getJSONObject("data").getJSONObject("order");
		// The result screen's order-number field is polled until it matches the server's sOrderNO.
		waitFor(() -> text(result, R.id.tv_pay_order_price).equals("订单号：" + order.optString("sOrderNO")));
		assertEquals("支付金额：￥0.00", text(result, R.id.tv_pay_order_zsjf));
		// Either state 1 or 2 is accepted, unlike the 0 of the unpaid order in the first test.
		assertTrue(order.getString("iOrderState").matches("[12]"));
		assertTrue(order.getString("sReceiverAddress").endsWith("建设路1号"));
		// three pieces: three coupons used, coupons first
		JSONObject after = call("clean.home", "loginmemberId", COUPON_MEMBER).getJSONObject("data");
		assertEquals(coupons - 3, after.getInt("iCleanCouponCount"));
		// Three coupons covered all three pieces, so the free-piece count iCleanVipCount is
		// unchanged.
		assertEquals(before.getInt("iCleanVipCount"), after.getInt("iCleanVipCount"));

	}

	@Test
	public void couponsAndMembershipBoughtStayUnpaidWhenPaymentIsCancelled() throws Exception {
		String memberId = loginNewMember();
		GanXiListActivity service = openServiceTab();

		// The explanation link opens a web page titled "干洗说明".
		service.findViewById(R.id.tv_gxfw_sm).performClick();
		Intent toIntro = shadowOf(service).getNextStartedActivity();
		WebViewActivity intro = Robolectric.buildActivity(WebViewActivity.class, toIntro).setup().get();
		assertEquals("干洗说明", text(intro, R.id.tv_title_bar_title));
		// The content is loaded through loadDataWithBaseURL once it arrives, so the shadow's last
		// call is polled before its data is read.
		waitFor(() -> shadowOf((android.webkit.WebView) intro.findViewById(R.id.wv_webview)).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf((android.webkit.WebView) intro.findViewById(R.id.wv_webview)).getLastLoadDataWithBaseURL().data.contains("干洗服务说明"));

		service.findViewById(R.id.iv_gxfw_gg).performClick();
		BuyGanXiQuanActivity coupons = Robolectric.buildActivity(BuyGanXiQuanActivity.class, shadowOf(service).getNextStartedActivity()).setup().get();
		waitFor(() -> text(coupons, R.id.tv_gmgxq_price).equals("¥20.00/张"));
		// With a quantity of zero, buying is refused on the screen with a toast.
		coupons.findViewById(R.id.btn_gmgxq_bug).performClick();
		assertEquals("购买数量必须大于0", ShadowToast.getTextOfLatestToast());
		coupons.findViewById(R.id.iv_gmgxq_add).performClick();
		coupons.findViewById(R.id.iv_gmgxq_add).performClick();
		// Two taps at 20.00 each give 2 × 20 = 40.00.
		assertEquals("¥40.00", text(coupons, R.id.tv_gmgxq_tprice));
		coupons.findViewById(R.id.rl_gmgxq_alipay).performClick();
		coupons.findViewById(R.id.btn_gmgxq_bug).performClick();
		waitForToast("取消支付");
		// BuyGanXiQuanActivity.sId is a static field that holds the coupon order the screen
		// created, and the server reports that order as unpaid.
		JSONObject couponResult = call("clean.get.paycouponresult", "loginmemberId", memberId, "sId", BuyGanXiQuanActivity.sId);
		assertEquals("订单未支付", couponResult.getString("message"));

		// Clears the coupon purchase's toast so the membership check cannot match it.
		ShadowToast.reset();
		service.findViewById(R.id.rl_gxfw_buy).performClick();
		BuyMemberActivity vip = Robolectric.buildActivity(BuyMemberActivity.class, shadowOf(service).getNextStartedActivity()).setup().get();
		waitFor(() -> text(vip, R.id.tv_bugmember_ptwo).equals("¥199"));
		// Choosing the second membership tier makes the total equal that tier's ¥199.
		vip.findViewById(R.id.rl_gmhy_two).performClick();
		assertEquals("¥199", text(vip, R.id.tv_gmhy_tprice));
		vip.findViewById(R.id.rl_gmhy_alipay).performClick();
		vip.findViewById(R.id.btn_gmhy_bug).performClick();
		waitForToast("取消支付");
		assertEquals("订单未支付", call("clean.get.paybuyvipresult", "loginmemberId", memberId, "sId", BuyMemberActivity.sId).getString("message"));

		// Neither cancelled purchase took effect: the member has no coupons, level 0 and no free
		// pieces.
		JSONObject home = call("clean.home", "loginmemberId", memberId).getJSONObject("data");
		assertEquals(0, home.getInt("iCleanCouponCount"));
		assertEquals(0, home.getInt("iCleanVipLevel"));
		assertEquals(0, home.getInt("iCleanVipCount"));
	}
}
