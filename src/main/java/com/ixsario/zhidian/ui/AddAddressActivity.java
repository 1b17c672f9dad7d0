/*
 * Runs the screen for creating or editing a delivery address. It collects contact name, phone,
 * area and detail address, plus a map point picked by tapping or by geocoding a typed search.
 * Without an "sId" extra it starts from the stored location; with one it first loads that record
 * from the server. Map taps and search results both end in a reverse geocode, whose callback fills
 * province, city, region and the detail address, with iType telling that callback what to do. Save
 * builds a signed JSON request that HttpUtilHelper sends, and successCallback dispatches the reply
 * by request tag.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.UtilMap;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.ScrollViewExtend;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends Activity implements View.OnClickListener, OnGetGeoCoderResultListener, HttpUtilHelper.HttpUtilHelperCallback {

    /**
     * Request tags passed to doCommandHttpJson and handed back to successCallback and
     * errorCallback, which switch on them to tell the three server calls apart.
     */
    private static final int ADD_ADDRESS = 0;
    private static final int GET_ADDRESS_INFO = 1;
    private static final int EDIT_ADDRESS = 2;

    @ViewInject(R.id.tv_title_bar_title) private TextView tv_title_bar_title;
    @ViewInject(R.id.edit_contact_name) private EditText edit_contact_name;
    @ViewInject(R.id.edit_contact_phone) private EditText edit_contact_phone;
    @ViewInject(R.id.edit_search_address) private EditText edit_search_address;
    @ViewInject(R.id.edit_detail_address) private EditText edit_detail_address;
    @ViewInject(R.id.img_set_default) private ImageView img_set_default;
    @ViewInject(R.id.map_view) private MapView mapView;
    @ViewInject(R.id.tv_area) private TextView tv_area;
    @ViewInject(R.id.sv_add_address) private ScrollViewExtend sv_add_address;

    private BitmapDescriptor bitmap;
    private BaiduMap baiduMap;
    /**
     * Province, city and region come from the stored location, a reverse geocode or the loaded
     * record, and stay null until one of these has run.
     */
    private String city,phone,name,title;
    private String address ="";
    private String searchAddress ="";
    private String region,province;
    private String sId;
    /**
     * The point sent as lng and lat on save; every path that moves the marker or loads a record
     * overwrites both.
     */
    private double latitude,longitude;
    private boolean isDefault = false;
    private HttpUtilHelper utilHelper;
    private LoadingDialog dialog;
    private GeoCoder mSearch = null; // 搜索模块

    /**
     * Set to 1 by getAddress just before it starts a reverse geocode, then read and reset to 0 by
     * onGetReverseGeoCodeResult to choose what the result does.
     */
    private int iType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        MyApplication.addActivity(this);
        initView();
    }

    private void initView() {
        // Injection must run first, since every @ViewInject field used below is null until it
        // does.
        ViewUtils.inject(this);
        utilHelper =new HttpUtilHelper(this, this);
        dialog =new LoadingDialog(this);
        title =getIntent().getStringExtra("title");

        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        if(Utils.isEmpty(title)){
            title ="添加地址";
        }
        tv_title_bar_title.setText(title);

        baiduMap =mapView.getMap();
        sId =getIntent().getStringExtra("sId");
        bitmap =BitmapDescriptorFactory.fromResource(R.drawable.img_location);
        // An empty or missing sId means a new address; otherwise the screen edits the record with
        // that id, and its fields are filled later when the reply arrives.
        if(Utils.isEmpty(sId)){
            //新建地址则用定位信息设置地图中心并设置地址
            if(!Utils.isEmpty(MyApplication.locationProvence)){
                // The area label is only filled when a located province is known, but the street
                // is copied either way.
                province = MyApplication.locationProvence;
                city = MyApplication.locationCity;
                region = MyApplication.locationDistrict;
                tv_area.setText(province + city + region);
            }
            address = MyApplication.locationStreet;
            edit_detail_address.setText(address);
            // The stored coordinates come back as strings and are parsed into the initial point,
            // and the map is centred there at zoom level 16.
            latitude = Double.parseDouble(Utils.getLatitude(this));
            longitude = Double.parseDouble(Utils.getLongitude(this));
            UtilMap.setPotCenter(baiduMap, 16, latitude, longitude);
        }else{
            //编辑地址则根据sId获取收货地址详情
            getAddressInfo(Utils.getUserId(this), sId);
        }

        // While a finger is down or moving on the map's first child, the enclosing scroll view is
        // told not to intercept, so a drag pans the map instead of scrolling the form; ACTION_UP
        // hands interception back.
        View v = mapView.getChildAt(0);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	if(event.getAction() == MotionEvent.ACTION_UP){
                     sv_add_address.requestDisallowInterceptTouchEvent(false);
               }else{
                   sv_add_address.requestDisallowInterceptTouchEvent(true);
               }
                // Returning false leaves the event unconsumed, so the map still handles the
                // gesture itself.
                return false;
            }
        });
        // A tap replaces any previous marker with one at the tapped point and reverse geocodes it,
        // so the area label and detail address follow the tap.
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                baiduMap.clear();
                MarkerOptions options = new MarkerOptions().position(latLng).icon(bitmap);
                baiduMap.addOverlay(options);
                getAddress(latitude,longitude);
            }

            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }
        });

        // Creates another GeoCoder and points the field at it; from here on, searches and their
        // results go through this instance.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save_address: //保存地址
                name = edit_contact_name.getText().toString().trim();
                phone = edit_contact_phone.getText().toString().trim();
                address = edit_detail_address.getText().toString().trim();
                // Only name, phone and detail address are checked. If no map point or search
                // result was chosen for a new address, the located coordinates set in initView
                // are sent.
                if(!Utils.isEmpty(name) && !Utils.isEmpty(phone) && !Utils.isEmpty(address)){
                    // With no sId the record is created; otherwise the same fields plus sId are
                    // sent as an edit. Coordinates go as decimal strings, so 31.2 is sent as
                    // "31.2".
                    if(Utils.isEmpty(sId)){
                        addAddress(Utils.getUserId(this), name, phone, province, city
                                , region, address, isDefault, longitude + "", latitude + "");
                    }else{
                        editAddress(Utils.getUserId(this), sId, name, phone, province, city
                                , region, address, isDefault, longitude + "", latitude + "");
                    }
                }else{
                    Utils.showToast(this,"请完善地址信息");
                }
                break;
            // Geocodes the typed text within the located city, not the area shown on screen; the
            // answer arrives in onGetGeoCodeResult.
            case R.id.img_search_address://搜索地址
                searchAddress = edit_search_address.getText().toString().trim();
                if(!Utils.isEmpty(searchAddress)){
                 	mSearch.geocode(new GeoCodeOption().city(MyApplication.locationCity).address(searchAddress));
                }else{
                    Utils.showToast(this,"请输入搜索地址");
                }
                break;
            // Only flips the local flag and its icon; nothing reaches the server until save.
            case R.id.ll_set_default://设置默认地址
                if(isDefault){
                    img_set_default.setBackgroundResource(R.drawable.img_unchoose);
                    isDefault = false;
                }else{
                    img_set_default.setBackgroundResource(R.drawable.img_choose);
                    isDefault = true;
                }
                break;
            case R.id.ll_title_bar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view needs the activity's destroy, resume and pause forwarded to it, which these
        // three overrides do.
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // On a failed or empty search the previous point and fields are kept and only a toast is
        // shown.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        // Clears earlier markers so one marker shows the found spot, and recentres without
        // changing the zoom.
        baiduMap.clear();
        baiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_location)));
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
        latitude = result.getLocation().latitude;
        longitude = result.getLocation().longitude;
        // The found point is reverse geocoded, so the area label and detail address come from map
        // data rather than the typed search text.
        getAddress(latitude,longitude);
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        // getAddress sets iType to 1 before each request, so a result normally takes the else
        // branch. This branch runs when the flag was already reset, for example when two lookups
        // were in flight and the first result came back; it marks the point and starts one more
        // lookup.
        if(iType==0){
            baiduMap.clear();
            baiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_location)));
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
            latitude = result.getLocation().latitude;
            longitude = result.getLocation().longitude;
            getAddress(latitude,longitude);
        }else{
            iType=0;
            // These replace the province, city and region that save will send.
            province = result.getAddressDetail().province;
            city = result.getAddressDetail().city;
            region = result.getAddressDetail().district;
            String area = province + city + region;
            tv_area.setText(area);
            // The detail address is what follows the area prefix in the full address. With area
            // "ABC" (3 characters) and full address "ABC Road 5", the field becomes " Road 5".
            // Only lengths are compared, not text, and a full address shorter than the area leaves
            // the field unchanged.
            if(result.getAddress().length()>=area.length()){
                address = result.getAddress().
                        substring(area.length(), result.getAddress().length());
                edit_detail_address.setText(address);
            }
        }
    }

    /**
     * Marks the pending lookup with iType 1 and starts an asynchronous reverse geocode, handled in
     * onGetReverseGeoCodeResult.
     */
    private void getAddress(double Latitude, double Longitude) {
        iType=1;
        LatLng latLng = new LatLng(Latitude, Longitude);
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    @Override
    public void successCallback(int tag,String result) {
        // The dialog is dismissed before parsing, so it also closes when the reply is malformed.
        dialog.dismiss();
        JSONObject object;
        JSONObject dataObject;
        try {
            object = new JSONObject(result);
            int code = object.getInt("code");
            // Any non-zero code shows the server message and opens the login screen, whatever the
            // request was.
            if (code == 0) {
                switch (tag) {
                    case ADD_ADDRESS:
                        Utils.showToast(AddAddressActivity.this, object.getString("message"));
                        // Besides code 0, each branch also requires UtilJSONHelper.isSuccess
                        // before acting.
                        if (UtilJSONHelper.isSuccess(result)) {
                            // The static flag on SelectAddressActivity is the only signal this
                            // screen gives that an address was added before it closes.
                            SelectAddressActivity.isAddSucced=true;
                            finish();
                        }
                        break;
                    case GET_ADDRESS_INFO:
                        if (UtilJSONHelper.isSuccess(result)) {
                            // data and its nested address are read as strings and parsed again
                            // into objects.
                            dataObject = new JSONObject(object.getString("data"));
                            dataObject = new JSONObject(dataObject.getString("address"));
                            sId = dataObject.getString("sId");
                            name = dataObject.getString("sName");
                            phone = dataObject.getString("sPhone");
                            province = dataObject.getString("sProvince");
                            city = dataObject.getString("sCity");
                            region = dataObject.getString("sRegion");
                            address = dataObject.getString("sAddress");
                            isDefault = dataObject.getBoolean("bIsDefault");
                            // lng and lat arrive as strings and are parsed to doubles; the map is
                            // centred on them but no marker is placed.
                            longitude = Double.parseDouble(dataObject.getString("lng"));
                            latitude = Double.parseDouble(dataObject.getString("lat"));
                            UtilMap.setPotCenter(baiduMap, 16, latitude, longitude);
                            edit_contact_name.setText(name);
                            edit_contact_phone.setText(phone);
                            tv_area.setText(province + city + region);
                            edit_detail_address.setText(address);
                            // Only the checked icon is set; when false the icon stays as the
                            // layout gives it.
                            if(isDefault){
                                img_set_default.setBackgroundResource(R.drawable.img_choose);
                            }
                        }
                        break;
                    case EDIT_ADDRESS:
                        Utils.showToast(AddAddressActivity.this, object.getString("message"));
                        if (UtilJSONHelper.isSuccess(result)) {
                            finish();
                        }
                        break;
                }
            } else {
            	Utils.showToast(AddAddressActivity.this, object.getString("message"));
    			Utils.intentLogin(AddAddressActivity.this);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void errorCallback(int tag) {
        // Every failed request, whatever its tag, gets the same toast.
        dialog.dismiss();
        Utils.showToast(AddAddressActivity.this,"服务器连接失败！");
    }

    /**
     * 添加收货地址
     */
    private void addAddress(String loginmemberId,String sName,String sPhone,String sProvince,String sCity,String sRegion
            ,String sAddress,boolean bIsDefault,String lng, String lat) {
        // Builds the add request: an envelope with method, appkey, timestamp, a 10-character nonce
        // and the member id, with the address fields nested under "address".
        try {
            RequestParams params =new RequestParams("UTF-8");
            JSONObject object = new JSONObject();
            object.put("method", "member.address.add");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("loginmemberId", loginmemberId);
            JSONObject addObject=new JSONObject();
            addObject.put("sName", sName);
            addObject.put("sPhone", sPhone);
            addObject.put("sProvince", sProvince);
            addObject.put("sCity", sCity);
            addObject.put("sRegion", sRegion);
            addObject.put("sAddress", sAddress);
            addObject.put("bIsDefault", bIsDefault);
            addObject.put("lng", lng);
            addObject.put("lat", lat);
            object.put("address", addObject);
            // The whole envelope is passed to Utils.setSign, and the string it returns is the body
            // that is sent.
            String strSignString =Utils.setSign(object.toString());
            params.setBodyEntity(new StringEntity(strSignString,"UTF-8"));
            params.setContentType("applicatin/json");
            // The dialog is shown only after the body is built, so an exception while building
            // opens no dialog; successCallback or errorCallback dismisses it.
            dialog.show();
            utilHelper.doCommandHttpJson(params, ADD_ADDRESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 编辑收货地址
     */
    private void editAddress(String loginmemberId,String sId,String sName,String sPhone,String sProvince,String sCity,String sRegion
            ,String sAddress,boolean bIsDefault,String lng, String lat) {
        // Same envelope and signing as addAddress, but with method member.address.edit and sId
        // added inside the address object.
        try {
            RequestParams params =new RequestParams("UTF-8");
            JSONObject object = new JSONObject();
            object.put("method", "member.address.edit");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("loginmemberId", loginmemberId);
            JSONObject addObject=new JSONObject();
            addObject.put("sId", sId);
            addObject.put("sName", sName);
            addObject.put("sPhone", sPhone);
            addObject.put("sProvince", sProvince);
            addObject.put("sCity", sCity);
            addObject.put("sRegion", sRegion);
            addObject.put("sAddress", sAddress);
            addObject.put("bIsDefault", bIsDefault);
            addObject.put("lng", lng);
            addObject.put("lat", lat);
            object.put("address", addObject);
            String strSignString =Utils.setSign(object.toString());
            params.setBodyEntity(new StringEntity(strSignString,"UTF-8"));
            params.setContentType("applicatin/json");
            dialog.show();
            utilHelper.doCommandHttpJson(params, EDIT_ADDRESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取收货地址详细信息
     * @param loginmemberId
     * @param sId
     */
    private void getAddressInfo(String loginmemberId,String sId) {
        // Requests one address by sId, placed at the top level of the envelope; the reply is
        // parsed in successCallback under GET_ADDRESS_INFO.
        try {
            RequestParams params =new RequestParams("UTF-8");
            JSONObject object = new JSONObject();
            object.put("method", "member.address.get.single");
            object.put("appkey", "YOUR_APP_KEY");
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("loginmemberId", loginmemberId);
            object.put("sId", sId);
            String strSignString =Utils.setSign(object.toString());
            params.setBodyEntity(new StringEntity(strSignString,"UTF-8"));
            params.setContentType("applicatin/json");
            dialog.show();
            utilHelper.doCommandHttpJson(params, GET_ADDRESS_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
