package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.visibleText;
import static com.ixsario.zhidian.TestSupport.waitFor;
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
import com.ixsario.zhidian.widget.TagListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 14: a shop's goods by category with the standards dialog, its contents, collect, consult and search. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		awaitServer();
	}

	private static ShopActivity openShop(String shopId) {
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class,
				new Intent().putExtra("sBusinessId", shopId)).setup().get();
		waitFor(() -> shop.findViewById(R.id.ll_fragment_shop_goods) != null
				&& ((ViewGroup) shop.findViewById(R.id.ll_fragment_shop_goods)).getChildCount() > 0);
		return shop;
	}

	/** The goods row of that name in a list of item_shop_goods rows. */
	private static View row(ViewGroup rows, String name) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.tv_item_shop_goods_name)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no goods row " + name);
	}

	/** The row's "+" (the rows' views carry their row index as id). */
	private static View plus(View row) {
		EditText count = find(row, EditText.class);
		ViewGroup box = (ViewGroup) count.getParent();
		return box.getChildAt(box.indexOfChild(count) + 1);
	}

	private static EditText count(View row) {
		return find(row, EditText.class);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void tapTag(TagListView tags, String title) {
		for (int i = 0; i < tags.getChildCount(); i++) {
			if (title.equals(((TextView) tags.getChildAt(i)).getText().toString())) {
				tags.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no tag " + title);
	}

	@Test
	public void shopGoodsByCategoryWithStandardsGoToTheOrder() throws Exception {
		loginNewMember();
		ShopActivity shop = openShop("s1");
		ViewGroup rows = shop.findViewById(R.id.ll_fragment_shop_goods);
		assertEquals(4, rows.getChildCount());
		ListView classes = shop.findViewById(R.id.lv_shop_goods_class);
		assertEquals(4, classes.getAdapter().getCount());
		String screen = visibleText(shop);
		assertTrue(screen, screen.contains("广安优品生活超市") && screen.contains("休闲零食") && screen.contains("粮油调味"));

		// the first piece of rice goes through the standards dialog: the 10 kg bag
		plus(row(rows, "五常大米 稻花香")).performClick();
		Dialog standards = ShadowDialog.getLatestDialog();
		assertEquals("重量", ((TextView) standards.findViewById(R.id.tv1)).getText().toString());
		tapTag(standards.findViewById(R.id.tlv_one), "10kg");
		standards.findViewById(R.id.btn_guige_po).performClick();
		rows = shop.findViewById(R.id.ll_fragment_shop_goods);
		assertEquals("1", count(row(rows, "五常大米 稻花香")).getText().toString());
		assertEquals("合计：￥128.00", ((TextView) shop.findViewById(R.id.tv_shop_goods_money)).getText().toString());
		plus(row(rows, "五常大米 稻花香")).performClick();
		assertEquals("合计：￥256.00", ((TextView) shop.findViewById(R.id.tv_shop_goods_money)).getText().toString());
		assertEquals("共2件", ((TextView) shop.findViewById(R.id.tv_shop_goods_num)).getText().toString());

		shop.findViewById(R.id.btn_shop_goods_action).performClick();
		Dialog sendType = ShadowDialog.getLatestDialog();
		sendType.findViewById(R.id.tv_send_type_xiaofei).performClick();
		sendType.findViewById(R.id.btn_send_type_action).performClick();
		Intent order = shadowOf(shop).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("g2-2", order.getStringExtra("sGoodsStandardId"));
		assertEquals("2", order.getStringExtra("goodsCount"));

		// the search box opens the search in this shop
		shop.findViewById(R.id.ll_shop_goods_top).performClick();
		Intent toSearch = shadowOf(shop).getNextStartedActivity();
		assertEquals(ShopSearchGoodsActivity.class.getName(), toSearch.getComponent().getClassName());
		ShopSearchGoodsActivity search = Robolectric.buildActivity(ShopSearchGoodsActivity.class, toSearch).setup().get();
		((EditText) search.findViewById(R.id.et_searchd_goods)).setText("牙刷");
		search.findViewById(R.id.iv_search_action).performClick();
		ViewGroup found = search.findViewById(R.id.ll_search_goods);
		waitFor(() -> found.getChildCount() == 1);
		row(found, "竹炭软毛牙刷");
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
		assertTrue(screen, screen.contains("已售" + sold + "件"));

		collect.performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject list = call("member.collection.get.list", "loginmemberId", memberId, "iType", 1,
				"param", new JSONObject().put("rows", 10).put("page", 1)).getJSONObject("data");
		assertEquals(1, list.getInt("total"));
		assertEquals("s2", list.getJSONArray("data").getJSONObject(0).getString("sBusniessID"));

		shop.findViewById(R.id.tv_shop_detail_zxkf).performClick();
		Intent toConsult = shadowOf(shop).getNextStartedActivity();
		assertEquals(ConsultationActivity.class.getName(), toConsult.getComponent().getClassName());
		ConsultationActivity consult = Robolectric.buildActivity(ConsultationActivity.class, toConsult).setup().get();
		NoScrollListView qq = consult.findViewById(R.id.nslv_qq_list);
		waitFor(() -> qq.getAdapter().getCount() == 1);
		assertTrue(visibleText(consult).contains("鲜果客服小鲜"));
		consult.findViewById(R.id.tv_phone_call).performClick();
		Intent dial = shadowOf(consult).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0826-2310002", dial.getData().toString());
	}

	@Test
	public void olderShopDetailShowsTheShopAndItsOwnCategories() throws Exception {
		MyApplication.isLogin = false;
		Robolectric.buildActivity(MainActivity.class).setup();
		ShopDetailActivity old = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent().putExtra("sBusinessId", "s3")).setup().get();
		TextView name = old.findViewById(R.id.tv_shop_detail_name);
		waitFor(() -> "邻里数码家电".equals(name.getText().toString()));
		waitFor(() -> ((GridView) old.findViewById(R.id.nsgv_shop_goods)).getAdapter().getCount() == 2);
		old.findViewById(R.id.img_shop_collect).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());

		// its category picker: "全部", then the top categories holding the shop's goods and their children
		old.findViewById(R.id.rl_select_by_fenlei).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView first = popup.getContentView().findViewById(R.id.lv_first);
		assertEquals(2, first.getAdapter().getCount());
		first.performItemClick(null, 1, 1);
		ListView second = popup.getContentView().findViewById(R.id.lv_second);
		assertEquals(2, second.getAdapter().getCount());
		assertEquals("数码家电", ((Category) first.getAdapter().getItem(1)).sName);
		assertEquals("手机配件", ((Category) second.getAdapter().getItem(0)).sName);
		popup.dismiss();

		assertEquals("商家不存在", call("business.detail", "sBusinessId", "nosuchshop").getString("message"));
		assertEquals("商家不存在", call("goods.category.getbybusiness", "sBusinessId", "nosuchshop").getString("message"));
	}
}
