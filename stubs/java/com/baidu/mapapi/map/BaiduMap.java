// Stand-in for com.baidu.mapapi.map.BaiduMap of the Baidu map SDK (not served by any registry):
// the map of a MapView. It keeps its overlays and its status (centre and zoom) and passes taps on
// the MapView to the click listener; nothing is drawn.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	/** The SDK's starting view: central Beijing at zoom 12. */
	static final MapStatus DEFAULT_STATUS = new MapStatus(new LatLng(39.915, 116.404), 12f);

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private MapStatus status = DEFAULT_STATUS;
	private OnMapClickListener clickListener;

	BaiduMap() {
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	/** Removes every overlay. */
	public void clear() {
		overlays.clear();
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	void performMapClick(LatLng latLng) {
		if (clickListener != null) {
			clickListener.onMapClick(latLng);
		}
	}
}
