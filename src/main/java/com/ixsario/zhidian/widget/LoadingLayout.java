/*
 * Holds three labels, picked once in the constructor by fromEnd, and switches the one TextView
 * between them. The owning pull-to-refresh view calls pullToRefresh, releaseToRefresh, refreshing
 * and reset as the pull changes state. Only refreshing() shows the spinner and only reset() hides
 * it.
 */
package com.ixsario.zhidian.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsario.zhidian.R;

/**
 * The header (pull down) or footer (pull up) of a PullToRefreshBase: one label that follows the
 * pull (pull / release / refreshing) and a ProgressBar that shows only while refreshing.
 */
public class LoadingLayout extends FrameLayout {

	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;

	private final CharSequence mPullLabel;
	private final CharSequence mRefreshingLabel;
	private final CharSequence mReleaseLabel;

	/**
	 * @param fromEnd true for the footer, whose labels speak of loading more
	 */
	public LoadingLayout(Context context, boolean fromEnd) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		if (fromEnd) {
			mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
		} else {
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		}
		// Starts in the resting state: the pull label is shown and the spinner is gone.
		reset();
	}

	/** Pulled, but not far enough to refresh on release. */
	public void pullToRefresh() {
		// Leaves the spinner as it is, so after refreshing() it stays visible until reset().
		mHeaderText.setText(mPullLabel);
	}

	/** Pulled far enough: letting go refreshes. */
	public void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
	}

	public void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns to the state the constructor set, hiding the spinner.
	 */
	public void reset() {
		mHeaderText.setText(mPullLabel);
		mHeaderProgress.setVisibility(View.GONE);
	}
}
