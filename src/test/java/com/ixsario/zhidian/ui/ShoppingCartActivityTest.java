/*
 * Exercises the shopping cart screen against the server, which computes row prices and stock.
 * Items are added with direct server calls, and the cart is opened as the main screen's third tab,
 * so the main screen's badge exists for it to update. The tests select rows, change quantities and
 * delete. Each on-screen count, total and badge is checked against hand-computed prices and the
 * server's stored rows. Settling passes the chosen cart ids and the send type to the order screen.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.rows;
import static com.ixsario.zhidian.TestSupport.shownRow;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.tabIntent;
import static com.ixsario.zhidian.TestSupport.tap;
import static com.ixsario.zhidian.TestSupport.text;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static com.ixsario.zhidian.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.widget.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The shopping cart: list, change quantity, delete, select, settle. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		awaitServer();
	}

	/** The main screen (whose cart badge the cart updates) and its cart tab, for a member. */
	private static ActivityController<ShoppingCartActivity> openCart() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The cart is built with the intent the tab host holds for TAB03, as the main screen would
		// start it.
		return Robolectric.buildActivity(ShoppingCartActivity.class, tabIntent(main.getTabHost(), "TAB03")).setup();
	}

	private static void add(String memberId, String goods, String standard, int sendType, int count) throws Exception {
		// Every add must report success, so a failed setup stops the test here.
		assertTrue(call("cart.add", "loginmemberId", memberId, "sGoodsId", goods, "sGoodsStandard", standard,
				"iSendType", sendType, "iBuyNo", count).getBoolean("success"));
	}

	/** The row view the list shows for an item. */
	private static View row(PullToRefreshListView list, int position) {
		return shownRow(list.getRefreshableView(), position);
	}

	/**
	 * Looks up one cart row on the server by its CartId. It returns null when that row is gone,
	 * which is how deletion is checked.
	 */
	private static JSONObject serverRow(String memberId, String cartId) throws Exception {
		JSONArray data = call("cart.get.data", "loginmemberId", memberId).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			if (data.getJSONObject(i).getString("CartId").equals(cartId)) {
				return data.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void memberSelectsChangesDeletesAndSettlesCartRows() throws Exception {
		String memberId = loginNewMember();
		add(memberId, "g1", "g1-1", 0, 2); // discount goods: 29.9 for the first 5, then 39.9
		add(memberId, "g4", "g4-1", 0, 1); // 12.8
		add(memberId, "g8", "g8-1", 1, 1); // delivered only: 99
		JSONArray server = call("cart.get.data", "loginmemberId", memberId).getJSONArray("data");
		// The ids are taken by position, so this relies on the server listing the rows in the
		// order they were added.
		String nutsId = server.getJSONObject(0).getString("CartId");
		String tomatoId = server.getJSONObject(1).getString("CartId");
		String kettleId = server.getJSONObject(2).getString("CartId");

		ActivityController<ShoppingCartActivity> controller = openCart();
		ShoppingCartActivity cart = controller.get();
		PullToRefreshListView local = cart.findViewById(R.id.prlv_ddxf);
		// Only the two send-type 0 items appear on this tab. The kettle (send type 1) is on the
		// delivered tab.
		waitFor(() -> rows(local) == 2);
		View nuts = row(local, 0);
		assertEquals("每日坚果混合装", text(nuts, R.id.tv_shopping_cart_goods_name));
		assertEquals("规格：25g×7袋/原味/袋装", text(nuts, R.id.tv_shopping_cart_goods_scale));
		// The row price is the line total: 2 × 29.90 = 59.80.
		assertEquals("¥59.80", text(nuts, R.id.tv_shopping_cart_goods_price));

		// select one row, then raise the other's count by one while selecting all
		((CheckBox) nuts.findViewById(R.id.cb_select_goods)).performClick();
		assertEquals("2", text(cart, R.id.tv_select_count));
		assertEquals("¥59.80", text(cart, R.id.tv_total_price));
		row(local, 1).findViewById(R.id.tv_goods_jia).performClick();
		// The plus click updates the server. After it, the badge counts every piece in the cart: 2
		// nuts + 2 tomatoes + 1 kettle = 5.
		waitFor(() -> serverRow(memberId, tomatoId).getInt("iBuyNo") == 2);
		TextView badge = MainActivity.tv_shopping_cart_count;
		waitFor(() -> "5".equals(badge.getText().toString()));
		((CheckBox) row(local, 1).findViewById(R.id.cb_select_goods)).performClick();
		assertTrue(((CheckBox) cart.findViewById(R.id.cb_select_all)).isChecked());
		assertEquals("4", text(cart, R.id.tv_select_count));
		// With both rows selected, the count is 2 + 2 = 4 and the total is 59.80 + 2 × 12.80 =
		// 85.40. Select-all ticks itself once every row is selected.
		assertEquals("¥85.40", text(cart, R.id.tv_total_price));

		// settling opens the order screen with the chosen cart ids and the tab's send type
		cart.findViewById(R.id.tv_submit).performClick();
		Intent order = started(cart, SubmitOrderActivity.class);
		assertEquals("ShoppingCart", order.getStringExtra("flag"));
		// The ids are comma-joined in list order, and the send type is 0 for this tab.
		assertEquals(nutsId + "," + tomatoId, order.getStringExtra("ids"));
		assertEquals(0, order.getIntExtra("iSendType", -1));

		// the delivered tab holds the kettle; deleting it leaves that tab empty
		cart.findViewById(R.id.rl_goods_djps).performClick();
		PullToRefreshListView delivered = cart.findViewById(R.id.prlv_djps);
		assertEquals(1, rows(delivered));
		// Switching tabs starts with nothing selected, so the count reads 0.
		assertEquals("0", text(cart, R.id.tv_select_count));
		((CheckBox) row(delivered, 0).findViewById(R.id.cb_select_goods)).performClick();
		assertEquals("¥99.00", text(cart, R.id.tv_total_price));
		cart.findViewById(R.id.tv_delete).performClick();
		waitFor(() -> rows(delivered) == 0);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.ll_nodata_page).getVisibility());
		assertNull(serverRow(memberId, kettleId));
		// Deleting the kettle removes it on the server, leaving 2 + 2 = 4 pieces, and the badge
		// follows.
		assertEquals(4, call("cart.get.count", "loginmemberId", memberId).getJSONObject("data").getInt("iCount"));
		waitFor(() -> "4".equals(badge.getText().toString()));

		// the rows ordered elsewhere are gone when the user comes back: the cart shows empty
		cart.findViewById(R.id.rl_goods_ddxf).performClick();
		call("cart.delete", "loginmemberId", memberId, "ids", nutsId + "," + tomatoId);
		// The rows are deleted on the server behind the screen's back. Pausing and resuming makes
		// the screen reload and show the empty page with zeroed totals.
		controller.pause().resume();
		waitFor(() -> cart.findViewById(R.id.ll_nodata_page).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(local));
		assertEquals("0", text(cart, R.id.tv_select_count));
		assertEquals("¥0.00", text(cart, R.id.tv_total_price));
	}

	@Test
	public void quantityEditsKeepTheDiscountLimitLeftAfterOrdersAndTheStock() throws Exception {
		String memberId = loginNewMember();
		// 2 of the 5 discounted pieces were bought before, so 3 are left at 29.9
		assertTrue(call("order.create", "loginmemberId", memberId, "sCartIds", "", "sGoodsStandardId", "g1-1", "iBuyNo", "2",
				"sCouponIds", "", "iSendType", 0, "sAddressId", "", "sBookRemark", "", "iIntegral", 0).getBoolean("success"));
		add(memberId, "g1", "g1-1", 0, 3);
		ShoppingCartActivity cart = openCart().get();
		PullToRefreshListView local = cart.findViewById(R.id.prlv_ddxf);
		waitFor(() -> rows(local) == 1);

		// nothing selected: neither settle nor delete goes anywhere
		ShadowToast.reset();
		cart.findViewById(R.id.tv_submit).performClick();
		assertEquals("没有勾选结算商品！", ShadowToast.getTextOfLatestToast());
		// With nothing selected, neither button calls the server or starts a screen. Each only
		// shows its own toast.
		assertNull(shadowOf(cart).getNextStartedActivity());
		cart.findViewById(R.id.tv_delete).performClick();
		assertEquals("请选中需要删除的商品！", ShadowToast.getTextOfLatestToast());

		// the fourth piece is charged at the full price
		tap(cart.findViewById(R.id.cb_select_all));
		// Three pieces at the discount give 3 × 29.90 = 89.70.
		assertEquals("¥89.70", text(cart, R.id.tv_total_price));
		row(local, 0).findViewById(R.id.tv_goods_jia).performClick();
		waitFor(() -> "4".equals(text(cart, R.id.tv_select_count)));
		// The fourth piece is past the discount limit: 89.70 + 39.90 = 129.60. The row price shows
		// the same line total.
		assertEquals("¥129.60", text(cart, R.id.tv_total_price));
		assertEquals("¥129.60", text(row(local, 0), R.id.tv_shopping_cart_goods_price));
		row(local, 0).findViewById(R.id.tv_goods_jian).performClick();
		waitFor(() -> "3".equals(text(cart, R.id.tv_select_count)));
		assertEquals("¥89.70", text(cart, R.id.tv_total_price));

		// a typed count beyond the stock is refused and the totals stay
		ShadowToast.reset();
		EditText count = row(local, 0).findViewById(R.id.edit_goods_count);
		count.setText("999");
		// Advancing the main looper 900 ms lets work posted after the typing run before the toast
		// is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		waitForToast("库存不足");
		assertEquals("3", text(cart, R.id.tv_select_count));
		// The refused count changes neither the screen's count nor the server's iBuyNo.
		assertEquals(3, call("cart.get.data", "loginmemberId", memberId).getJSONArray("data").getJSONObject(0).getInt("iBuyNo"));
		// a typed count within the stock is kept and the totals are rebuilt
		count = row(local, 0).findViewById(R.id.edit_goods_count);
		count.setText("7");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		waitFor(() -> "7".equals(text(cart, R.id.tv_select_count)));
		// Seven pieces are 3 at 29.90 plus 4 at 39.90: 89.70 + 159.60 = 249.30.
		assertEquals("¥249.30", text(cart, R.id.tv_total_price));

		// unticking select-all clears the selection
		tap(cart.findViewById(R.id.cb_select_all));
		assertEquals("0", text(cart, R.id.tv_select_count));
		assertEquals("¥0.00", text(cart, R.id.tv_total_price));
	}
}
