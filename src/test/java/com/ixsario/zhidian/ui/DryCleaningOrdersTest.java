/*
 * Moves dry-cleaning orders of the seeded coupon member through their states, checking both the
 * server and the list screens. coveredOrder places an order for two ct1 items at store d1 that
 * coupons fully cover, state reads the server's order state, and indexOf finds the order in the
 * static lists that OrderDqjFragment and OrderYwcFragment fill. The first test cancels a waiting
 * order and expects its coupons back. The second waits for the store to finish the order, then
 * opens the detail, evaluates with two album pictures, reads the comment back on the store's
 * comment page, and complains. setUp clears toasts and logs in before each test, so toast checks
 * see only that test's messages.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.addAddress;
import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.findText;
import static com.ixsario.zhidian.TestSupport.logIn;
import static com.ixsario.zhidian.TestSupport.pickFromAlbum;
import static com.ixsario.zhidian.TestSupport.text;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static com.ixsario.zhidian.TestSupport.waitForToast;
import static com.ixsario.zhidian.ui.DryCleaningTest.COUPON_MEMBER;
import static com.ixsario.zhidian.ui.DryCleaningTest.COUPON_MEMBER_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.GanXiPlEntity;
import com.ixsario.zhidian.entity.OrdereGanXiEntity;
import com.ixsario.zhidian.fragment.OrderDqjFragment;
import com.ixsario.zhidian.fragment.OrderYwcFragment;
import com.ixsario.zhidian.widget.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Dry-cleaning orders by state: cancel before pickup, detail, evaluate with pictures, complain. */
@RunWith(RobolectricTestRunner.class)
public class DryCleaningOrdersTest {

	@Before
	public void setUp() throws Exception {
		awaitServer();
		ShadowToast.reset();
		// Logged in before every test, so each one starts with this member as the current user.
		logIn(COUPON_MEMBER, COUPON_MEMBER_PHONE);
	}

	/** An order the seeded member's coupons cover, so it needs no payment; answers its id. */
	private static String coveredOrder() throws Exception {
		// Adds a new address for this member on every call, and the order is placed to it.
		String addressId = addAddress(COUPON_MEMBER);
		JSONObject data = call("clean.submitorder", "loginmemberId", COUPON_MEMBER, "sStoreId", "d1", "sAddressId", addressId,
				"detail", new JSONArray("[{\"sCleanTypeId\":\"ct1\",\"iCount\":2}]")).getJSONObject("data");
		// Fails early if the coupons no longer cover the order, since both tests depend on it
		// needing no payment.
		assertFalse(data.getBoolean("bIsNeedPay"));
		return data.getString("sId");
	}

	private static String state(String orderId) throws Exception {
		return call("clean.get.order.detail", "sId", orderId).getJSONObject("data").getJSONObject("order").getString("iOrderState");
	}

	/**
	 * Answers -1 when the id is absent, which the cancel test uses to prove the order left the
	 * waiting list.
	 */
	private static int indexOf(List<OrdereGanXiEntity> rows, String orderId) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).sId.equals(orderId)) {
				return i;
			}
		}
		return -1;
	}

	/** The row view of the order list at index, as its adapter draws it. */
	private static View row(GanXiOrderListActivity list, int index) {
		ListView view = ((PullToRefreshListView) list.findViewById(R.id.prsv_gxdd)).getRefreshableView();
		// Adds the header count because the wrapped adapter's positions include the
		// pull-to-refresh header; a null convertView makes the adapter inflate a new row, so its
		// click handlers work without list layout.
		return view.getAdapter().getView(index + view.getHeaderViewsCount(), null, view);
	}

	@Test
	public void orderWaitingForPickupIsCancelledAndItsCouponsGoBack() throws Exception {
		String orderId = coveredOrder();
		int coupons = call("clean.home", "loginmemberId", COUPON_MEMBER).getJSONObject("data").getInt("iCleanCouponCount");

		GanXiOrderListActivity list = Robolectric.buildActivity(GanXiOrderListActivity.class,
				new Intent().putExtra("type", 0)).setup().get();
		// Type 0 opens the waiting list; its static list fills asynchronously, so the order's
		// presence is polled.
		waitFor(() -> indexOf(OrderDqjFragment.ordereGanXiEntities, orderId) >= 0);
		int index = indexOf(OrderDqjFragment.ordereGanXiEntities, orderId);
		View row = row(list, index);
		// the store's courier confirms a few seconds after the order
		assertTrue(((TextView) row.findViewById(R.id.tv_itme_gxdd_ordertype)).getText().toString().matches("取件员(未|已)确认"));
		// Two ct1 items total 25.00; the row shows the order amount even though coupons covered
		// it.
		assertEquals("订单金额：￥25.00", ((TextView) row.findViewById(R.id.tv_itme_gxdd_orderprice)).getText().toString());
		row.findViewById(R.id.tv_item_gxdd_leftaction).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The left action only opens a confirmation dialog; the cancel goes through when its yes
		// button is pressed.
		confirm.findViewById(R.id.tv_pay_yes).performClick();
		waitForToast("订单已取消");

		// After the cancel toast the server must report state 6 for the order.
		assertEquals("6", state(orderId));
		assertEquals(-1, indexOf(OrderDqjFragment.ordereGanXiEntities, orderId));
		// The order had iCount 2, and the coupon count must rise by exactly that: 3 before gives 5
		// after.
		assertEquals(coupons + 2, call("clean.home", "loginmemberId", COUPON_MEMBER).getJSONObject("data").getInt("iCleanCouponCount"));
	}

	@Test
	public void doneOrderShowsItsProgressIsEvaluatedWithAPictureAndComplainedAbout() throws Exception {
		String orderId = coveredOrder();
		// the store works the order on its clock: confirmed, washing, washed, done (about 12 s, waited in two parts)
		waitFor(() -> Integer.parseInt(state(orderId)) >= 3);
		waitFor(() -> "5".equals(state(orderId)));

		// Type 2 opens the completed list, backed by OrderYwcFragment's static entities.
		GanXiOrderListActivity list = Robolectric.buildActivity(GanXiOrderListActivity.class,
				new Intent().putExtra("type", 2)).setup().get();
		waitFor(() -> indexOf(OrderYwcFragment.ordereGanXiEntities, orderId) >= 0);
		int index = indexOf(OrderYwcFragment.ordereGanXiEntities, orderId);

		ListView listView = ((PullToRefreshListView) list.findViewById(R.id.prsv_gxdd)).getRefreshableView();
		int position = index + listView.getHeaderViewsCount();
		// Clicks with the header-adjusted position, since the list's click positions count headers
		// and indexOf counts only data rows.
		listView.performItemClick(row(list, index), position, 0);
		GanXiOrderDetailActivity detail = Robolectric.buildActivity(GanXiOrderDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor(() -> text(detail, R.id.tv_gxxq_qjy).equals("取件员：李师傅"));
		assertEquals("联系人：张三", text(detail, R.id.tv_gxxq_name));
		assertEquals("￥25.00", text(detail, R.id.tv_gxxq_price));
		// The progress list of the finished order must hold five steps.
		assertEquals(5, ((ListView) detail.findViewById(R.id.nslv_gxxq_wuliu)).getAdapter().getCount());

		// The right action of a done row starts the evaluation screen, which is then built from
		// the intent the list started.
		row(list, index).findViewById(R.id.tv_item_gxdd_rightaction).performClick();
		GanXiPingLunActivity evaluate = Robolectric.buildActivity(GanXiPingLunActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// two pictures from the gallery, uploaded to the server
		android.widget.GridView pictures = evaluate.findViewById(R.id.gv_gxpj_img);
		for (int added = 1; added <= 2; added++) {
			// After the n-th pick the grid holds n pictures plus the add tile, so added 1 expects
			// 2 and added 2 expects 3; position added - 1 is always the add tile at the end.
			int count = added + 1;
			pictures.getAdapter().getView(added - 1, null, pictures).findViewById(R.id.iv_item_picture_select).performClick();
			pickFromAlbum(evaluate);
			waitFor(() -> pictures.getAdapter().getCount() == count);
		}

		evaluate.findViewById(R.id.btn_gxpj_commint).performClick();
		// A submit before any rating is set is refused with this toast.
		assertEquals("亲，评分必须大于1哦", ShadowToast.getTextOfLatestToast());
		((RatingBar) evaluate.findViewById(R.id.rb_gxpj_xx)).setRating(4);
		((RatingBar) evaluate.findViewById(R.id.rb_gxpj_psyxx)).setRating(5);
		((TextView) evaluate.findViewById(R.id.et_gxpj_content)).setText("洗得很干净 " + orderId);
		evaluate.findViewById(R.id.btn_gxpj_commint).performClick();
		waitForToast("评价成功");
		// Cleared so the wait below can only match the second submit's reply, not the earlier
		// success toast.
		ShadowToast.reset();
		// The second submit for the same order must be refused as already evaluated.
		evaluate.findViewById(R.id.btn_gxpj_commint).performClick();
		waitForToast("该订单已评价");

		// the store's comments, opened from the comment count of its row in the shop list
		Intent toComments = new Intent(list, GanXiShopPlActivity.class).putExtra("sStoreId", "d1")
				.putExtra("sStoreName", "洁净干洗（建设路店）").putExtra("iScore", 4.0f).putExtra("distance", 1.5);
		GanXiShopPlActivity comments = Robolectric.buildActivity(GanXiShopPlActivity.class, toComments).setup().get();
		ListView commentList = comments.findViewById(R.id.nslv_gxpl);
		waitFor(() -> commentList.getAdapter().getCount() > 0);
		// Item 0 must be the comment just posted; the content includes the order id, so comments
		// from earlier runs cannot match.
		GanXiPlEntity newest = (GanXiPlEntity) commentList.getAdapter().getItem(0);
		assertEquals("洗得很干净 " + orderId, newest.sContent);
		assertEquals(4.0f, newest.iScore, 0.01f);
		// The message argument prints the actual value if the check fails.
		assertTrue(newest.sCommentImg, newest.sCommentImg.contains("/api/upload/"));
		// the comment's own two pictures, one tile each; a tap opens them in the pager at that one
		List<String> urls = Arrays.asList(newest.sCommentImg.split(","));
		assertEquals(2, urls.size());
		GridView tiles = commentList.getAdapter().getView(0, null, commentList).findViewById(R.id.item_gxpl_picture);
		assertEquals(2, tiles.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			// Each tile's tag holds the image loader's request; its private model field is read by
			// reflection to see which URL the tile loads, in sCommentImg order.
			Object request = tiles.getAdapter().getView(i, null, tiles).findViewById(R.id.iv_itme_pl_picture).getTag();
			Field model = request.getClass().getDeclaredField("model");
			model.setAccessible(true);
			assertEquals(urls.get(i), model.get(request));
		}
		tiles.getAdapter().getView(1, null, tiles).findViewById(R.id.iv_itme_pl_picture).performClick();
		Intent toPager = shadowOf(comments).getNextStartedActivity();
		assertEquals(urls, toPager.getStringArrayListExtra("image_urls"));
		// Tapping tile 1 must pass every URL to the pager and start it at index 1.
		assertEquals(1, toPager.getIntExtra("image_index", -1));
		assertTrue(text(comments, R.id.tv_gxpl_num).endsWith("条评论"));

		row(list, index).findViewById(R.id.tv_item_gxdd_leftaction).performClick();
		TouSuActivity complain = Robolectric.buildActivity(TouSuActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// A complaint with empty text is refused with a toast.
		complain.findViewById(R.id.btn_tousu_commint).performClick();
		assertEquals("请填写投诉信息", ShadowToast.getTextOfLatestToast());
		((TextView) complain.findViewById(R.id.et_tousu_content)).setText("衣服少了一颗扣子");
		complain.findViewById(R.id.btn_tousu_commint).performClick();
		// Success is shown as a dialog, not a toast, so the wait searches the dialog's decor view
		// for the thanks text.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "感谢您的投诉意见\n我们会尽快解决并反馈您") != null);
		// Reads up to 100 completed orders (iState 2) straight from the server to check the
		// order's flags.
		JSONObject listed = call("clean.orderlist.by.state", "loginmemberId", COUPON_MEMBER, "iState", 2,
				"param", new JSONObject().put("rows", 100).put("page", 1)).getJSONObject("data");
		JSONArray rows = listed.getJSONArray("data");
		JSONObject mine = null;
		for (int i = 0; i < rows.length(); i++) {
			// There is no break, so if the id appeared twice the last match would be used.
			if (rows.getJSONObject(i).getString("sId").equals(orderId)) {
				mine = rows.getJSONObject(i);
			}
		}
		assertNotNull(mine);
		// After one evaluation and one complaint, the server must allow neither action again.
		assertFalse(mine.getBoolean("bIsCanComment"));
		assertFalse(mine.getBoolean("bIsCanComplaint"));
	}
}
