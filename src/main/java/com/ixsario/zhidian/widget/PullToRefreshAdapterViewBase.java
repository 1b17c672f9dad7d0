package com.ixsario.zhidian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * PullToRefreshBase over a list or grid: the adapter and item clicks go to the inner view, and
 * pulls begin when its first (or last) row is fully in sight, or when it has no rows.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/** Positions are those of the inner view, header rows included. */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		final T view = getRefreshableView();
		final Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (view.getFirstVisiblePosition() <= 1) {
			final View firstVisibleChild = view.getChildAt(0);
			if (firstVisibleChild != null) {
				return firstVisibleChild.getTop() >= view.getTop();
			}
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		final T view = getRefreshableView();
		final Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		final int lastItemPosition = view.getCount() - 1;
		final int lastVisiblePosition = view.getLastVisiblePosition();
		if (lastVisiblePosition >= lastItemPosition - 1) {
			final View lastVisibleChild = view.getChildAt(lastVisiblePosition - view.getFirstVisiblePosition());
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= view.getBottom();
			}
		}
		return false;
	}
}
