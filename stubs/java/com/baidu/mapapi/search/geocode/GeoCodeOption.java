// Stand-in for com.baidu.mapapi.search.geocode.GeoCodeOption of the Baidu map SDK (not served by
// any registry): the city and address of a forward geocoding request.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

	String city;
	String address;

	public GeoCodeOption city(String city) {
		this.city = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
