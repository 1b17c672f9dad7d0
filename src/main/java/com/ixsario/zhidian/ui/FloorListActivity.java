/*
 * Shows the stores on one floor, which is identified by the sId passed in the starting Intent
 * along with its name and coordinates. initView reads those extras, sends the home.get.floordetail
 * request through HttpUtilHelper and sets up the list, whose rows come from floorLists, shared
 * with FloorListAdapter. successCallback parses the FloorList array into NewFloorList objects,
 * appends them and refreshes the adapter. Flags in the response can also open a coupon dialog or
 * show a login hint. Tapping a row opens ShopActivity for that store's sId.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.FloorListAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.NewFloorList;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.PopDialog;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 楼层详情列表
 * 
 */
public class FloorListActivity extends Activity implements
		View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	
	@ViewInject(R.id.ptrlv_floor)
	private PullToRefreshListView ptrlv_floor;
	
	/**
	 * Pull-down does nothing; pull-up sets isShow to false and repeats the same request with
	 * unchanged sId, lng and lat.
	 */
	private PullToRefreshBase.OnRefreshListener2 <ListView> onRefreshListener2;
	/** 网络请求类 */
	private HttpUtilHelper utilHelper;
	private final static int GET_FLOOR_DETAIL = 1;
	private LoadingDialog dialog;
	private String sId;
	private String sFloorName;
	private String lng;
	private String lat;
	/**
	 * Sent with the request and also used to decide whether the sMemberLoginMsg hint is shown.
	 */
	private String sMemberId;
	private NewFloorList newFloorList;
	/**
	 * Handed to the adapter by reference and only ever appended to, so new rows appear after
	 * notifyDataSetChanged; each successful response adds rows and never clears the old ones.
	 */
	private List<NewFloorList> floorLists = new ArrayList<NewFloorList>();
	private FloorListAdapter adapter;
	private PopDialog couponDialog;

	/**
	 * Text views inside the coupon dialog's content, looked up again each time the dialog is
	 * built.
	 */
	private TextView couponprice, couponexpdate;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(this);
		setContentView(R.layout.activity_floorlist);
		initView();
	}
	
	
	private void initView() {
		ViewUtils.inject(this);
		sId = getIntent().getStringExtra("sId");
		sFloorName = getIntent().getStringExtra("sFloorName");
		lng = getIntent().getStringExtra("lng");
		lat = getIntent().getStringExtra("lat");
		utilHelper = new HttpUtilHelper(this, this);
		sMemberId = Utils.getUserId(this);
		dialog = new LoadingDialog(this);
		
		// isShow is still true at this point, so the first load shows the loading dialog.
		getFloorDetail(sId, lng, lat);

		
		// When the extra is missing or empty, the title keeps whatever text the layout gives it.
		if (!Utils.isEmpty(sFloorName)) {
			tv_title_bar_title.setText(sFloorName);			
		}

        onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	isShow = false;
				getFloorDetail(sId, lng, lat);
            }
        };
        ptrlv_floor.setOnRefreshListener(onRefreshListener2);
        ptrlv_floor.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new FloorListAdapter(this, floorLists);
        ptrlv_floor.setAdapter(adapter);
        ptrlv_floor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                Intent intent = new Intent(FloorListActivity.this, ShopActivity.class);
				// The clicked position is shifted down by one before indexing floorLists, so the
				// row at position 1 opens floorLists.get(0).
				intent.putExtra("sBusinessId", floorLists.get(i-1).sId);
				startActivity(intent);
            }
        });
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back: // 关闭
			finish();
			break;
		}
	}

	
	@Override
	public void successCallback(int tag, String result) {
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			// A non-zero code only shows the server message; nothing is added to the list.
			if (code == 0) {
				switch (tag) {
				case GET_FLOOR_DETAIL:
					if (UtilJSONHelper.isSuccess(result)) {
						// FloorList is read as a string and then parsed again into a JSONArray.
						JSONArray dataArray = new JSONArray(object.getJSONObject("data").getString("FloorList"));
						// The coupon dialog is built and shown only when isshowcoupon is true; a
						// Price of "10" becomes "10元 专区优惠券". It closes only through its
						// dialog_sure button.
						if (object.getJSONObject("data").getBoolean("isshowcoupon")) {
							View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_couponfloor, null);
							couponprice = (TextView) contentView.findViewById(R.id.coupon_price);
							couponexpdate = (TextView) contentView.findViewById(R.id.coupon_expdate);
							couponprice.setText(object.getJSONObject("data").getJSONObject("coupondetail").getString("Price")+"元 专区优惠券");
							couponexpdate.setText("使用期限:"+object.getJSONObject("data").getJSONObject("coupondetail").getString("ExpDate"));
							// PopDialog gets the layout and the clickable id, and its content is
							// then replaced by the inflated view that holds the filled-in texts.
							couponDialog = new PopDialog(this, R.layout.dialog_couponfloor, new int[]{R.id.dialog_sure});
							couponDialog.setContentView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							couponDialog.setOnCenterItemClickListener(new PopDialog.OnCenterItemClickListener() {
								
								@Override
								public void OnCenterItemClick(PopDialog dialog, View view) {
									switch (view.getId()) {
									case R.id.dialog_sure:
										couponDialog.dismiss();
										break;
									}
									
								}
							});
							couponDialog.show();
						}
						// Every element must have all nine keys: a missing one makes getString or
						// getInt throw and ends the loop, so rows added before it stay in
						// floorLists but the adapter is not notified.
						for (int i = 0; i < dataArray.length(); ++i) {
							newFloorList = new NewFloorList();
							newFloorList.sFloorId = dataArray.getJSONObject(i).getString("sFloorId");
							newFloorList.sId = dataArray.getJSONObject(i).getString("sId");
							newFloorList.sStoreName = dataArray.getJSONObject(i).getString("sStoreName");
							newFloorList.sStoreLogo = dataArray.getJSONObject(i).getString("sStoreLogo");
							newFloorList.sMainProducts = dataArray.getJSONObject(i).getString("sMainProducts");
							newFloorList.lng = dataArray.getJSONObject(i).getString("lng");
							newFloorList.lat = dataArray.getJSONObject(i).getString("lat");
							newFloorList.score = dataArray.getJSONObject(i).getInt("score");
							newFloorList.distance = dataArray.getJSONObject(i).getString("distance");
							floorLists.add(newFloorList);
						}
						// Runs only after the whole array has been added, so the list redraws once
						// per response.
						adapter.notifyDataSetChanged();
						int iscouponfloor = object.getJSONObject("data").getInt("iscouponfloor");
						// The login hint appears only for an empty member id with iscouponfloor
						// above zero; for example an empty id and 1 show the toast, while a
						// logged-in user never sees it.
						if (Utils.isEmpty(sMemberId) && iscouponfloor > 0) {
							Utils.showToast(this, object.getJSONObject("data").getString("sMemberLoginMsg"));
						}
					}
					break;
				}
			} else {
				Utils.showToast(this, object.getString("message"));
			}
		} catch (JSONException e) {
			// A parse failure is only logged; the loading dialog was already dismissed above.
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		// A failed request only closes the dialog, with no message and no change to the list.
		dialog.dismiss();
	}
	
	
	/**
	 * 楼层详情
	 * 
	 */
	private void getFloorDetail(String sId, String lng, String lat) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			// 创建JSONObject
			JSONObject jsonObject = new JSONObject();
			// 加入元素
			jsonObject.put("method", "home.get.floordetail");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			jsonObject.put("sId", sId);
			jsonObject.put("lng", lng);
			jsonObject.put("lat", lat);
			jsonObject.put("sMemberId", sMemberId);
			String str = jsonObject.toString();
			String signString = jsonObject.toString();
			// Utils.setSign receives the finished JSON text, and what it returns is sent as the
			// body.
			params.setBodyEntity(new StringEntity(Utils.setSign(signString), "UTF-8"));// 加入Json数据
			params.setContentType("applicatin/json");
			
			// isShow is true for the first load and false after a pull-up, so refreshes run
			// without the loading dialog.
			if (isShow) {
				dialog.show();
			}
			utilHelper.doCommandHttpJson(params, GET_FLOOR_DETAIL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Although declared last, the field is set to true when the object is constructed, before
	 * onCreate, so the first getFloorDetail call sees true.
	 */
	private boolean isShow = true;

}
