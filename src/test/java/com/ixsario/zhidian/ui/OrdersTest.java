/*
 * Drives the app's order screens under Robolectric against the local server and checks each result
 * both on screen and through direct server calls. Every test gets a fresh member from setUp, which
 * also clears static state that the submit and pay screens keep between runs. The helpers fall
 * into two groups. order, payWithIntegral, row, state and integral call the server methods without
 * any screen, to set up or check orders. open, myOrders, list, rowView, rowOf and button build
 * activities and find the views a user would tap. Amounts follow the server's rules: 25 points
 * make a yuan, and delivery adds freight and a bag per shop.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.addAddress;
import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.drag;
import static com.ixsario.zhidian.TestSupport.findText;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.openShop;
import static com.ixsario.zhidian.TestSupport.pickFromAlbum;
import static com.ixsario.zhidian.TestSupport.plus;
import static com.ixsario.zhidian.TestSupport.rows;
import static com.ixsario.zhidian.TestSupport.setPayPwd;
import static com.ixsario.zhidian.TestSupport.shopGoodsRow;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.tap;
import static com.ixsario.zhidian.TestSupport.tapTag;
import static com.ixsario.zhidian.TestSupport.text;
import static com.ixsario.zhidian.TestSupport.type;
import static com.ixsario.zhidian.TestSupport.visibleText;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static com.ixsario.zhidian.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.fragment.FragmentMyOrderWaitReceipt;
import com.ixsario.zhidian.utils.MD5Utils;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Submit an order, pay it, my orders by state, evaluate, return.
 * Each test's new member starts with the 2500 integral points given at registration (25 points a yuan).
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Set by setUp for each test; every server call here passes it as loginmemberId.
	 */
	private String memberId;

	@Before
	public void setUp() throws Exception {
		awaitServer();
		memberId = loginNewMember();
		// registration gives the new member 2500 points (the seed's settings.newMemberIntegral)
		assertEquals(2500, integral(), 0.001);
		// These static fields outlive an activity, so values left by an earlier test would
		// otherwise preselect an address, coupon or score payment.
		SubmitOrderActivity.isSelectScorePay = false;
		SubmitOrderActivity.isSelectedCoupon = false;
		SubmitOrderActivity.isSelectedAddress = false;
		SubmitOrderActivity.address = null;
		SubmitOrderActivity.couponLists.clear();
		// Cleared so a pay screen cannot pick up an order number left by an earlier test.
		PayMethodActivity.sOrderNo = null;
		// Makes toast() see only toasts raised by this test.
		ShadowToast.reset();
	}

	// ---- helpers ----

	/** Orders pieces of a standard directly on the server; answers the pay number. */
	private String order(String standardId, int sendType, int pieces) throws Exception {
		// With sCartIds empty, the server takes the buy-now path (sGoodsStandardId plus iBuyNo).
		// For sendType 1 it needs an address, so delivery orders fail unless addAddress ran first.
		JSONObject r = call("order.create", "loginmemberId", memberId, "sCartIds", "", "sGoodsStandardId", standardId,
				"iBuyNo", String.valueOf(pieces), "sCouponIds", "", "iSendType", sendType, "sAddressId", defaultAddressId(), "sBookRemark",
				"", "iIntegral", 0);
		assertTrue(r.toString(), r.getBoolean("success"));
		// For a single-shop order the pay number equals the order's own sOrderNo, so state() and
		// row() can look it up by this value.
		return r.getJSONObject("data").getString("sOrderNo");
	}

	private String defaultAddressId() throws Exception {
		Object a = call("member.address.get.default", "loginmemberId", memberId).getJSONObject("data").get("address");
		// The server answers JSON null when there is no default address; that becomes "", which is
		// fine for in-shop orders.
		return a instanceof JSONObject ? ((JSONObject) a).getString("sId") : "";
	}

	private void payWithIntegral(String no) throws Exception {
		// Type 3 is integral. It costs the whole order price at 25 points a yuan, and it only
		// succeeds after setPayPwd has set 123456.
		JSONObject r = call("order.pay", "loginmemberId", memberId, "sOrderNo", no, "iPayType", 3, "sPayPwd",
				MD5Utils.MD5("123456"));
		assertTrue(r.toString(), r.getBoolean("success"));
	}

	/** The member's order of that number as the order list answers it. */
	private JSONObject row(String no) throws Exception {
		// iState -1 with an empty sSendType lists every order of the member, whatever its state or
		// delivery type.
		JSONArray all = call("member.orderlist.by.state", "loginmemberId", memberId, "iState", -1, "sSendType", "")
				.getJSONObject("data").getJSONArray("data");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("sOrderNo").equals(no)) {
				return all.getJSONObject(i);
			}
		}
		// Absent orders give null, so state() on an unknown number throws a NullPointerException
		// rather than failing an assertion.
		return null;
	}

	private int state(String no) throws Exception {
		return row(no).getInt("iOrderState");
	}

	private double integral() throws Exception {
		// The server advances delivered orders whenever orders are read, but this reads only the
		// member's balance.
		return call("member.integral.get", "loginmemberId", memberId).getJSONObject("data").getDouble("CanUseIntegral");
	}

	/** What goods detail's 立即购买 starts. */
	private static Intent buyNow(String standardId, int sendType, int pieces) {
		// The count goes in as a string extra, which is how the goods screen passes it.
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SubmitOrderActivity.class)
				.putExtra("flag", "goods").putExtra("sGoodsStandardId", standardId).putExtra("iSendType", sendType)
				.putExtra("goodsCount", String.valueOf(pieces));
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() runs create, start and resume (plus postCreate and visible), so the screen's
		// first loads have been requested.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The order screen with the tab of that type, its list loaded. */
	private static MyOrderActivity myOrders(int type) {
		MyOrderActivity a = open(MyOrderActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("type", type));
		// The list view exists only after the tab's fragment is attached; callers still wait for
		// rows separately.
		waitFor(() -> a.findViewById(R.id.ptrlv_my_order) != null);
		return a;
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.ptrlv_my_order)).getRefreshableView();
	}

	/** Row i of the list as its adapter draws it (the real row view with its listeners). */
	private static View rowView(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		// Adapter positions count header views first, so data row i sits at i plus the header
		// count.
		int pos = i + list.getHeaderViewsCount();
		// Asking for a fresh view with no convertView gives a row with its listeners bound, even
		// when the row is scrolled off screen.
		return adapter.getView(pos, null, list);
	}

	/** The row of the list that shows that order number. */
	private static View rowOf(ListView list, String no) {
		for (int i = 0; i < rows(list); i++) {
			View row = rowView(list, i);
			// Rows show the number behind this exact prefix, which tells the row apart from other
			// text that merely contains the digits.
			if (findText(row, "订单号：" + no) != null) {
				return row;
			}
		}
		throw new AssertionError("no row for " + no);
	}

	/** The button of that label that the row shows to the user. */
	private static TextView button(View row, String label) {
		TextView b = findText(row, label);
		assertNotNull("no " + label + " shown", b);
		return b;
	}

	private static void confirmDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Presses the yes button of the newest dialog; it assumes that dialog is the app's confirm
		// dialog.
		d.findViewById(R.id.tv_pay_yes).performClick();
	}

	// ---- submit ----

	/** Buy now with delivery: default address, freight and bag, a coupon, integral; the order goes to payment. */
	@Test
	public void submitOrderWithAddressCouponBagAndIntegral() throws Exception {
		addAddress(memberId);
		// Hands the member the coupon that the tip on 194 counts.
		call("home.send.couponsdata", "sMemberId", memberId); // 10 off from 50, the platform's
		ActivityController<SubmitOrderActivity> c = Robolectric.buildActivity(SubmitOrderActivity.class, buyNow("g2-1", 1, 1)).setup();
		SubmitOrderActivity submit = c.get();
		// 69 rice + 5 freight + 0.40 bag
		waitFor(() -> "¥74.40".equals(text(submit, R.id.tv_price)));
		assertTrue(text(submit, R.id.tv_person_address).contains("建设路1号"));
		assertEquals("1张可用券", text(submit, R.id.tv_coupon_select));
		assertTrue(text(submit, R.id.tv_hbd_str).contains("x1"));
		waitFor(() -> text(submit, R.id.tv_score_pay_tip).contains("2500"));

		submit.findViewById(R.id.rl_order_select_coupon).performClick();
		// The coupon screen is opened by hand from the intent that submit started, because
		// Robolectric does not launch it.
		SelectCouponActivity select = open(SelectCouponActivity.class, started(submit, SelectCouponActivity.class));
		ListView coupons = select.findViewById(R.id.lv_coupon_list);
		waitFor(() -> coupons.getAdapter().getCount() == 1);
		coupons.performItemClick(null, 0, 0);
		select.findViewById(R.id.tv_coupon_confirm).performClick();
		assertTrue(select.isFinishing());
		// Pausing and resuming makes submit reread the static selected-coupon state; the 10 off
		// brings 74.40 down to 64.40.
		c.pause().resume();
		assertEquals("¥64.40", text(submit, R.id.tv_price));

		type(submit, R.id.edit_score_count, "250"); // 10 yuan
		submit.findViewById(R.id.tv_score_pay).performClick();
		// 250 points divided by 25 gives 10 yuan, so 64.40 falls to 54.40.
		assertEquals("¥54.40", text(submit, R.id.tv_price));

		submit.findViewById(R.id.tv_submit_order).performClick();
		waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
		String no = started(submit, PayMethodActivity.class).getStringExtra("sOrderNo");
		JSONObject o = row(no);
		assertEquals(0, o.getInt("iOrderState"));
		// The order price keeps the coupon discount but not the integral, which only splits the
		// payment. 64.40 minus 10 leaves the cash part of 54.4.
		assertEquals("64.40", o.getString("dOrderPrice"));
		assertEquals(54.4, o.getDouble("dCashPayPrice"), 0.001);
		JSONObject used = call("member.coupons.get.list", "loginmemberId", memberId, "Type", 2).getJSONObject("data");
		// Type 2 lists used coupons, so submitting marked the one coupon as used.
		assertEquals(1, used.getInt("total"));
	}

	/** A cart order of two shops becomes two orders paid together; the cart rows go. */
	@Test
	public void cartOrderSplitsByShop() throws Exception {
		// Two cart rows whose goods belong to different shops; iSendType 0 means in-shop, so no
		// freight or bag is added.
		String a = call("cart.add", "loginmemberId", memberId, "sGoodsId", "g4", "sGoodsStandard", "g4-1", "iSendType", 0, "iBuyNo", 1)
				.getJSONObject("data").getString("CartId");
		String b = call("cart.add", "loginmemberId", memberId, "sGoodsId", "g6", "sGoodsStandard", "g6-1", "iSendType", 0, "iBuyNo", 2)
				.getJSONObject("data").getString("CartId");
		Intent settle = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SubmitOrderActivity.class)
				.putExtra("flag", "ShoppingCart").putExtra("ids", a + "," + b).putExtra("iSendType", 0);
		SubmitOrderActivity submit = open(SubmitOrderActivity.class, settle);
		waitFor(() -> "¥52.60".equals(text(submit, R.id.tv_price)));
		submit.findViewById(R.id.tv_submit_order).performClick();
		waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
		String no = started(submit, PayMethodActivity.class).getStringExtra("sOrderNo");
		// The pay number maps to both shop orders; dPayPrice is their summed cash part, and the
		// submit screen showed the same total.
		JSONObject info = call("order.get.payinfo", "loginmemberId", memberId, "sOrderNo", no).getJSONObject("data");
		assertEquals(2, info.getString("sOrderNos").split(",").length);
		assertEquals(52.6, info.getDouble("dPayPrice"), 0.001);
		// Creating the orders removes the cart rows that were named by CartId.
		assertEquals(0, call("cart.get.count", "loginmemberId", memberId).getJSONObject("data").getInt("iCount"));
	}

	/** Goods of mixed delivery picked in a shop: choosing in-shop consumption orders those of them that allow it. */
	@Test
	public void shopPickChoosesSendType() throws Exception {
		// two chargers without their cable (in shop or delivered) and a kettle (delivered only)
		ShopActivity shop = openShop("s3");
		ViewGroup rows = shop.findViewById(R.id.ll_fragment_shop_goods);
		plus(shopGoodsRow(rows, "20W快充充电器")).performClick();
		Dialog standards = ShadowDialog.getLatestDialog();
		// The charger first opens its standard dialog; choosing the cable-less standard adds it,
		// and the second plus adds another of that same standard.
		tapTag(standards.findViewById(R.id.tlv_the), "不含数据线");
		standards.findViewById(R.id.btn_guige_po).performClick();
		rows = shop.findViewById(R.id.ll_fragment_shop_goods);
		plus(shopGoodsRow(rows, "20W快充充电器")).performClick();
		plus(shopGoodsRow(rows, "家用电热水壶")).performClick();
		// The kettle's plus also opens a standard dialog, confirmed with its default choice.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_guige_po).performClick();
		shop.findViewById(R.id.btn_shop_goods_action).performClick();
		SelectSendTypeActivity send = open(SelectSendTypeActivity.class, started(shop, SelectSendTypeActivity.class));

		send.findViewById(R.id.btn_select_send_action).performClick();
		// Confirming before choosing a consumption way is refused with a toast, and no screen
		// starts.
		assertEquals("请选择消费方式", toast());
		send.findViewById(R.id.ll_select_send_ddxf).performClick();
		// Only the two chargers allow in-shop consumption, so the kettle drops out of the count.
		assertEquals("共2件", text(send, R.id.tv_select_send_num));
		send.findViewById(R.id.btn_select_send_action).performClick();
		Intent toSubmit = started(send, SubmitOrderActivity.class);
		// Both chargers are one standard, so a single standard id goes on with them.
		assertEquals("g7-2", toSubmit.getStringExtra("sGoodsStandardId"));
		SubmitOrderActivity submit = open(SubmitOrderActivity.class, toSubmit);
		waitFor(() -> "¥90.00".equals(text(submit, R.id.tv_price)));
		assertEquals("到店消费", text(submit, R.id.tv_order_type));
	}

	/** Without an address a delivery can't be submitted. */
	@Test
	public void deliveryWithoutAddressIsRefused() throws Exception {
		SubmitOrderActivity submit = open(SubmitOrderActivity.class, buyNow("g2-1", 1, 1));
		// Waiting on the goods price means the order information has loaded before submit is
		// pressed.
		waitFor(() -> text(submit, R.id.tv_goods_price).equals("¥69.00"));
		assertEquals(View.VISIBLE, submit.findViewById(R.id.tv_add_address).getVisibility());
		submit.findViewById(R.id.tv_submit_order).performClick();
		assertEquals("请选择收货地址！", toast());
		// getNextStartedActivity also consumes the intent, which is harmless because the test ends
		// here.
		assertNull(shadowOf(submit).getNextStartedActivity());

		// A total of 0 shows that the refusal happened in the app, before any order was created.
		assertTrue(call("member.orderlist.by.state", "loginmemberId", memberId, "iState", -1, "sSendType", "")
				.getJSONObject("data").getInt("total") == 0);
	}

	// ---- pay ----

	/** Pays with integral and the pay password: a wrong password is refused, the right one pays. */
	@Test
	public void payWithIntegralAndPayPassword() throws Exception {
		addAddress(memberId);
		setPayPwd(memberId);
		String no = order("g4-1", 1, 1); // 12.80 + 5 + 0.40 = 18.20, 455 points
		PayMethodActivity pay = open(PayMethodActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PayMethodActivity.class).putExtra("sOrderNo", no));
		waitFor(() -> "¥18.20".equals(text(pay, R.id.tv_pay_price)));
		// The pay screen shows the member's 2500 points with two decimals.
		assertEquals("2500.00", text(pay, R.id.tv_have_point));
		pay.findViewById(R.id.rl_point_pay).performClick();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.edit_pay_password).getVisibility());

		type(pay, R.id.edit_pay_password, "654321");
		pay.findViewById(R.id.tv_pay_confirm).performClick();
		waitForToast("支付密码错误");
		// A wrong password leaves the order unpaid at 0.
		assertEquals(0, state(no));

		type(pay, R.id.edit_pay_password, "123456");
		pay.findViewById(R.id.tv_pay_confirm).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent done = started(pay, PaySuccessActivity.class);
		// A delivered order paid with integral waits at 1, 待商家接单; the clock has not moved it yet.
		assertEquals(1, state(no));
		// Paying cost the whole 18.20 at 25 points a yuan.
		assertEquals(2500 - 455, integral(), 0.001);

		PaySuccessActivity success = open(PaySuccessActivity.class, done);
		waitFor(() -> no.equals(text(success, R.id.tv_pay_order_num)));
		assertEquals("¥18.20", text(success, R.id.tv_pay_price));
		success.findViewById(R.id.tv_look_order).performClick();
		// Type 3 is the tab this result page opens after a delivered order, and it is the same tab
		// myOrders(3) shows below.
		assertEquals(3, started(success, MyOrderActivity.class).getIntExtra("type", -1));
	}

	/** Alipay's and WeChat's stand-ins answer cancelled: the order stays unpaid. */
	@Test
	public void thirdPartyPaymentsLeaveOrderUnpaid() throws Exception {
		// The preference is set to 3 beforehand so that the assertion on 333 shows the Alipay
		// attempt reset it to 0.
		Utils.putIntegerSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication(), "ZHIDIAN2_PAY_TYPE", 3);
		// An in-shop order costs just the goods, 12.80, with no freight or bag.
		String no = order("g4-1", 0, 1);
		PayMethodActivity pay = open(PayMethodActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PayMethodActivity.class).putExtra("sOrderNo", no));
		waitFor(() -> "¥12.80".equals(text(pay, R.id.tv_pay_price)));
		pay.findViewById(R.id.rl_alipay).performClick();
		pay.findViewById(R.id.tv_pay_confirm).performClick();
		waitForToast("取消支付");
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertEquals(0, state(no));
		assertEquals(0, Utils.getIntegerSharedPreferences(pay, "ZHIDIAN2_PAY_TYPE"));

		// WeChat answers cancelled through the app's pay entry screen
		ShadowToast.reset();
		pay.findViewById(R.id.rl_wechat_pay).performClick();
		pay.findViewById(R.id.tv_pay_confirm).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		com.ixsario.zhidian.wxapi.WXPayEntryActivity wx = open(com.ixsario.zhidian.wxapi.WXPayEntryActivity.class,
				started(pay, com.ixsario.zhidian.wxapi.WXPayEntryActivity.class));
		assertEquals("取消支付", toast());
		assertTrue(wx.isFinishing());
		assertEquals(0, state(no));
	}

	/** An order the integral covers goes to the integral pay screen; its result page shows that order. */
	@Test
	public void orderCoveredByIntegralPaysOnTheIntegralScreen() throws Exception {
		setPayPwd(memberId);
		// A stale static number; the result page must show the new order's number, not this one.
		PayMethodActivity.sOrderNo = "an-earlier-order";
		// 320 points make 12.80 yuan, exactly the in-shop price, so nothing is left to pay in
		// cash.
		JSONObject r = call("order.create", "loginmemberId", memberId, "sCartIds", "", "sGoodsStandardId", "g4-1",
				"iBuyNo", "1", "sCouponIds", "", "iSendType", 0, "sAddressId", "", "sBookRemark", "", "iIntegral", 320);
		assertFalse(r.getJSONObject("data").getBoolean("bIsNeedPay"));
		String no = r.getJSONObject("data").getString("sOrderNo");
		IntegralPayMethodActivity pay = open(IntegralPayMethodActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), IntegralPayMethodActivity.class).putExtra("sOrderNo", no));
		waitFor(() -> "¥12.80".equals(text(pay, R.id.tv_pay_point_price)));
		// The integral part shows as the point price, and the cash part is zero.
		assertEquals("¥0.00", text(pay, R.id.tv_pay_price));
		type(pay, R.id.edit_pay_password, "123456");
		pay.findViewById(R.id.tv_pay_confirm).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		PaySuccessActivity success = open(PaySuccessActivity.class, started(pay, PaySuccessActivity.class));
		waitFor(() -> no.equals(text(success, R.id.tv_pay_order_num)));
		// A paid in-shop order goes straight to 2 and stays there until it is cancelled.
		assertEquals(2, state(no));
		// Only paying takes points; creating the order with iIntegral reserved none.
		assertEquals(2500 - 320, integral(), 0.001);
	}

	// ---- my orders ----

	/** Wait-pay list and cancel, wait-send list, the detail's progress, wait-receipt and confirm receipt. */
	@Test
	public void myOrdersByStateCancelDetailAndReceipt() throws Exception {
		addAddress(memberId);
		setPayPwd(memberId);
		// Neither order is paid yet, so both start in the wait-pay list.
		String unpaid = order("g6-1", 1, 1);
		String paid = order("g4-1", 1, 1);

		// a tab tapped before the screen has heard of the member's orders waits for them
		ActivityController<MyOrderActivity> early = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).create();
		early.get().findViewById(R.id.rl_my_order_wait_pay).performClick();
		early.start().resume();
		waitFor(() -> early.get().findViewById(R.id.ptrlv_my_order) != null);

		MyOrderActivity waitPay = myOrders(1);
		ListView payList = list(waitPay);
		waitFor(() -> rows(payList) == 2);
		button(rowOf(payList, unpaid), "取消订单").performClick();
		waitForToast("订单已取消");
		// 12 means an unpaid order was closed; no integral moves, because none was paid.
		assertEquals(12, state(unpaid));
		waitFor(() -> rows(payList) == 1);
		// The paid order's price is 12.80 goods plus 5 freight plus 0.40 bag, as on 293.
		assertEquals("¥18.20", text(rowOf(payList, paid), R.id.tv_my_order_wait_pay_finaly_pay_num));
		button(rowOf(payList, paid), "去付款").performClick();
		PayMethodActivity pay = open(PayMethodActivity.class, started(waitPay, PayMethodActivity.class));
		waitFor(() -> "¥18.20".equals(text(pay, R.id.tv_pay_price)));
		pay.findViewById(R.id.rl_point_pay).performClick();
		type(pay, R.id.edit_pay_password, "123456");
		pay.findViewById(R.id.tv_pay_confirm).performClick();
		// Waiting on the server instead of the screen, because this pay screen is never checked
		// again.
		waitFor(() -> state(paid) != 0);

		MyOrderActivity waitSend = myOrders(3);
		ListView sendList = list(waitSend);
		waitFor(() -> rows(sendList) == 1);
		assertTrue(visibleText(waitSend).contains("订单号：" + paid));
		// A paid order waiting for the shop can still be cancelled, so the row offers the button.
		assertNotNull(button(rowOf(sendList, paid), "取消订单"));
		rowView(sendList, 0).performClick();
		OrderDetailActivity detail = open(OrderDetailActivity.class, started(waitSend, OrderDetailActivity.class));
		waitFor(() -> "待商家接单".equals(text(detail, R.id.tv_order_detail_order_state)));
		assertEquals("张三", text(detail, R.id.tv_order_detail_name));
		assertEquals("积分支付", text(detail, R.id.tv_order_detail_pay_content));
		ListView process = detail.findViewById(R.id.lv_order_state_process);
		// The process has two entries: 0 on creation and 1 on payment. The clock has not yet added
		// 2.
		assertEquals(2, process.getAdapter().getCount());

		// the shop's clock sends it out: it waits for receipt
		waitFor(() -> state(paid) == 2);
		// the all tab: one bar a row, the closed order's and the delivery's waiting for dispatch
		MyOrderActivity all = myOrders(0);
		ListView allList = list(all);
		// The closed order (12) and the paid one both appear under all.
		waitFor(() -> rows(allList) == 2);
		int[] bars = { R.id.rl_fragment_my_order_wait_pay_button, R.id.rl_fragment_my_order_wait_consume_button,
				R.id.rl_fragment_my_order_wait_send_button, R.id.rl_fragment_my_order_wait_receipt_button,
				R.id.rl_fragment_my_order_complete_button, R.id.rl_fragment_my_order_other_state_button };
		for (String no : new String[] { unpaid, paid }) {
			View row = rowOf(allList, no);
			int shown = 0;
			for (int bar : bars) {
				shown += row.findViewById(bar).getVisibility() == View.VISIBLE ? 1 : 0;
			}
			// The order number is the assertion message, so a failure names the row that showed no
			// bar, or several.
			assertEquals(no, 1, shown);
		}
		assertNotNull(button(rowOf(allList, paid), "待派单"));
		MyOrderActivity waitReceipt = myOrders(4);
		ListView receiptList = list(waitReceipt);
		waitFor(() -> rows(receiptList) == 1);
		assertTrue(visibleText(waitReceipt).contains("待派单"));
		// the row hides its confirm button; the fragment's callback is what it would call
		FragmentMyOrderWaitReceipt fragment = (FragmentMyOrderWaitReceipt) waitReceipt.getFragmentManager()
				.findFragmentById(R.id.fl_my_order_content);
		// Calls the fragment's receipt method with row 0, the only row of the list, as the button
		// would.
		fragment.ConfirmReceipt(0);
		waitForToast("确认收货成功");
		// Confirming receipt moves the order from 2 straight to 7, ahead of the clock's automatic
		// receipt.
		assertEquals(7, state(paid));
	}

	/** Pulling up the all tab adds the next twenty orders under the first. */
	@Test
	public void myOrdersPullUpAddsTheNextPage() throws Exception {
		for (int i = 0; i < 21; i++) {
			// In-shop orders need no address, so 21 of them can be made without setup.
			order("g1-1", 0, 1);
		}
		PullToRefreshListView ptr = myOrders(0).findViewById(R.id.ptrlv_my_order);
		// The first page holds twenty rows, so the 21st is left for a pull-up.
		waitFor(() -> rows(ptr) == 20);
		// the rows are taller than the list: the first drags scroll to the end, the next pulls
		for (int i = 0; i < 30 && rows(ptr) == 20; i++) {
			drag(ptr, 0.8f, 0.1f);
			waitFor(() -> !ptr.isRefreshing());
		}
		assertEquals(21, rows(ptr));
	}

	/** A full-reduction goods bought twice costs twice its price on the order's row. */
	@Test
	public void fullReductionRowShowsThePriceOfAllItsPieces() throws Exception {
		SubmitOrderActivity submit = open(SubmitOrderActivity.class, buyNow("g3-1", 0, 2));
		ListView goods = submit.findViewById(R.id.nslv_order_goods);
		waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 1);
		// The row's price is the line total for both pieces, not the price of a single piece.
		assertEquals("¥71.60", text(goods.getAdapter().getView(0, null, goods), R.id.tv_order_goods_price));
	}

	/** A paid order is paid back as integral when cancelled. */
	@Test
	public void cancellingAPaidOrderPaysTheIntegralBack() throws Exception {
		setPayPwd(memberId);
		String inShop = order("g4-1", 0, 1);
		payWithIntegral(inShop);
		// 12.80 at 25 points a yuan is 320 points.
		assertEquals(2500 - 320, integral(), 0.001);
		MyOrderActivity waitConsume = myOrders(2);
		ListView consumeList = list(waitConsume);
		waitFor(() -> rows(consumeList) == 1);
		// Row 0 is built fresh by the adapter, so its cancel button has its listener even if it is
		// off screen.
		rowView(consumeList, 0).findViewById(R.id.tv_my_order_wait_consume_cancel).performClick();
		confirmDialog();
		waitForToast("订单已取消，已退款到积分账户");
		// 11 marks a paid order that was cancelled; the server pays back the order's iIntegral,
		// restoring the full 2500.
		assertEquals(11, state(inShop));
		assertEquals(2500, integral(), 0.001);
	}

	// ---- evaluate ----

	/** From the completed tab: evaluate the goods with a picture; the comment shows under the goods. */
	@Test
	public void evaluateOrderWithPicture() throws Exception {
		String no = receivedOrder("g4-1");
		EvaluateActivity evaluate = fromCompletedOrder("评价", EvaluateActivity.class);
		ListView goods = evaluate.findViewById(R.id.lv_evaluation);
		waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 1);

		evaluate.findViewById(R.id.tv_evaluation_submit).performClick();
		// Submitting with no goods checked is refused before anything is sent.
		assertEquals("请选择商品", toast());

		// The checkbox and grid are taken from the laid-out child, not from a fresh adapter view,
		// so clicks reach the views on screen.
		waitFor(() -> goods.getChildCount() == 1);
		goods.getChildAt(0).findViewById(R.id.cb_evaluate_select).performClick();
		GridView pics = goods.getChildAt(0).findViewById(R.id.nsgv_evaluate_pic);
		pics.performItemClick(null, 0, 0);
		pickFromAlbum(evaluate);
		// Clears the toasts of the picture step so that the later wait can only match the
		// evaluation toast.
		ShadowToast.reset();
		// A second grid cell means the picked picture was added.
		waitFor(() -> pics.getAdapter().getCount() == 2);

		EditText content = goods.getChildAt(0).findViewById(R.id.edt_evaluation_content);
		// Tapping and focusing the field before setText is needed for the row to keep the typed
		// content.
		tap(content);
		content.requestFocus();
		content.setText("很新鲜，送得也快");
		evaluate.findViewById(R.id.tv_evaluation_submit).performClick();
		waitForToast("评价成功");
		assertTrue(evaluate.isFinishing());

		assertEquals(8, state(no));
		// Comments are allowed only at state 7, so the order at 8 refuses another.
		assertFalse(row(no).getBoolean("bIsCanComment"));
		JSONObject c = call("goods.comment.list", "sGoodsID", "g4", "param", new JSONObject().put("rows", 20).put("page", 1))
				.getJSONObject("data").getJSONArray("data").getJSONObject(0);
		assertEquals("很新鲜，送得也快", c.getString("sContent"));
		// The path shows the picture was uploaded to the server before the comment was sent.
		assertTrue(c.getString("sCommentImg"), c.getString("sCommentImg").contains("/api/upload/"));
	}

	/** A delivered order received through the server (paid, sent out by the shop's clock, confirmed). */
	private String receivedOrder(String standardId) throws Exception {
		addAddress(memberId);
		setPayPwd(memberId);
		// Two pieces delivered; the return test below relies on that count.
		String no = order(standardId, 1, 2);
		payWithIntegral(no);
		// Needs one orderStepSeconds after payment for the clock to send the order out.
		waitFor(() -> state(no) == 2);
		// Confirming receipt straight away makes the order 7 now instead of a step later.
		assertTrue(call("member.order.receive", "sId", row(no).getString("sId")).getBoolean("success"));
		return no;
	}

	/** The screen that the button of the one order in the completed tab opens. */
	private static <T extends Activity> T fromCompletedOrder(String label, Class<T> screen) {
		// Type 5 is the completed tab, which lists orders at 7 and 8.
		MyOrderActivity done = myOrders(5);
		ListView doneList = list(done);
		waitFor(() -> rows(doneList) == 1);
		button(rowView(doneList, 0), label).performClick();
		return open(screen, started(done, screen));
	}

	// ---- return ----

	/** From the completed tab: apply to return goods, then see the application in the return records. */
	@Test
	public void applyReturnAndSeeRecords() throws Exception {
		String no = receivedOrder("g4-1");
		ApplyReturnActivity apply = fromCompletedOrder("申请退货", ApplyReturnActivity.class);
		ListView goods = apply.findViewById(R.id.nslv_apply_return);
		waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 1);

		View item = goods.getAdapter().getView(0, null, goods);
		item.findViewById(R.id.cb_apply_return_select).performClick();
		// Without a coupon a line's paid amount is its whole total, so both pieces count.
		assertEquals("¥25.60", text(apply, R.id.tv_return_price)); // 2 pieces at 12.80
		// an emptied count counts down and up from the goods' own count
		((EditText) item.findViewById(R.id.edit_goods_count)).setText("");
		item.findViewById(R.id.tv_goods_jian).performClick();
		assertEquals("¥12.80", text(apply, R.id.tv_return_price));
		item.findViewById(R.id.tv_goods_jia).performClick();
		assertEquals("¥25.60", text(apply, R.id.tv_return_price));
		apply.findViewById(R.id.tv_confirm_apply).performClick();
		// The reason is checked in the app before the confirm dialog appears.
		assertEquals("请输入退货原因", toast());
		type(apply, R.id.edt_apply_return, "包装破损");
		apply.findViewById(R.id.tv_confirm_apply).performClick();
		confirmDialog();
		waitForToast("申请已提交");
		assertTrue(apply.isFinishing());
		// The server lets an order take just one return application, so the refund flag goes
		// false.
		assertFalse(row(no).getBoolean("bIsCanRefund"));

		ReturnRecordActivity records = open(ReturnRecordActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReturnRecordActivity.class));
		waitFor(() -> visibleText(records).contains(no));
		assertTrue(visibleText(records).contains("有机小番茄"));
		assertTrue(visibleText(records).contains("待审核"));
		JSONObject rf = call("member.refundlist", "loginmemberId", memberId, "param", new JSONObject().put("rows", 10).put("page", 1))
				.getJSONObject("data").getJSONArray("refund").getJSONObject(0);
		// The money is what the two pieces paid: 12.80 each with no coupon to share out.
		assertEquals("25.60", rf.getString("dRefundMoney"));
	}
}
