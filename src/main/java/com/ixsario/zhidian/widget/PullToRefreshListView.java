package com.ixsario.zhidian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The list carries a header row and a footer row holding loading
 * layouts that show while refreshing from that end, so item positions run one ahead of the
 * adapter's: position 1 is the adapter's row 0.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	// Set from createRefreshableView, which runs inside the super constructor: no initialisers.
	private LoadingLayout mHeaderRow;
	private LoadingLayout mFooterRow;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);

		// Each row is a frame, so the list gives it no height while its layout is gone.
		FrameLayout headerFrame = new FrameLayout(context);
		mHeaderRow = new LoadingLayout(context, false);
		mHeaderRow.setVisibility(View.GONE);
		headerFrame.addView(mHeaderRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lv.addHeaderView(headerFrame, null, false);

		FrameLayout footerFrame = new FrameLayout(context);
		mFooterRow = new LoadingLayout(context, true);
		mFooterRow.setVisibility(View.GONE);
		footerFrame.addView(mFooterRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lv.addFooterView(footerFrame, null, false);
		return lv;
	}

	/** While refreshing, the row inside the list shows it, so the list can still be scrolled. */
	@Override
	protected void onRefreshing() {
		final boolean fromEnd = getCurrentMode() == Mode.PULL_FROM_END;
		final LoadingLayout row = fromEnd ? mFooterRow : mHeaderRow;
		row.setVisibility(View.VISIBLE);
		row.refreshing();
		scrollTo(0, 0);
		final ListView lv = getRefreshableView();
		lv.setSelection(fromEnd ? lv.getCount() - 1 : 0);
	}

	@Override
	protected void onReset() {
		super.onReset();
		mHeaderRow.reset();
		mHeaderRow.setVisibility(View.GONE);
		mFooterRow.reset();
		mFooterRow.setVisibility(View.GONE);
	}
}
