/*
 * Wraps common Baidu map operations: drawing circles, text, lines and image markers as overlays;
 * centring the view on a point; measuring the distance between two coordinates; and requesting an
 * address for a coordinate. Every drawing method adds a new overlay and never removes older ones,
 * so repeated calls stack up until mapClear wipes the whole map. getAddress works through an
 * asynchronous listener that writes into the shared static address field.
 */
package com.ixsario.zhidian.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixsario.zhidian.R;

import java.util.List;

public class UtilMap {
	/**
	 * 添加自定义图层（例如：圆）
	 * 
	 * @param latLng
	 *            圆中心点位置坐标
	 * @param r
	 *            圆半径（米）
	 * @param lineWidth
	 *            线宽（px）
	 * @param lineColer
	 *            线条颜色
	 * @param bgColer
	 *            背景颜色
	 */
	public static void addCustomElementsDemo(BaiduMap mBaiduMap, LatLng latLng, int r, int lineWidth, int lineColer, int bgColer) {

		// 添加圆
		LatLng llCircle = new LatLng(latLng.latitude, latLng.longitude);
		// The stroke draws the outline with lineWidth and lineColer, fillColor paints the inside,
		// and r goes straight to the circle as its radius in metres.
		OverlayOptions ooCircle = new CircleOptions().fillColor(bgColer).center(llCircle).stroke(new Stroke(lineWidth, lineColer)).radius(r);
		mBaiduMap.addOverlay(ooCircle);
	}

	/**
	 * 添加文字
	 * 
	 * @param mBaiduMap
	 *            地图对象
	 * @param latitude
	 *            显示文字的中心点的坐标（经度、纬度）
	 * @param strText
	 *            要显示的文字
	 * @param textSize
	 *            显示的文字大小
	 * @param textColor
	 *            显示的文字颜色
	 * @param bgColor
	 *            背景颜色
	 */
	public static void addText(BaiduMap mBaiduMap, LatLng latitude, String strText, int textSize, int textColor, int bgColor) {
		LatLng llText = new LatLng(latitude.latitude, latitude.longitude);
		// The text is drawn unrotated and centred on the given coordinate, at textSize and in
		// textColor.
		OverlayOptions ooText = new TextOptions().fontSize(textSize).fontColor(textColor).text(strText).rotate(0.0f).position(llText);
		mBaiduMap.addOverlay(ooText);

	}
	
	/**
	 * 构造一个点的集合，绘制线段
	 * @param points 调用者自己提供
	 * @param mBaiduMap 地图对象
	 */
	public static void addLine(List<LatLng> points,BaiduMap mBaiduMap) {
		//定义一个点的集合 ，构造覆盖物的参数(图形和颜色)，添加覆盖物
		
		OverlayOptions ooPolyline=new PolylineOptions().width(10).color(0xffff0000).points(points);
		// The polyline is always 10 px wide and opaque red (ARGB 0xffff0000), and points are
		// joined in list order.
		mBaiduMap.addOverlay(ooPolyline);
	}
	
	
	/**
	 * 设置地图中心
	 * @param mBaiduMap
	 * @param zoom
	 *            要显示的地图的缩放级别
	 */
	public static void setPotCenter(BaiduMap mBaiduMap,int zoom,double Latitude,double Longitude){
		
		  //定义地图中心坐标点（经度，纬度）
       LatLng latLng = new LatLng(Latitude, Longitude);  
       // Drops an img_location marker on the point, then moves the view there at the given zoom.
       // Each call adds another marker, so earlier centre markers stay on the map.
       BitmapDescriptor bitmap=BitmapDescriptorFactory
               .fromResource(R.drawable.img_location);  
       //定义在地图上添加的坐标点   
       MarkerOptions options=new MarkerOptions().position(latLng)   
               .icon(bitmap);  
       //添加到地图     
       mBaiduMap.addOverlay(options);  
       
       
		//定义地图状态  
       MapStatus mMapStatus = new MapStatus.Builder()  
               .target(latLng)//把地图的中心点移动到指定的坐标点
               .zoom(zoom)
               .build();  
       //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化  
       MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory  
               .newMapStatus(mMapStatus);  
       //改变地图状态  
       mBaiduMap.setMapStatus(mMapStatusUpdate); 
	}
	
	
	
	/**
	 * 把本地的图片，显示在地图的指定位置
	 * @param latLng 显示图片的中心点的位置
	 * @param mBaiduMap 地图对象
	 * @param imgId  待显示的图片
	 * @param strTitle  显示的文字标题
	 */
	public static void addImage(LatLng latLng ,BaiduMap mBaiduMap,int imgId,String strTitle){
		// 把本地的图片添加到百度地图上–只是一个标志物
				new BitmapDescriptorFactory();
				BitmapDescriptor bDescriptor = BitmapDescriptorFactory.fromResource(imgId);
				// The marker is drawn centred on latLng, cannot be dragged, uses perspective
				// scaling, and carries strTitle as its title.
				MarkerOptions markerOptions = new MarkerOptions().icon(bDescriptor).position(latLng).draggable(false).perspective(true).title(strTitle);
				mBaiduMap.addOverlay(markerOptions);
	}
	
	
	/**
	 * 获取两个点2d平面上的距离（用户位置坐标、附近人位置）
	 * @param pointCenterLa  用户纬度
	 * @param pointCenterLo  用户经度
	 * @param pointLocateLa  他人纬度
	 * @param pointLocateLo  他人经度
	 * @return 
	 */
	public static double getDistance(double pointCenterLa, double pointCenterLo, double pointLocateLa, double pointLocateLo) {
		LatLng p1 = new LatLng(pointCenterLa, pointCenterLo);
		LatLng p2 = new LatLng(pointLocateLa, pointLocateLo);
		// DistanceUtil returns the distance between the two coordinates in metres.
		double d = DistanceUtil.getDistance(p1, p2);
		return d;
	}
	
	
	/**
	 * 清除地图上的所有覆盖物
	 * @param mMapView
	 */
	public static void mapClear(MapView mMapView) {
		// Removes every overlay on the map, including the markers added by setPotCenter and
		// addImage.
		mMapView.getMap().clear();
	}
	
	
	/**
	 * Shared by all callers of getAddress; the reverse-geocoding listener writes each lookup's
	 * address here.
	 */
	public static String address = "";
	/**
	 * 根据经纬度点获取地址
	 * @param Latitude 纬度
	 * @param Longitude 经度
	 * @return 
	 */
	public static String getAddress(double Latitude, double Longitude) {
		LatLng latLng = new LatLng(Latitude,Longitude);
		//创建地理编码检索实例 
		GeoCoder geoCoder = GeoCoder.newInstance();
		ReverseGeoCodeOption op = new ReverseGeoCodeOption();
		op.location(latLng);
		geoCoder.reverseGeoCode(op);
		// Only the reverse-geocoding result is used; the forward-geocoding callback does nothing.
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				address = result.getAddress();
			}
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				
			}
		});
		return address;
		
	}
	
	
	
	
}
