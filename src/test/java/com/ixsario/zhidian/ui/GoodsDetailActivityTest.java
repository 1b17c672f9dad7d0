/*
 * Drives the goods detail screen under Robolectric against a running test server, reaching it
 * either by tapping a row in a shop's goods list or directly by goods id. Every test opens the
 * screen through open, which waits until the comment heading shows the expected count, because
 * goods and comments load asynchronously. Screen actions are checked on the views and also read
 * back from the server through call, so cart counts and collections come from the server rather
 * than the screen. Login state lives in MyApplication statics, set by loginNewMember or cleared by
 * hand before a test.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.openShop;
import static com.ixsario.zhidian.TestSupport.rows;
import static com.ixsario.zhidian.TestSupport.shopGoodsRow;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.tapTag;
import static com.ixsario.zhidian.TestSupport.text;
import static com.ixsario.zhidian.TestSupport.type;
import static com.ixsario.zhidian.TestSupport.visibleText;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static com.ixsario.zhidian.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.widget.NoScrollListView;
import com.ixsario.zhidian.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Goods detail with its standards, cart, buy now, collect, share, comments and pictures. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {

	/**
	 * Runs once before any test, because every test here loads from the server and needs it up
	 * first.
	 */
	@BeforeClass
	public static void server() throws Exception {
		awaitServer();
	}

	/** The intent the shop's goods list builds when the goods row named so is tapped. */
	private static Intent detailFromShop(String shopId, String goodsName) {
		// openShop gives a shop screen whose goods fragment is filled, so the named row can be
		// found in it.
		ShopActivity shop = openShop(shopId);
		View v = shopGoodsRow(shop.findViewById(R.id.ll_fragment_shop_goods), goodsName).findViewById(R.id.tv_item_shop_goods_name);
		// The click listener may sit on the row or an enclosing layout rather than on the name
		// text, so the loop walks up the parents until one has it.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		// started picks up the intent the shop launched for GoodsDetailActivity, so the test uses
		// exactly the extras the shop builds.
		return started(shop, GoodsDetailActivity.class);
	}

	/** The detail screen, once its goods and comments are shown. */
	private static GoodsDetailActivity open(Intent intent, int comments) {
		// setup runs create, start and resume, which begins the loads. The wait then holds until,
		// for comments = 3, the heading reads 评价(3).
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		waitFor(() -> text(detail, R.id.tv_comment_count).equals("评价(" + comments + ")"));
		return detail;
	}

	private static List<String> collectedGoods(String memberId) throws Exception {
		// The member's collections, first page of up to 20 rows. Only the goods ids are kept, in
		// server order, so an empty collection gives an empty list.
		JSONArray rows = call("member.collection.get.list", "loginmemberId", memberId, "iType", 0,
				"param", new JSONObject().put("rows", 20).put("page", 1)).getJSONObject("data").getJSONArray("data");
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			ids.add(rows.getJSONObject(i).getString("sGoodsID"));
		}
		return ids;
	}

	@Test
	public void memberPicksStandardAddsToCartBuysNowAndCollects() throws Exception {
		String memberId = loginNewMember();
		GoodsDetailActivity detail = open(detailFromShop("s1", "每日坚果混合装"), 3);
		assertEquals("每日坚果混合装", text(detail, R.id.tv_goods_detail_name));
		assertEquals("¥29.90", text(detail, R.id.tv_goods_detail_price));
		assertEquals("¥39.90", text(detail, R.id.tv_goods_detail_price_old));
		assertEquals("每人限购：5", text(detail, R.id.tv_goods_detail_xiangou));
		assertEquals("广安优品生活超市", text(detail, R.id.tv_shop_name));
		// The heading counts 3 comments while the embedded list holds 2 rows, so the screen shows
		// fewer comments than the total.
		assertEquals(2, ((NoScrollListView) detail.findViewById(R.id.nslv_goods_comment)).getAdapter().getCount());
		// the shop's other goods below it
		waitFor(() -> ((GridView) detail.findViewById(R.id.nsgv_other_goods)).getAdapter().getCount() == 3);

		// the 30-bag box, two of them, delivered
		tapTag(detail.findViewById(R.id.tlv_one), "25g×30袋");
		// Picking the 30-bag size alone leaves the price at ¥29.90; only with the gift box added
		// does the combination match the standard priced ¥119.00.
		assertEquals("¥29.90", text(detail, R.id.tv_goods_detail_price));
		tapTag(detail.findViewById(R.id.tlv_three), "礼盒");
		assertEquals("¥119.00", text(detail, R.id.tv_goods_detail_price));
		// The count starts at 1, so one tap on plus makes it 2.
		detail.findViewById(R.id.tv_goodsCount_jia).performClick();
		assertEquals("2", ((EditText) detail.findViewById(R.id.edit_goodsCount)).getText().toString());
		// Choosing delivery is what makes both the cart row and the order carry iSendType 1.
		detail.findViewById(R.id.tv_goods_djps).performClick();

		detail.findViewById(R.id.tv_into_shopping_cart).performClick();
		waitForToast("已加入购物车");
		// The server's cart count is the total quantity across rows, 2 here.
		assertEquals(2, call("cart.get.count", "loginmemberId", memberId).getJSONObject("data").getInt("iCount"));
		// the cart row is the box's, delivered: 78 more would pass its stock of 80
		assertEquals("库存不足", call("cart.add", "loginmemberId", memberId, "sGoodsId", "g1", "sGoodsStandard", "g1-2",
				"iSendType", 1, "iBuyNo", 79).getString("message"));

		detail.findViewById(R.id.tv_buy_immediately).performClick();
		Intent order = started(detail, SubmitOrderActivity.class);
		// The order screen receives the matched standard g1-2, delivery and the count, which
		// travels as the string "2".
		assertEquals("goods", order.getStringExtra("flag"));
		assertEquals("g1-2", order.getStringExtra("sGoodsStandardId"));
		assertEquals(1, order.getIntExtra("iSendType", -1));
		assertEquals("2", order.getStringExtra("goodsCount"));
		// a combination that no standard has sends none
		tapTag(detail.findViewById(R.id.tlv_one), "25g×7袋");
		detail.findViewById(R.id.tv_buy_immediately).performClick();
		// With 7 bags plus gift box matching no standard, the extra is absent, not empty.
		assertNull(started(detail, SubmitOrderActivity.class).getStringExtra("sGoodsStandardId"));

		// The collect button toggles: the first tap adds g1 on the server, the second removes it
		// again.
		detail.findViewById(R.id.img_goods_collect).performClick();
		waitForToast("收藏成功");
		assertEquals(List.of("g1"), collectedGoods(memberId));
		detail.findViewById(R.id.img_goods_collect).performClick();
		waitForToast("已取消收藏");
		assertEquals(List.of(), collectedGoods(memberId));
	}

	@Test
	public void commentsPageOpensPictures() throws Exception {
		// Reading comments needs no login; here the goods is opened straight by id, not through a
		// shop.
		MyApplication.isLogin = false;
		GoodsDetailActivity detail = open(new Intent().putExtra("sGoodsId", "g1"), 3);

		detail.findViewById(R.id.rl_goods_comment).performClick();
		Intent toComments = started(detail, GoodsCommentActivity.class);
		GoodsCommentActivity comments = Robolectric.buildActivity(GoodsCommentActivity.class, toComments).setup().get();
		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.prlv_comment_list)).getRefreshableView();
		// Waits until all three comments have loaded into the pull-to-refresh list.
		waitFor(() -> rows(list) == 3);
		assertTrue(visibleText(comments).contains("客服回复：感谢您的支持，欢迎再次光临！"));

		View second = null;
		// Keeps the last laid-out row whose second picture is shown; rows with fewer pictures hide
		// that view or lack it.
		for (int i = 0; i < list.getChildCount(); i++) {
			View pic = list.getChildAt(i).findViewById(R.id.img_comment_pic_two);
			if (pic != null && pic.getVisibility() == View.VISIBLE) {
				second = pic;
			}
		}
		second.performClick();
		Intent toPictures = started(comments, ImagePagerActivity.class);
		ImagePagerActivity pictures = Robolectric.buildActivity(ImagePagerActivity.class, toPictures).setup().get();
		// Tapping the second picture opens the pager on it, so for a comment with two pictures the
		// indicator reads 2/2.
		assertEquals("2/2", text(pictures, R.id.indicator));
		// The url list keeps the comment's picture order, so index 1 is the tapped second picture.
		assertTrue(toPictures.getStringArrayListExtra("image_urls").get(1).endsWith("/images/comment2.png"));
	}

	@Test
	public void collectWhileLoggedOutRunsAfterLoginAndBadRequestsAreRefused() throws Exception {
		MyApplication.isLogin = false;
		ActivityController<GoodsDetailActivity> controller = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("sGoodsId", "g3")).setup();
		GoodsDetailActivity detail = controller.get();
		waitFor(() -> text(detail, R.id.tv_comment_count).equals("评价(1)"));
		// This goods carries a full-reduction offer, shown as threshold and amount.
		assertEquals("满50.0减5.0", text(detail, R.id.tv_goods_detail_manjian));

		// While logged out, both collect and add-to-cart start the login screen instead of acting.
		detail.findViewById(R.id.img_goods_collect).performClick();
		started(detail, LoginActivity.class);
		detail.findViewById(R.id.tv_into_shopping_cart).performClick();
		started(detail, LoginActivity.class);

		String memberId = loginNewMember();
		// Taking the same activity through pause, stop, restart and resume after login is what
		// makes it carry out the collect tapped earlier. The cart tap is not replayed: the count
		// checked below is still 0.
		controller.pause().stop().restart().resume();
		waitForToast("收藏成功");
		assertEquals(List.of("g3"), collectedGoods(memberId));

		// a count of 0 is refused on the screen, none reaches the cart
		detail.findViewById(R.id.tv_goodsCount_jian).performClick();
		// One tap on minus takes the count from 1 to 0, and the screen refuses it with a toast.
		detail.findViewById(R.id.tv_into_shopping_cart).performClick();
		assertEquals("商品购买数量必须大于0", ShadowToast.getTextOfLatestToast());
		// Still 0 on the server: neither the refused tap nor the logged-out cart tap added
		// anything.
		assertEquals(0, call("cart.get.count", "loginmemberId", memberId).getJSONObject("data").getInt("iCount"));
		// a typed count counts for goods on offer without a limit
		type(detail, R.id.edit_goodsCount, "4");
		detail.findViewById(R.id.tv_into_shopping_cart).performClick();
		waitForToast("已加入购物车");
		// The typed 4 is taken as the quantity, since this goods sets no purchase limit.
		assertEquals(4, call("cart.get.count", "loginmemberId", memberId).getJSONObject("data").getInt("iCount"));

		// goods the server does not know: its message, and the screen closes
		GoodsDetailActivity missing = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("sGoodsId", "nosuchgoods")).setup().get();
		// The screen closes itself once the server's answer arrives, then the server's message is
		// the last toast.
		waitFor(missing::isFinishing);
		assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
	}
}
