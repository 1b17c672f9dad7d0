// Stand-in for com.baidu.mapapi.map.MarkerOptions of the Baidu map SDK (not served by any
// registry): a marker overlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	LatLng position;
	BitmapDescriptor icon;
	boolean draggable;
	boolean perspective;
	String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}
}
