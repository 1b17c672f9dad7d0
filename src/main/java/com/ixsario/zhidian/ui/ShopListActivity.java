/*
 * Shows a paged list of stores fetched from the server and lets the user pick one. inintView wires
 * the listeners and sends the first request. getShopList posts a signed JSON body through
 * HttpUtilHelper, and the reply arrives in successCallback or errorCallback. The page field is
 * shared between the refresh listener and both callbacks: page 1 replaces the list and later pages
 * append to it. Tapping a store hands the received item list and the store id to
 * SelectAddressActivity and closes this screen.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.ShopGanXiAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.GanXiEntity;
import com.ixsario.zhidian.entity.GanXiShopEntity;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 选择店铺
 * */
public class ShopListActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback {
	@ViewInject(R.id.ptrlv_gx_shop)
	private PullToRefreshListView ptrlv_gx_shop;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	private List<GanXiShopEntity> ganXiShopEntities = new ArrayList<GanXiShopEntity>();
	/**
	 * Item list received from the previous screen; it is only passed on unchanged when a store is
	 * chosen.
	 */
	private List<GanXiEntity> ganXiEntities;
	private ShopGanXiAdapter adapter;
	/**
	 * Page size sent as "rows" on every request; together with page it selects which slice of
	 * stores the server returns.
	 */
	private int rows = 10;
	private int page = 1;
	/**
	 * Total store count reported by the last successful reply, compared with the loaded count to
	 * decide whether pull-up stays enabled.
	 */
	private int iTotleNum = 0;
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoplist);
		MyApplication.addActivity(this);
		inintView();
	}

	private void inintView() {
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		// Cast of the extra to a list; a missing bundle or extra would fail here before any
		// request is sent.
		ganXiEntities = (List<GanXiEntity>) bundle.get("sGanXiEntities");
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		tv_title_bar_title.setText("选择店铺");
		oListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1 so the success callback clears the list instead of
				// appending duplicates.
				page = 1;
				getShopList(rows, page, Utils.getLongitude(ShopListActivity.this),
						Utils.getLatitude(ShopListActivity.this), false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page is advanced before the request; errorCallback rolls it back if the request
				// fails.
				page++;
				getShopList(rows, page, Utils.getLongitude(ShopListActivity.this),
						Utils.getLatitude(ShopListActivity.this), false);
			}
		};
		ptrlv_gx_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("sGanXiEntities", (Serializable) ganXiEntities);
				// The click position is reduced by one before indexing, so position 1 selects the
				// first loaded store.
				bundle.putString("sStoreId", ganXiShopEntities.get(arg2 - 1).sId);
				bundle.putInt("type", 1);
				startActivity(new Intent(ShopListActivity.this,
						SelectAddressActivity.class).putExtras(bundle));
				finish();
			}
		});
		ptrlv_gx_shop.setOnRefreshListener(oListener2);
		adapter = new ShopGanXiAdapter(this, ganXiShopEntities);
		ptrlv_gx_shop.setAdapter(adapter);
		// The first load shows the loading dialog; refresh-triggered loads pass false because the
		// list shows its own indicator.
		getShopList(rows, page, Utils.getLongitude(this),
				Utils.getLatitude(this), true);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void getShopList(int rows, int page, String lng, String lat,
			boolean isShow) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("method", "clean.store.list");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("rows", rows);
			jsonObject2.put("page", page);
			jsonObject.put("param", jsonObject2);
			jsonObject.put("lng", lng);
			jsonObject.put("lat", lat);
			String sBody = jsonObject.toString();
			// Drops the closing brace, appends a signature computed over the unsigned body, then
			// closes the object again. For example, {"method":…} becomes
			// {"method":…,"signature":"<sign>"}.
			sBody = new StringBuilder(sBody.substring(0, sBody.length() - 1))
					.append(",\"signature\":").append("\"")
					.append(Utils.buildSign(sBody)).append("\"").append("}")
					.toString();
			params.setBodyEntity(new StringEntity(sBody, "UTF-8"));
			params.setContentType("applicatin/json");
			if (isShow) {
				dialog.show();
			}
			utilHelper.doCommandHttpJson(params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		try {
			dialog.dismiss();
			ptrlv_gx_shop.onRefreshComplete();
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getBoolean("success")) {
				// Clears only for the first page so pull-down replaces the list while later pages
				// append.
				if (page == 1) {
					ganXiShopEntities.clear();
				}
				JSONArray jsonArray = jsonObject.getJSONObject("data")
						.getJSONArray("data");
				iTotleNum = jsonObject.getJSONObject("data").getInt("total");
				for (int i = 0; i < jsonArray.length(); i++) {
					ganXiShopEntities.add(UtilJSONHelper.getSingleBean(
							jsonArray.getString(i), GanXiShopEntity.class));
				}
				adapter.notifyDataSetChanged();
				// With total 25 and 20 loaded, both directions stay enabled; once all 25 are
				// loaded only pull-down remains.
				if (iTotleNum > ganXiShopEntities.size()) {
					ptrlv_gx_shop.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					ptrlv_gx_shop.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				// An unsuccessful reply leaves the list and page unchanged and shows the server
				// message.
				Utils.showToast(this, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			Utils.showToast(this, "数据解析异常，请稍后再试");
		}
	}

	@Override
	public void errorCallback(int tag) {
		try {
			dialog.dismiss();
			ptrlv_gx_shop.onRefreshComplete();
			// Undoes the increment from a failed pull-up: if page 2 fails it returns to 1, so the
			// next pull-up asks for page 2 again. Page 1 is never lowered.
			if (page > 1) {
				page--;
			}
			Utils.showToast(this, "服务请求异常，请稍后再试");
		} catch (Exception e) {
		}
	}
}
