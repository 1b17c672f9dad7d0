/*
 * Drives the collection screen under Robolectric against a running server. The test seeds a fresh
 * member's goods and shop collections through `call` and opens the screen the way the user centre
 * does. It then checks paging, cancelling and navigation two ways: on the drawn rows, and through
 * the server's list endpoint. `names` and `rowOf` read only the list's child views, so they see
 * rows as laid out, not the adapter's contents. Loading is asynchronous, so checks on them are
 * wrapped in `waitFor`. The second test checks that a member with nothing collected gets the empty
 * state.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.drag;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static com.ixsario.zhidian.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My collected goods and shops, a page at a time, and cancelling some or all of them. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test in the class; every test here talks to the server, so it must
		// be reachable first.
		awaitServer();
	}

	/**
	 * Fetches the first page, of up to 20, of the member's collections of one iType and returns
	 * its data object. The test reads `total` from it, with 0 after cancelling goods and 1 after
	 * cancelling shops.
	 */
	private static JSONObject list(String memberId, int type) throws Exception {
		return call("member.collection.get.list", "loginmemberId", memberId, "iType", type,
				"param", new JSONObject().put("rows", 20).put("page", 1)).getJSONObject("data");
	}

	/** The names on the list's rows as they are drawn. */
	private static List<String> names(MyCollectionActivity screen, int nameId) {
		// The pull-to-refresh widget wraps a plain ListView, which holds the drawn rows.
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.ptrlv_my_collection)).getRefreshableView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(nameId);
			// Rows without the name view, such as header or footer rows, give null and are
			// skipped, so only content rows are counted.
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	private static View rowOf(MyCollectionActivity screen, int nameId, String name) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.ptrlv_my_collection)).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(nameId);
			// Matches the whole drawn text, so the name must be given exactly as shown.
			if (t != null && name.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		// Throwing here, rather than returning null, fails the test with the missing name.
		throw new AssertionError("no row " + name);
	}

	@Test
	public void memberPagesThroughCollectionsAndCancelsThem() throws Exception {
		String memberId = loginNewMember();
		// Four goods with pages of three means the goods list needs a second page to show them
		// all.
		for (String goods : new String[] { "g1", "g2", "g3", "g5" }) {
			call("member.collection.goods", "loginmemberId", memberId, "sGoodsId", goods);
		}
		for (String shop : new String[] { "s1", "s2" }) {
			call("member.collection.store", "loginmemberId", memberId, "sStoreId", shop);
		}

		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		centre.findViewById(R.id.rl_usercenter_my_collection).performClick();
		// The intent the centre's click started is reused, so the screen gets whatever extras the
		// centre passes.
		Intent toCollections = started(centre, MyCollectionActivity.class);
		MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class, toCollections).setup().get();

		// pages of 3, newest first; pulling up brings the fourth
		waitFor(() -> names(screen, R.id.tv_my_collection_name).size() == 3);
		// Only three of the four goods are drawn; the oldest arrives with the next page.
		assertEquals(List.of("植物配方洗衣液", "攀枝花凯特芒果", "五常大米 稻花香"), names(screen, R.id.tv_my_collection_name));
		PullToRefreshListView goodsList = screen.findViewById(R.id.ptrlv_my_collection);
		// Drags from 0.8 to 0.1 of the widget's height, an upward pull at the end of the list,
		// which the screen answers by loading the next page.
		drag(goodsList, 0.8f, 0.1f);
		waitFor(() -> names(screen, R.id.tv_my_collection_name).size() == 4);

		// nothing picked: refused on the screen
		screen.findViewById(R.id.tv_my_collection_cancel).performClick();
		// The toast is read at once with no wait, so this refusal must happen on the click itself.
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

		rowOf(screen, R.id.tv_my_collection_name, "攀枝花凯特芒果").findViewById(R.id.cb_my_collection_select).performClick();
		screen.findViewById(R.id.tv_my_collection_cancel).performClick();
		waitForToast("取消收藏成功");
		// After the cancel the list reloads, and the three remaining goods now fit on one page.
		waitFor(() -> names(screen, R.id.tv_my_collection_name).equals(List.of("植物配方洗衣液", "五常大米 稻花香", "每日坚果混合装")));
		// The server agrees: four collected minus one cancelled leaves a total of 3.
		assertEquals(3, list(memberId, 0).getInt("total"));

		// a goods row opens its detail
		ListView rows = goodsList.getRefreshableView();
		int at = rows.indexOfChild(rowOf(screen, R.id.tv_my_collection_name, "五常大米 稻花香"));
		// performItemClick takes an adapter position, so the child index is offset by the first
		// visible position.
		rows.performItemClick(rows.getChildAt(at), rows.getFirstVisiblePosition() + at, 0);
		Intent toGoods = started(screen, GoodsDetailActivity.class);
		// The detail screen is handed the goods id of the clicked row, here g2.
		assertEquals("g2", toGoods.getStringExtra("sGoodsId"));

		// the shops tab: all picked and cancelled leaves the empty hint
		screen.findViewById(R.id.rl_my_collection_shops).performClick();
		waitFor(() -> names(screen, R.id.tv_shop_name).size() == 2);
		assertEquals(List.of("鲜果时光水果店", "广安优品生活超市"), names(screen, R.id.tv_shop_name));
		// The shops tab is the fragment in the content frame, so its select-all and cancel views
		// are found in that fragment's view.
		View shopsPane = screen.getFragmentManager().findFragmentById(R.id.fl_my_collection_content).getView();
		shopsPane.findViewById(R.id.ll_collection_all).performClick();
		shopsPane.findViewById(R.id.tv_my_collection_cancel).performClick();
		// Cancelling both shops empties the tab, so the hint shows and the server's shop total
		// drops to 0.
		waitFor(() -> shopsPane.findViewById(R.id.rl_collection_null).getVisibility() == View.VISIBLE);
		assertEquals(0, list(memberId, 1).getInt("total"));
	}

	@Test
	public void anEmptyCollectionShowsTheHintWithoutTheSelectBar() throws Exception {
		loginNewMember();
		MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class,
				new Intent().putExtra("type", 8)).setup().get();
		View empty = screen.findViewById(R.id.rl_collection_null);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// While the list is empty, the select bar stays hidden as well.
		assertEquals(View.GONE, screen.findViewById(R.id.rl_my_collection_select).getVisibility());
	}
}
