package com.ixsario.zhidian.widget;

import android.view.View;

/**
 * Allows setting the empty View to be used by an inner AdapterView
 * implementation.
 */
public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	/**
	 * Implementations receive the same empty View through either method.
	 */
	public void setEmptyViewInternal(View emptyView);

}
