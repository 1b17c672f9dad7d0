// Stand-in for com.baidu.mapapi.map.MapStatusUpdate of the Baidu map SDK (not served by any
// registry): a change of a map's status, either to a whole new status or to a new centre only.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	private final MapStatus status;
	private final LatLng target;

	MapStatusUpdate(MapStatus status, LatLng target) {
		this.status = status;
		this.target = target;
	}

	MapStatus applyTo(MapStatus current) {
		if (status != null) {
			return status;
		}
		return new MapStatus(target, current.zoom);
	}
}
