// Stand-in for com.baidu.mapapi.map.MapView of the Baidu map SDK (not served by any registry): a
// plain view holding one child (where the SDK has its map surface), which a layout can hold. It
// takes the activity's life-cycle calls and gives a BaiduMap; a tap on it, while the activity is
// resumed, reaches the map's click listener with the point under the finger, worked out from the
// map's centre and zoom.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	/** Metres per degree of latitude. */
	private static final double METRES_PER_DEGREE = 111320.0;

	private final BaiduMap map = new BaiduMap();
	private boolean resumed;
	private boolean destroyed;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		addView(new Surface(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	public void onDestroy() {
		resumed = false;
		destroyed = true;
	}

	/**
	 * The point shown at (x, y) of a view w by h: at zoom z one pixel covers 2^(18 - z) metres
	 * around the centre.
	 */
	private LatLng pointAt(float x, float y, int w, int h) {
		MapStatus status = map.getMapStatus();
		double metresPerPixel = Math.pow(2, 18 - status.zoom);
		double north = (h / 2f - y) * metresPerPixel;
		double east = (x - w / 2f) * metresPerPixel;
		double lat = status.target.latitude + north / METRES_PER_DEGREE;
		double lng = status.target.longitude
				+ east / (METRES_PER_DEGREE * Math.cos(Math.toRadians(status.target.latitude)));
		return new LatLng(lat, lng);
	}

	private class Surface extends View {

		private final int touchSlop;
		private float downX, downY;

		Surface(Context context) {
			super(context);
			setBackgroundColor(0xFFE8E4D8);
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				// A drag beyond the touch slop does nothing, so this map never pans or zooms by
				// touch, while the SDK's map follows drags and pinches.
				if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
					performClick();
				}
				return true;
			default:
				return true;
			}
		}

		@Override
		public boolean performClick() {
			super.performClick();
			if (resumed && !destroyed) {
				map.performMapClick(pointAt(downX, downY, getWidth(), getHeight()));
			}
			return true;
		}
	}
}
