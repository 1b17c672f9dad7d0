/*
 * Records where each touch starts and compares every move against that point to decide whether the
 * parent may intercept.
 */
package com.ixsario.zhidian.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for use inside a scrolling parent: while a finger swipes it sideways the parents may
 * not take the touch; a mostly vertical drag is handed back to them.
 */
public class InsideViewPager extends ViewPager {

	private float mDownX, mDownY;

	public InsideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Every new touch starts blocked, so the parent cannot take the first horizontal
			// movement.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Compares the total travel since the down event: moving 10 px across and 30 px down
			// hands the touch back. Once released, the parent is not blocked again until the next
			// down.
			if (Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
