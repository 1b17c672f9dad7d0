/*
 * Drives the goods tab in one order through a home-page keyword search, the category popup's all
 * entry, the sales sort, the shops tab by distance, and a county with no shops. Each expected list
 * comes straight from the server through query and becomes ordered sIds through ids. goodsShown
 * and shopsShown read the same ids back out of the grid or list adapters, and the two are compared
 * with equals, so order matters. The steps share one activity and must keep this sequence, because
 * each click changes the filter state the next expectation starts from.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.openHome;
import static com.ixsario.zhidian.TestSupport.openTab;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.Goods;
import com.ixsario.zhidian.entity.Shops;
import com.ixsario.zhidian.widget.PullToRefreshGridView;
import com.ixsario.zhidian.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The goods and shops lists, searched from the home page, by category, county and sort. */
@RunWith(RobolectricTestRunner.class)
public class AllGoodsActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		awaitServer();
	}

	/**
	 * Always asks for the first page of 10 rows and sends fixed lng and lat, so distance order is
	 * the same on every run; category and county are passed exactly as given, empty strings
	 * included.
	 */
	private static JSONArray query(String method, String sort, String order, String keyword, String category, String county)
			throws Exception {
		JSONObject param = new JSONObject().put("rows", 10).put("page", 1).put("sort", sort).put("order", order).put("keyword", keyword);
		return call(method, "param", param, "sCategoryID", category, "CountyID", county, "lng", "106.646724", "lat", "30.480214")
				.getJSONObject("data").getJSONArray("data");
	}

	/**
	 * Keeps the server's row order, which the equals comparisons depend on.
	 */
	private static List<String> ids(JSONArray rows) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			ids.add(rows.optJSONObject(i).optString("sId"));
		}
		return ids;
	}

	private static List<String> goodsShown(GridView grid) {
		List<String> ids = new ArrayList<String>();
		// The null check in the loop condition makes a grid without an adapter read as an empty
		// list, so waitFor can poll before the first load.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			ids.add(((Goods) grid.getAdapter().getItem(i)).sId);
		}
		return ids;
	}

	private static List<String> shopsShown(ListView list) {
		List<String> ids = new ArrayList<String>();
		// Reads only data rows by starting after the headers and stopping before the footers; with
		// 1 header, 1 footer and getCount 7, positions 1 to 5 are read.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((Shops) list.getAdapter().getItem(i)).sId);
		}
		return ids;
	}

	@Test
	public void homeSearchListsMatchingGoodsThenAllSortedBySalesAndShopsByCounty() throws Exception {
		NewHomePageActivity home = openHome();
		((EditText) home.findViewById(R.id.edit_home_search)).setText("芒果");
		home.findViewById(R.id.img_search).performClick();
		// The search moves MainActivity to tab 1, the goods tab, before that tab's activity is
		// opened here.
		assertEquals(1, MainActivity.tabHost.getCurrentTab());

		AllGoodsActivity activity = openTab(AllGoodsActivity.class, "TAB02");
		PullToRefreshGridView goodsView = activity.findViewById(R.id.prgv_all_goods);
		GridView grid = goodsView.getRefreshableView();
		// The search result is expected in price ascending order, the sort the grid uses before
		// any sort button is pressed.
		List<String> mangoes = ids(query("goods.query.list", "dPrice", "asc", "芒果", "", ""));
		assertTrue(mangoes.size() > 0);
		waitFor(() -> goodsShown(grid).equals(mangoes));
		Goods first = (Goods) grid.getAdapter().getItem(0);
		assertTrue(first.sGoodsName.contains("芒果"));

		// 全部 in the category popup drops the keyword; sorting by sales puts the best sellers first
		activity.findViewById(R.id.rl_select_by_fenlei).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView firstLevel = popup.getContentView().findViewById(R.id.lv_first);
		// Position 0 of the first-level list is the entry that clears the category filter.
		firstLevel.performItemClick(null, 0, 0);
		List<String> all = ids(query("goods.query.list", "dPrice", "asc", "", "", ""));
		waitFor(() -> goodsShown(grid).equals(all));
		// all goods are shown: no pull-up, its footer is gone
		assertEquals(View.GONE, goodsView.getChildAt(2).getVisibility());
		activity.findViewById(R.id.rl_select_by_sale).performClick();
		List<String> bySales = ids(query("goods.query.list", "iSaleNumber", "desc", "", "", ""));
		waitFor(() -> goodsShown(grid).equals(bySales));
		// Without this, a sales sort that produced the same order would let the previous wait pass
		// without proving a reload.
		assertTrue(!all.equals(bySales));

		// the shops tab, nearest first; a county without shops shows that it is not served yet
		activity.findViewById(R.id.tv_select_shops).performClick();
		ListView shops = ((PullToRefreshListView) activity.findViewById(R.id.prlv_all_shops)).getRefreshableView();
		List<String> near = ids(query("business.query.list", "distance", "asc", "", "", ""));
		// Waiting for the initial shop count first keeps the distance click from racing the tab's
		// first load.
		waitFor(() -> shopsShown(shops).size() == near.size());
		activity.findViewById(R.id.rl_select_by_distance).performClick();
		waitFor(() -> shopsShown(shops).equals(near));

		JSONArray counties = call("home.countydata").getJSONArray("data");
		int empty = -1;
		// Stops at the first county whose shop query comes back empty; if none exists, empty stays
		// -1 and the next assertion fails before a click at position -1.
		for (int i = 0; i < counties.length() && empty < 0; i++) {
			if (query("business.query.list", "distance", "asc", "", "", counties.getJSONObject(i).getString("id")).length() == 0) {
				empty = i;
			}
		}
		assertTrue(empty >= 0);
		activity.findViewById(R.id.tv_change_area).performClick();
		Dialog areas = ShadowDialog.getLatestDialog();
		GridView areaGrid = areas.findViewById(R.id.nsgv_select_area);
		// The click position relies on the area dialog listing counties in the same order as the
		// home.countydata reply.
		areaGrid.performItemClick(null, empty, empty);
		TextView noData = activity.findViewById(R.id.tv_all_goods_nodata);
		waitFor(() -> activity.findViewById(R.id.ll_all_goods_nodata).getVisibility() == View.VISIBLE);
		assertEquals("该地区暂未开通", noData.getText().toString());
		// the list itself is told that its rows are gone
		assertEquals(shops.getHeaderViewsCount() + shops.getFooterViewsCount(), shops.getCount());
		// The area label must now show that county's text from home.countydata.
		assertEquals(counties.getJSONObject(empty).getString("text"), ((TextView) activity.findViewById(R.id.tv_change_area)).getText().toString());
	}
}
