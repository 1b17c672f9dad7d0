package com.ixsario.zhidian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.ixsario.zhidian.R;

/**
 * Pull-to-refresh GridView; the layout's grid attributes (numColumns, spacing) reach the grid.
 * Item positions are the adapter's.
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new GridView(context, attrs);
		gv.setId(R.id.gridview);
		return gv;
	}
}
