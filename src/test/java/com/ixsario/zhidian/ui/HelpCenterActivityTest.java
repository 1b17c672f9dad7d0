/*
 * Checks the help centre's pull-to-refresh list and opening an article from it, against the test
 * server. Each test first asks the server itself through call, so it knows how many articles or
 * which first article to expect, then builds the activity and waits for the list to fill. The
 * second test follows the tapped row's started intent into the article screen and compares the web
 * view's loaded content with the server's detail, ending with an article id the server no longer
 * has.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.drag;
import static com.ixsario.zhidian.TestSupport.rows;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.text;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static com.ixsario.zhidian.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.widget.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The paged list's pull rule, through the help centre: pull-up asks for the next page, pull-down for the first. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {

	@Test
	public void pullUpAsksTheNextPagePullDownTheFirst() throws Exception {
		awaitServer();
		// The server's total is the expected row count; all articles arrive on the first page, so
		// a later pull-up finds nothing more.
		int articles = call("helpcenter.get.list").getJSONObject("data").getInt("total");
		HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		PullToRefreshListView list = activity.findViewById(R.id.ptrlv_help_center);
		waitFor(() -> rows(list) == articles);

		// Toasts are cleared before each drag so the checks after it see only what that drag
		// produced.
		ShadowToast.reset();
		// Dragging from 80% to 10% of the height is a pull-up: the next page comes back empty, the
		// toast says so and the rows are unchanged.
		drag(list, 0.8f, 0.1f);
		waitForToast("没有新的消息");
		assertEquals(articles, rows(list));

		ShadowToast.reset();
		// A pull-down reloads the first page and replaces the rows rather than adding, so the
		// count stays the same and no toast appears.
		drag(list, 0.1f, 0.9f);
		waitFor(() -> !list.isRefreshing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(articles, rows(list));
	}

	@Test
	public void anArticleOpensFromTheList() throws Exception {
		awaitServer();
		JSONObject first = call("helpcenter.get.list").getJSONObject("data").getJSONArray("data").getJSONObject(0);
		HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		PullToRefreshListView list = activity.findViewById(R.id.ptrlv_help_center);
		ListView view = list.getRefreshableView();
		// Waits until the first row after any headers is laid out with its title view, since rows
		// arrive after an asynchronous load.
		waitFor(() -> rows(list) > 0 && view.getChildCount() > view.getHeaderViewsCount()
				&& view.getChildAt(view.getHeaderViewsCount()).findViewById(R.id.tv_help_center_content) != null);
		View row = view.getChildAt(view.getHeaderViewsCount());
		assertEquals(first.getString("sTitle"), text(row, R.id.tv_help_center_content));
		// The list counts headers in its positions, so the first article sits at the header count.
		view.performItemClick(row, view.getHeaderViewsCount(), 0);
		Intent open = started(activity, NewsDetailActivity.class);
		// The started intent carries type 2, the same value the missing-article case below passes.
		assertEquals(2, open.getIntExtra("type", 0));

		NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		ShadowWebView web = shadowOf((WebView) article.findViewById(R.id.wv_news_detail));
		waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		String html = call("helpcenter.get.detail", "sId", first.getString("sId")).getJSONObject("data").getJSONObject("data").getString("sNoHtmlContent");
		// The web view is given the detail's sNoHtmlContent as loaded data, not a URL.
		assertEquals(html, web.getLastLoadDataWithBaseURL().data);
		assertTrue(html.length() > 0);
		assertEquals("文章详情", text(article, R.id.tv_title_bar_title));

		// an article that is no more: the message shows and the page closes
		NewsDetailActivity gone = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent(activity, NewsDetailActivity.class).putExtra("type", 2).putExtra("sId", "h-gone")).setup().get();
		waitFor(gone::isFinishing);
		assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
	}
}
