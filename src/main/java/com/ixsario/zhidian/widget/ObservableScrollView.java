/*
 * Forwards every scroll change to one optional listener after the ScrollView has handled it.
 * Setting a new listener replaces the old one, and null stops the reports.
 */
package com.ixsario.zhidian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each change of its scroll position to a listener.
 */
public class ObservableScrollView extends ScrollView {

	public interface OnScollChangedListener {
		void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	private OnScollChangedListener onScollChangedListener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScollChangedListener(OnScollChangedListener onScollChangedListener) {
		this.onScollChangedListener = onScollChangedListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// super runs first, so the view's own handling is already done when the listener reads the
		// positions.
		super.onScrollChanged(x, y, oldx, oldy);
		if (onScollChangedListener != null) {
			onScollChangedListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
