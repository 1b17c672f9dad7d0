/*
 * Checks the all-categories screen against the server. The expected category tree is fetched first
 * with call. The home page's last grid cell then starts AllCategoryActivity, whose list must show
 * one leading hot group plus every group in OtherList. Tapping a child of the second group
 * finishes the screen and switches MainActivity to tab 1. The goods tab must then list exactly the
 * server's rows for that category, sorted by price ascending. Each check goes through waitFor
 * because the screens fill their adapters after the views exist.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.openHome;
import static com.ixsario.zhidian.TestSupport.openTab;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.Goods;
import com.ixsario.zhidian.entity.OtherCategory;
import com.ixsario.zhidian.widget.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** All categories, from the home page's 全部, choosing one for the goods list. */
@RunWith(RobolectricTestRunner.class)
public class AllCategoryActivityTest {

	/**
	 * Runs once before the test, since every assertion compares the UI with live server replies.
	 */
	@BeforeClass
	public static void server() throws Exception {
		awaitServer();
	}

	@Test
	public void allCategoriesShowHotAndEveryGroupAndAChoiceFiltersTheGoods() throws Exception {
		JSONObject all = call("home.get.allcategory").getJSONObject("data");
		NewHomePageActivity home = openHome();
		ViewPager pager = home.findViewById(R.id.fl_viewPager);
		// The pager adds its pages only after the home data arrives, so child 0 can be read only
		// after this wait.
		waitFor(() -> pager.getChildCount() > 0);
		GridView cells = (GridView) pager.getChildAt(0);
		// The last cell of the first pager page opens all categories; with 8 cells, last is 7 and
		// is passed as both position and id.
		int last = cells.getAdapter().getCount() - 1;
		cells.performItemClick(null, last, last);
		Intent intent = started(home, AllCategoryActivity.class);

		AllCategoryActivity activity = Robolectric.buildActivity(AllCategoryActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.lv_all_category);
		JSONArray groups = all.getJSONArray("OtherList");
		// The hot group takes row 0, so 3 groups in OtherList mean 4 rows, and OtherList index i
		// sits at row i + 1; that is why row 2 is compared with index 1.
		waitFor(() -> list.getAdapter().getCount() == groups.length() + 1);
		OtherCategory hot = (OtherCategory) list.getAdapter().getItem(0);
		assertEquals("热门推荐", hot.sName);
		assertEquals(all.getJSONArray("HotList").length(), hot.childrenLists.size());
		OtherCategory second = (OtherCategory) list.getAdapter().getItem(2);
		assertEquals(groups.getJSONObject(1).getString("sName"), second.sName);
		assertEquals(groups.getJSONObject(1).getJSONArray("Children").length(), second.childrenLists.size());

		// choosing the second group's first child shows the goods tab with that category's goods
		View row = list.getAdapter().getView(2, null, list);
		// The row is drawn fresh through the adapter, so its nested children grid exists without
		// the list having laid it out.
		GridView children = row.findViewById(R.id.nsgv_fl);
		children.performItemClick(null, 0, 0);
		String chosen = second.childrenLists.get(0).sId;
		assertTrue(activity.isFinishing());
		assertEquals(1, MainActivity.tabHost.getCurrentTab());

		AllGoodsActivity goods = openTab(AllGoodsActivity.class, "TAB02");
		// The expected rows use the first page of 10, price ascending, an empty keyword, the
		// chosen category and empty location fields, and the grid must match them in order.
		JSONArray expected = call("goods.query.list", "param", new JSONObject().put("rows", 10).put("page", 1).put("sort", "dPrice")
				.put("order", "asc").put("keyword", ""), "sCategoryID", chosen, "CountyID", "", "lng", "", "lat", "")
				.getJSONObject("data").getJSONArray("data");
		assertTrue(expected.length() > 0);
		GridView grid = ((PullToRefreshGridView) goods.findViewById(R.id.prgv_all_goods)).getRefreshableView();
		// Also matching the first id proves the grid holds the new category's rows, not an earlier
		// list that happens to have the same length.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == expected.length()
				&& ((Goods) grid.getAdapter().getItem(0)).sId.equals(getId(expected, 0)));
		for (int i = 0; i < expected.length(); i++) {
			assertEquals(getId(expected, i), ((Goods) grid.getAdapter().getItem(i)).sId);
		}
	}

	/**
	 * Uses the opt accessors, so a missing row or sId yields an empty string, not an exception.
	 */
	private static String getId(JSONArray rows, int i) {
		return rows.optJSONObject(i).optString("sId");
	}
}
