/*
 * Checks the shop screens against the server's seeded data. The first test puts rice in the basket
 * through the standards dialog and checks the totals. It then goes to the order screen with the
 * chosen standard and count, and ends with a search inside the shop. The second test opens the
 * shop's contents and checks the sold count against the sum of the server's per-goods sale
 * numbers. It then collects the shop and opens the consult screen with its dial intent. The third
 * test runs on the older shop detail screen while logged out and checks its category popup.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.findView;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.openShop;
import static com.ixsario.zhidian.TestSupport.plus;
import static com.ixsario.zhidian.TestSupport.shopGoodsRow;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.tapTag;
import static com.ixsario.zhidian.TestSupport.text;
import static com.ixsario.zhidian.TestSupport.visibleText;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static com.ixsario.zhidian.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Category;
import com.ixsario.zhidian.widget.NoScrollListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A shop's goods by category with the standards dialog, its contents, collect, consult and search. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		awaitServer();
	}

	private static EditText count(View row) {
		// The first EditText inside a goods row is taken to be its count field.
		return findView(row, EditText.class);
	}

	@Test
	public void shopGoodsByCategoryWithStandardsGoToTheOrder() throws Exception {
		loginNewMember();
		ShopActivity shop = openShop("s1");
		ViewGroup rows = shop.findViewById(R.id.ll_fragment_shop_goods);
		// Shop s1 shows four goods rows and four category entries.
		assertEquals(4, rows.getChildCount());
		ListView classes = shop.findViewById(R.id.lv_shop_goods_class);
		assertEquals(4, classes.getAdapter().getCount());
		String screen = visibleText(shop);
		assertTrue(screen, screen.contains("广安优品生活超市") && screen.contains("休闲零食") && screen.contains("粮油调味"));

		// the first piece of rice goes through the standards dialog: the 10 kg bag
		plus(shopGoodsRow(rows, "五常大米 稻花香")).performClick();
		// With no standard chosen yet, the plus button opens the standards dialog instead of
		// adding a piece.
		Dialog standards = ShadowDialog.getLatestDialog();
		assertEquals("重量", text(standards.getWindow().getDecorView(), R.id.tv1));
		tapTag(standards.findViewById(R.id.tlv_one), "10kg");
		standards.findViewById(R.id.btn_guige_po).performClick();
		// The rows container is looked up again after the dialog, so the updated row is read.
		rows = shop.findViewById(R.id.ll_fragment_shop_goods);
		assertEquals("1", count(shopGoodsRow(rows, "五常大米 稻花香")).getText().toString());
		// One 10kg bag costs 128.00. The second plus adds directly without the dialog, so the
		// total becomes 2 × 128.00 = 256.00 for 2 pieces.
		assertEquals("合计：￥128.00", text(shop, R.id.tv_shop_goods_money));
		plus(shopGoodsRow(rows, "五常大米 稻花香")).performClick();
		assertEquals("合计：￥256.00", text(shop, R.id.tv_shop_goods_money));
		assertEquals("共2件", text(shop, R.id.tv_shop_goods_num));

		shop.findViewById(R.id.btn_shop_goods_action).performClick();
		// Settling first asks for a send type. The xiaofei option is picked before confirming.
		Dialog sendType = ShadowDialog.getLatestDialog();
		sendType.findViewById(R.id.tv_send_type_xiaofei).performClick();
		sendType.findViewById(R.id.btn_send_type_action).performClick();
		Intent order = started(shop, SubmitOrderActivity.class);
		// The order screen gets the standard picked in the dialog and the count of 2.
		assertEquals("g2-2", order.getStringExtra("sGoodsStandardId"));
		assertEquals("2", order.getStringExtra("goodsCount"));
		// an emptied count takes the rice out of the total
		count(shopGoodsRow(rows, "五常大米 稻花香")).setText("");
		assertEquals("共0件", text(shop, R.id.tv_shop_goods_num));

		// the search box opens the search in this shop
		shop.findViewById(R.id.ll_shop_goods_top).performClick();
		Intent toSearch = started(shop, ShopSearchGoodsActivity.class);
		ShopSearchGoodsActivity search = Robolectric.buildActivity(ShopSearchGoodsActivity.class, toSearch).setup().get();
		((EditText) search.findViewById(R.id.et_searchd_goods)).setText("牙刷");
		search.findViewById(R.id.iv_search_action).performClick();
		ViewGroup found = search.findViewById(R.id.ll_search_goods);
		// The search runs on the server, so the result rows are polled. One toothbrush matches,
		// and the second term matches nothing.
		waitFor(() -> found.getChildCount() == 1);
		shopGoodsRow(found, "竹炭软毛牙刷");
		((EditText) search.findViewById(R.id.et_searchd_goods)).setText("芒果");
		search.findViewById(R.id.iv_search_action).performClick();
		waitFor(() -> found.getChildCount() == 0);
	}

	@Test
	public void shopContentsCollectAndConsult() throws Exception {
		String memberId = loginNewMember();
		ShopActivity shop = openShop("s2");
		shop.findViewById(R.id.rl_shop_content).performClick();
		View content = shop.findViewById(R.id.tv_shop_detail_name);
		// The contents view fills asynchronously, so this waits for the shop name before reading
		// the screen.
		waitFor(() -> "鲜果时光水果店".equals(((TextView) content).getText().toString()));
		View collect = shop.findViewById(R.id.img_shop_collect);
		String screen = visibleText(shop);
		assertTrue(screen, screen.contains("商家地址：四川省广安市广安区金安大道66号") && screen.contains("新鲜水果、时令蔬菜"));
		int sold = 0;
		JSONArray groups = call("business.get.allgoods", "sBusinessId", "s2").getJSONArray("data");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray goods = groups.getJSONObject(i).getJSONArray("goods");
			for (int j = 0; j < goods.length(); j++) {
				sold += goods.getJSONObject(j).getInt("iSaleNumber");
			}
		}
		// The sold figure shown must equal the sum of iSaleNumber over every goods item in every
		// group the server returns for s2.
		assertTrue(screen, screen.contains("已售" + sold + "件"));

		collect.performClick();
		waitForToast("收藏成功");
		JSONObject list = call("member.collection.get.list", "loginmemberId", memberId, "iType", 1,
				"param", new JSONObject().put("rows", 10).put("page", 1)).getJSONObject("data");
		// The member is new, so collecting gives exactly one shop-type collection (iType 1), found
		// on the first page of 10.
		assertEquals(1, list.getInt("total"));
		assertEquals("s2", list.getJSONArray("data").getJSONObject(0).getString("sBusniessID"));

		shop.findViewById(R.id.tv_shop_detail_zxkf).performClick();
		Intent toConsult = started(shop, ConsultationActivity.class);
		ConsultationActivity consult = Robolectric.buildActivity(ConsultationActivity.class, toConsult).setup().get();
		NoScrollListView qq = consult.findViewById(R.id.nslv_qq_list);
		waitFor(() -> qq.getAdapter().getCount() == 1);
		assertTrue(visibleText(consult).contains("鲜果客服小鲜"));
		consult.findViewById(R.id.tv_phone_call).performClick();
		Intent dial = shadowOf(consult).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone button opens the dialer with the shop's number and does not place a call.
		assertEquals("tel:0826-2310002", dial.getData().toString());
	}

	@Test
	public void olderShopDetailShowsTheShopAndItsOwnCategories() throws Exception {
		// The member flag is cleared, so the collect tap below must send the user to log in.
		MyApplication.isLogin = false;
		Robolectric.buildActivity(MainActivity.class).setup();
		ShopDetailActivity old = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent().putExtra("sBusinessId", "s3")).setup().get();
		TextView name = old.findViewById(R.id.tv_shop_detail_name);
		waitFor(() -> "邻里数码家电".equals(name.getText().toString()));
		// The shop name and its two goods load asynchronously and are waited for separately.
		waitFor(() -> ((GridView) old.findViewById(R.id.nsgv_shop_goods)).getAdapter().getCount() == 2);
		old.findViewById(R.id.img_shop_collect).performClick();
		started(old, LoginActivity.class);

		// its category picker: "全部", then the top categories holding the shop's goods and their children
		old.findViewById(R.id.rl_select_by_fenlei).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView first = popup.getContentView().findViewById(R.id.lv_first);
		// The first list holds "全部" and one top category. Clicking position 1 fills the second
		// list with that category's two children.
		waitFor(() -> first.getAdapter().getCount() == 2);
		first.performItemClick(null, 1, 1);
		ListView second = popup.getContentView().findViewById(R.id.lv_second);
		assertEquals(2, second.getAdapter().getCount());
		assertEquals("数码家电", ((Category) first.getAdapter().getItem(1)).sName);
		assertEquals("手机配件", ((Category) second.getAdapter().getItem(0)).sName);
		// The popup is dismissed so it does not remain open after the test.
		popup.dismiss();
	}
}
