// Stand-in for com.baidu.mapapi.map.OverlayOptions of the Baidu map SDK (not served by any
// registry): the base of everything that can be added to a BaiduMap.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
