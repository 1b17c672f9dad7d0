/*
 * Shows the user's collected goods and collected shops as two tabs, each a fragment swapped into
 * one content frame, and fetches the collection list from the server. The static getCollectionList
 * posts a signed request through the static helper and loading dialog, so it works only after
 * initView has created them. Its reply comes back to successCallback with tag 0. The current type
 * (8 for goods, 9 for shops) decides which refresh method parses the reply. Each refresh method
 * fills that fragment's list and, in a finally block, hands it back with the total so the fragment
 * can redraw.
 */
package com.ixsario.zhidian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.CollectionBusiness;
import com.ixsario.zhidian.entity.CollectionGood;
import com.ixsario.zhidian.fragment.FragmentMyCollectionGoods;
import com.ixsario.zhidian.fragment.FragmentMyCollectionShops;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏
 * 
 */
@SuppressLint("NewApi") public class MyCollectionActivity extends Activity
		implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tvTitle;

	@ViewInject(R.id.rl_my_collection_goods)
	private RelativeLayout rl_my_collection_goods;
	@ViewInject(R.id.rl_my_collection_shops)
	private RelativeLayout rl_my_collection_shops;

	@ViewInject(R.id.tv_my_collection_goods)
	private TextView tv_my_collection_goods;
	@ViewInject(R.id.tv_my_collection_shops)
	private TextView tv_my_collection_shops;

	@ViewInject(R.id.view_pink_line_my_collection_goods)
	private View view_pink_line_my_collection_goods;
	@ViewInject(R.id.view_pink_line_my_collection_shop)
	private View view_pink_line_my_collection_shop;

	private FragmentMyCollectionGoods goodsFragment;
	private FragmentMyCollectionShops shopsFragment;

	/**
	 * Static so the static getCollectionList can reach it. Each initView replaces it, so replies
	 * go to the callbacks of the most recently created instance.
	 */
	private static HttpUtilHelper utilHelper;

	/**
	 * Static for the same reason as utilHelper; getCollectionList shows it and the callbacks
	 * dismiss it.
	 */
	private static LoadingDialog dialog;
	/**
	 * Last total the server reported. It is kept in a field so the finally blocks can pass the
	 * previous value on when a reply fails to parse.
	 */
	private int total = 0;
	/**
	 * Selected tab: 8 for goods, 9 for shops. successCallback reads it to decide which list a
	 * reply belongs to.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		MyApplication.addActivity(this);

		initView();
	}

	private void initView() {
		// Injection must run before any annotated view field below is touched, or they are still
		// null.
		ViewUtils.inject(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);

		tvTitle.setText("我的收藏");

		// Any extra other than 8 or 9 leaves the frame empty and neither tab highlighted until a
		// tab header is tapped.
		type = getIntent().getIntExtra("type", 8);

		goodsFragment = new FragmentMyCollectionGoods();
		shopsFragment = new FragmentMyCollectionShops();

		if (type == 8) {
			getFragmentManager().beginTransaction()
					.replace(R.id.fl_my_collection_content, goodsFragment)
					.commit();
			view_pink_line_my_collection_goods.setVisibility(View.VISIBLE);
			view_pink_line_my_collection_shop.setVisibility(View.GONE);
			tv_my_collection_goods
					.setTextColor(getResources().getColor(R.color.pink));
			tv_my_collection_shops.setTextColor(getResources().getColor(R.color.text_black));
		} else if (type == 9) {
			getFragmentManager().beginTransaction()
					.replace(R.id.fl_my_collection_content, shopsFragment)
					.commit();
			view_pink_line_my_collection_goods.setVisibility(View.GONE);
			view_pink_line_my_collection_shop.setVisibility(View.VISIBLE);
			tv_my_collection_goods.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_collection_shops
					.setTextColor(getResources().getColor(R.color.pink));
		}

		ll_title_bar_back.setOnClickListener(this);

		rl_my_collection_goods.setOnClickListener(this);
		rl_my_collection_shops.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			this.finish();
			break;
		case R.id.rl_my_collection_goods:
			// Resetting type here makes list replies that arrive after the switch fill the goods
			// list.
			type = 8;
			getFragmentManager().beginTransaction()
					.replace(R.id.fl_my_collection_content, goodsFragment)
					.commit();
			view_pink_line_my_collection_goods.setVisibility(View.VISIBLE);
			view_pink_line_my_collection_shop.setVisibility(View.GONE);
			tv_my_collection_goods
					.setTextColor(getResources().getColor(R.color.pink));
			tv_my_collection_shops.setTextColor(getResources().getColor(R.color.text_black));
			break;
		case R.id.rl_my_collection_shops:
			// From now on, list replies are parsed as shops.
			type = 9;
			getFragmentManager().beginTransaction()
					.replace(R.id.fl_my_collection_content, shopsFragment)
					.commit();
			view_pink_line_my_collection_goods.setVisibility(View.GONE);
			view_pink_line_my_collection_shop.setVisibility(View.VISIBLE);
			tv_my_collection_goods.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_collection_shops
					.setTextColor(getResources().getColor(R.color.pink));
			break;

		default:
			break;
		}
	}

	/**
	 * 获取我的收藏list
	 * 
	 * @param loginmemberId
	 * @param rows 每页显示行数
	 * @param page 第几页
	 */
	public static void getCollectionList(String loginmemberId, int rows,
			int page, int iType) {
		// Builds the envelope from method, appkey, timestamp, a 10-character nonce, member id and
		// iType, with paging nested under param. Utils.setSign turns the serialized JSON into the
		// body that is sent. An exception is only printed, and if it happens before dialog.show
		// the dialog never appears.
		try {
			RequestParams params = new RequestParams("UTF-8");

			JSONObject param = new JSONObject();
			param.put("rows", rows);
			param.put("page", page);

			JSONObject object2 = new JSONObject();
			object2.put("method", "member.collection.get.list");
			object2.put("appkey", "YOUR_APP_KEY");
			object2.put("timestamp", Utils.getTimestamp());
			object2.put("noncestr", Utils.getRandomString(10));
			object2.put("loginmemberId", loginmemberId);
			object2.put("iType", iType);
			object2.put("param", param);
			final String strSignString = object2.toString();
			params.setBodyEntity(new StringEntity(Utils
					.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			// Tag 0 routes the reply to the list branch of successCallback.
			utilHelper.doCommandHttpJson(params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		try {
			// Dismissed first so the dialog closes even when parsing below fails. Such failures
			// are caught and swallowed without any message.
			dialog.dismiss();
			Log.d("ixsario", result);
			JSONObject object = new JSONObject(result);
			switch (tag) {
			case 0:// 获取我的收藏list
				// The tab selected when the reply arrives decides this, not the tab selected when
				// the request was sent.
				if (type == 8) {
					refreshCoolectionGoodsList(object);
				} else {
					refreshCoolectionBusinessList(object);
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void errorCallback(int tag) {
		dialog.dismiss();
		Utils.showToast(this, "获取数据失败");
	}

	private void refreshCoolectionGoodsList(JSONObject object) {
		try {
			// A page of 1 replaces the list; any later page appends to it. For example, page 2
			// with 10 items grows a 10-item list to 20.
			if (object.getBoolean("success")) {
				if (goodsFragment.page == 1) {
					goodsFragment.goods.clear();
				}
				total = object.getJSONObject("data").getInt("total");
				JSONArray array = object.getJSONObject("data").getJSONArray(
						"data");
				for (int i = 0; i < array.length(); i++) {
					goodsFragment.goods.add(UtilJSONHelper
							.getSingleBean(array.getString(i),
									CollectionGood.class));

				}
			} else {
				Utils.showToast(this, "获取数据失败");
			}
		} catch (Exception e) {
			Utils.showToast(this, "获取数据失败");
		} finally {
			// Runs after success, after a false success flag and after an exception. The fragment
			// is told to redraw every time, with the current list and the last known total.
			goodsFragment.refreshList(goodsFragment.goods, total);
		}
	}

	private void refreshCoolectionBusinessList(JSONObject object) {
		try {
			if (object.getBoolean("success")) {
				// Same paging rule as the goods list: page 1 clears the list, later pages append.
				if (shopsFragment.page == 1) {
					shopsFragment.businesses.clear();
				}
				total = object.getJSONObject("data").getInt("total");
				JSONArray array = object.getJSONObject("data").getJSONArray(
						"data");
				for (int i = 0; i < array.length(); i++) {
					shopsFragment.businesses.add(UtilJSONHelper
							.getSingleBean(array.getString(i),
									CollectionBusiness.class));

				}
			} else {
				Utils.showToast(this, "获取数据失败");
			}
		} catch (Exception e) {
			Utils.showToast(this, "获取数据失败");
		} finally {
			// Same as the goods branch: the shops fragment is always told to redraw, even after a
			// failure.
			shopsFragment.refreshList(shopsFragment.businesses, total);
		}
	}
}
