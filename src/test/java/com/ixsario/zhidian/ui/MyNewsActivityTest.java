/*
 * Checks the message list against the server's messages for a new member. Opening the newest
 * message shows it in a WebView and marks it read. Deleting a message removes it on screen, on the
 * server and from its detail, and deleting all of them shows the empty page. Another member keeps
 * all their messages. The second test pulls past the last page before deleting, so a delete is
 * also checked after a load that found nothing more. `row` and `firstRow` search the list's drawn
 * children and return null until rows are laid out, which is why each use sits inside or after a
 * waitFor.
 */
package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.drag;
import static com.ixsario.zhidian.TestSupport.loginNewMember;
import static com.ixsario.zhidian.TestSupport.rows;
import static com.ixsario.zhidian.TestSupport.started;
import static com.ixsario.zhidian.TestSupport.text;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static com.ixsario.zhidian.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.widget.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** My messages, read one, delete them. */
@RunWith(RobolectricTestRunner.class)
public class MyNewsActivityTest {

	@Test
	public void listReadAndDelete() throws Exception {
		awaitServer();
		String memberId = loginNewMember();
		JSONArray notices = messages(memberId);
		int count = notices.length();
		// At least two are needed, so that one row is left for the delete loop after the newest is
		// removed.
		assertTrue(count >= 2);
		JSONObject newest = notices.getJSONObject(0);
		String title = newest.getString("sTitle");

		MyNewsActivity activity = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
		PullToRefreshListView list = activity.findViewById(R.id.ptrlv_my_news);
		ListView rows = list.getRefreshableView();
		// Waits for the newest message's row to be drawn and for the adapter to hold every
		// message.
		waitFor(() -> row(rows, title) != null && rows(rows) == count);
		View first = row(rows, title);
		// A visible type marker marks the row as unread.
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_my_news_type).getVisibility()); // unread
		// the row shows the message as plain text
		assertEquals(newest.getString("sContent"), text(first, R.id.tv_my_news_content));
		// The row shows the content as plain text, with no markup characters left in it.
		assertFalse(text(first, R.id.tv_my_news_content).contains("<"));

		// read the newest
		int position = rows.getPositionForView(first);
		// getPositionForView counts header rows, and the id at that position is passed as a tap
		// would pass it.
		rows.performItemClick(first, position, rows.getItemIdAtPosition(position));
		Intent open = started(activity, NewsDetailActivity.class);
		// The detail screen is handed the message's msgId.
		assertEquals(newest.getString("msgId"), open.getStringExtra("msgId"));
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.wv_news_detail));
		waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		// The WebView is given the raw content as data, so markup is rendered there, unlike in the
		// list.
		assertEquals(newest.getString("sContent"), web.getLastLoadDataWithBaseURL().data);
		assertEquals("消息详情", text(detail, R.id.tv_title_bar_title));
		// Opening the detail marks the message read on the server.
		assertTrue(messages(memberId).getJSONObject(0).getBoolean("bIsRead"));

		// delete it: the list comes again without it, and it can't be opened any more
		first.findViewById(R.id.tv_my_news_delete).performClick();
		// Deleting reloads the list, one row shorter.
		waitFor(() -> rows(rows) == count - 1);
		assertEquals(null, row(rows, title));
		assertEquals(count - 1, messages(memberId).length());
		// Reopening the detail with the same intent gets the not-found toast, and the screen stays
		// open rather than finishing.
		NewsDetailActivity gone = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		waitForToast("消息不存在或已删除");
		assertFalse(gone.isFinishing());

		// delete the rest: the page shows that there are no messages
		for (int left = count - 1; left > 0; left--) {
			// The lambda below needs an effectively final copy of the loop count.
			int before = left;
			waitFor(() -> firstRow(rows) != null);
			firstRow(rows).findViewById(R.id.tv_my_news_delete).performClick();
			// The last delete leaves no rows, so the wait switches to the empty page. With count
			// 3, the loop runs for 2 and 1: it waits for one row, then for the empty page.
			waitFor(() -> before == 1 ? activity.findViewById(R.id.ll_my_news_null).getVisibility() == View.VISIBLE : rows(rows) == before - 1);
		}
		// With no messages left, the list itself is hidden.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(0, messages(memberId).length());
		// another member still has all of them
		assertEquals(count, messages(loginNewMember()).length());
	}

	@Test
	public void deleteAfterPullingPastTheLastPageKeepsTheRest() throws Exception {
		awaitServer();
		String memberId = loginNewMember();
		int count = messages(memberId).length();
		MyNewsActivity activity = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
		PullToRefreshListView list = activity.findViewById(R.id.ptrlv_my_news);
		ListView rows = list.getRefreshableView();
		// Waits for every message to be loaded and a row to be drawn.
		waitFor(() -> rows(rows) == count && firstRow(rows) != null);

		// pull up: there is no further page
		ShadowToast.reset();
		// the rows are taller than the list: the first drags scroll to the end, the next pulls
		for (int i = 0; i < 12 && ShadowToast.getTextOfLatestToast() == null; i++) {
			drag(list, 0.8f, 0.1f);
			// Each pull must finish before the next, or drags would land during a refresh.
			waitFor(() -> !list.isRefreshing());
		}
		waitForToast("没有新的消息");
		// The extra pulls neither add nor drop rows.
		assertEquals(count, rows(rows));

		waitFor(() -> firstRow(rows) != null);
		firstRow(rows).findViewById(R.id.tv_my_news_delete).performClick();
		waitFor(() -> rows(rows) == count - 1);
		// Rows remain after one delete, so the list stays visible.
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(count - 1, messages(memberId).length());
	}

	private static JSONArray messages(String memberId) throws Exception {
		// No paging parameters are sent; the array is the member's full list.
		return call("member.message.get.list", "loginmemberId", memberId).getJSONObject("data").getJSONArray("data");
	}

	/** The first message row on screen, or null. */
	private static View firstRow(ListView rows) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Only message rows carry the delete button, so header and footer rows are skipped.
			if (rows.getChildAt(i).findViewById(R.id.tv_my_news_delete) != null) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	/** The row on screen showing that title, or null. */
	private static View row(ListView rows, String title) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView t = rows.getChildAt(i).findViewById(R.id.tv_my_news_title);
			if (t != null && title.equals(t.getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}
}
