package com.ixsario.zhidian.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsario.zhidian.R;

/**
 * The header (pull down) or footer (pull up) of a PullToRefreshBase: one label that follows the
 * pull (pull / release / refreshing), an optional sub label and image, and a ProgressBar that
 * shows only while refreshing.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final ImageView mHeaderImage;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private final TextView mSubHeaderText;

	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;

	/**
	 * @param fromEnd true for the footer, whose labels speak of loading more
	 */
	public LoadingLayout(Context context, boolean fromEnd) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		if (fromEnd) {
			mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
		} else {
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		}
		reset();
	}

	/** Pulled, but not far enough to refresh on release. */
	public void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
	}

	/** Pulled far enough: letting go refreshes. */
	public void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
	}

	public void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		mHeaderImage.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	public void reset() {
		mHeaderText.setText(mPullLabel);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderImage.setVisibility(mHeaderImage.getDrawable() != null ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		if (mHeaderProgress.getVisibility() != View.VISIBLE) {
			mHeaderText.setText(pullLabel);
		}
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		if (mHeaderProgress.getVisibility() == View.VISIBLE) {
			mHeaderText.setText(refreshingLabel);
		}
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mHeaderText.setTypeface(tf);
		mSubHeaderText.setTypeface(tf);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubHeaderText.setText(label);
		mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mHeaderImage.setImageDrawable(drawable);
		if (mHeaderProgress.getVisibility() != View.VISIBLE) {
			mHeaderImage.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
		}
	}
}
