// Stand-in for com.baidu.mapapi.map.Stroke of the Baidu map SDK (not served by any registry): the
// outline of a shape overlay.
package com.baidu.mapapi.map;

public final class Stroke {

	/**
	 * The width and colour are dropped, whereas the SDK's Stroke keeps them.
	 */
	public Stroke(int strokeWidth, int color) {
	}
}
