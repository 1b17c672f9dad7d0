package com.ixsario.zhidian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixsario.zhidian.R;

/**
 * Pull-to-refresh over a ScrollViewExtend; the content written inside it in a layout goes into
 * the scroll view.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollViewExtend> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollViewExtend createRefreshableView(Context context, AttributeSet attrs) {
		ScrollViewExtend scrollView = new ScrollViewExtend(context, attrs);
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollViewExtend scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		if (child != null) {
			return scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
		}
		return false;
	}
}
