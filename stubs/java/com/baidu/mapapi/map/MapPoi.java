// Stand-in for com.baidu.mapapi.map.MapPoi of the Baidu map SDK (not served by any registry): a
// point of interest tapped on the map. This map has no points of interest, so none is ever made.
package com.baidu.mapapi.map;

public final class MapPoi {

	private MapPoi() {
	}
}
