package com.ixsario.zhidian.ui;

import static com.ixsario.zhidian.TestSupport.awaitServer;
import static com.ixsario.zhidian.TestSupport.call;
import static com.ixsario.zhidian.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.widget.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The paged list's pull rule, through the help centre: pull-up asks for the next page, pull-down for the first. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {

	@Test
	public void pullUpAsksTheNextPagePullDownTheFirst() throws Exception {
		awaitServer();
		int articles = call("helpcenter.get.list").getJSONObject("data").getInt("total");
		HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
		PullToRefreshListView list = activity.findViewById(R.id.ptrlv_help_center);
		waitFor(() -> rows(list) == articles);

		ShadowToast.reset();
		drag(list, 0.8f, 0.1f);
		waitFor(() -> "没有新的消息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(articles, rows(list));

		ShadowToast.reset();
		drag(list, 0.1f, 0.9f);
		waitFor(() -> !list.isRefreshing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(articles, rows(list));
	}

	private static int rows(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		return view.getAdapter() == null ? -1 : view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	/** A finger drag over the view, from and to a fraction of its height. */
	static void drag(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float h = view.getHeight();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, h * from, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, h * (from + (to - from) * i / 10), 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, h * to, 0));
	}
}
