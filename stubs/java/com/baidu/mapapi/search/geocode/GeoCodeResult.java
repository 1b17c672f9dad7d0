// Stand-in for com.baidu.mapapi.search.geocode.GeoCodeResult of the Baidu map SDK (not served by
// any registry): the answer to a forward geocoding request.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	LatLng location;

	public LatLng getLocation() {
		return location;
	}
}
