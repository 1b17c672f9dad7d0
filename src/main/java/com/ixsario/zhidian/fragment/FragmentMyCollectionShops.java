/*
 * Shows the signed-in member's collected shops in a pull-to-refresh list with per-row and
 * select-all check marks, and cancels the checked ones on the server. The businesses list is the
 * same object the adapter draws, so changes to it or to a row's isSelect flag appear only after
 * notifyDataSetChanged. Loading goes through MyCollectionActivity.getCollectionList using the rows
 * and page fields, and the public refreshList redraws and updates the paging and empty states
 * afterwards. Cancelling joins the checked ids, posts them through the HTTP helper, and on a
 * successful reply resets paging and selection and reloads.
 */
package com.ixsario.zhidian.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.MyCollectionShopsAdapter;
import com.ixsario.zhidian.entity.CollectionBusiness;
import com.ixsario.zhidian.ui.MainActivity;
import com.ixsario.zhidian.ui.MyCollectionActivity;
import com.ixsario.zhidian.ui.ShopActivity;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FragmentMyCollectionShops extends Fragment {
	private View view;
	private LinearLayout ll_collection_all;
	private ImageView iv_collection_all;
	private PullToRefreshListView ptrlv_my_collection;
	private LinearLayout rl_collection_null;// 没有收藏的商品
	private Button tv_collection_shop;// 去逛逛的button
	private RelativeLayout rl_my_collection_select;
	private TextView tv_my_collection_cancel;
	private MyCollectionShopsAdapter adapter;
	/**
	 * Handed to the adapter as the same object, so code that fills or clears it is shown once
	 * refreshList or another notifyDataSetChanged runs.
	 */
	public List<CollectionBusiness> businesses = new ArrayList<CollectionBusiness>();

	/**
	 * Page size and 1-based page number sent with each load; a pull down resets page to 1 and a
	 * pull up advances it.
	 */
	public int rows = 10;
	public int page = 1;

	private LoadingDialog dialog;
	private HttpUtilHelper utilHelper;
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2_active;
	private boolean isSelectAll = false;// 标识是否全选
	/**
	 * Count of rows whose isSelect is true, kept in step by selectAll and selectOnClick so the
	 * select-all icon can be set without rescanning the list.
	 */
	private int selectNum = 0;// 选中的数量
	private String sBusinessId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and cached, so a later onCreateView returns the same widgets
		// and listeners instead of building them again.
		if (view == null) {
			view = inflater
					.inflate(R.layout.fragment_my_collection, null);
			ptrlv_my_collection = (PullToRefreshListView) view
					.findViewById(R.id.ptrlv_my_collection);
			ll_collection_all = (LinearLayout) view
					.findViewById(R.id.ll_collection_all);
			iv_collection_all = (ImageView) view
					.findViewById(R.id.iv_collection_all);
			rl_collection_null = (LinearLayout) view
					.findViewById(R.id.rl_collection_null);
			tv_collection_shop = (Button) view
					.findViewById(R.id.tv_collection_shop);
			tv_my_collection_cancel = (TextView) view
					.findViewById(R.id.tv_my_collection_cancel);
			rl_my_collection_select = (RelativeLayout) view
					.findViewById(R.id.rl_my_collection_select);
			initView();
			onClick();
		}
		// Requests data with the current rows and page only while the list is empty, so coming
		// back to a fragment that already holds rows does not refetch.
		if (businesses.size() == 0) {
			MyCollectionActivity.getCollectionList(
					Utils.getUserId(getActivity()), rows, page, 1);
		}
		return view;
	}


	private void onClick() {
		ptrlv_my_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions run one ahead of the list index, so position 1 opens
				// businesses.get(0); the shop is passed by sBusniessID, not the sId used for
				// cancelling.
				startActivity(new Intent(getActivity(),
						ShopActivity.class).putExtra("sBusinessId",
						businesses.get(position - 1).sBusniessID));
			}
		});

		// 全选
		ll_collection_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the select-all flag and icon together, then applies the new state to every
				// row.
				if (isSelectAll) {
					iv_collection_all.setSelected(false);
					isSelectAll = false;
				} else {
					iv_collection_all.setSelected(true);
					isSelectAll = true;
				}
				selectAll(isSelectAll);
			}
		});

		// 点击取消收藏
		tv_my_collection_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Rebuilds sBusinessId from the current check marks; an empty result means no row is
			// checked, so a toast asks for a shop instead of sending a request.
			getBusinessesId(businesses);
				if (Utils.isEmpty(sBusinessId))
					Utils.showToast(getActivity(), "请选择店家");
				else
					cancelCollection(Utils.getUserId(getActivity()),
							sBusinessId);
			}
		});

		// 到所有商品界面，让其去选择需要的店铺
		tv_collection_shop.setOnClickListener(new View.OnClickListener() {
			// Restyles MainActivity's static tab labels and icons so only the all-goods tab looks
			// selected, moves its tab host to index 1, then finishes the hosting activity.
			@Override
			public void onClick(View v) {// 去所有商品界面 同时finish个人中心
				// 由首页按钮全变灰，以及剩余两个按钮的点击事件（颜色、逻辑）
				MainActivity.tv_home_page.setTextColor(Color
						.parseColor("#aaaaaa"));
				MainActivity.tv_all_goods.setTextColor(Color
						.parseColor("#ffa0b5"));
				MainActivity.tv_shopping_cart.setTextColor(Color
						.parseColor("#aaaaaa"));
				MainActivity.tv_user_center.setTextColor(Color
						.parseColor("#aaaaaa"));
				MainActivity.tv_main_gxfw.setTextColor(Color
						.parseColor("#aaaaaa"));
				MainActivity.iv_mian_gxfw
						.setImageResource(R.drawable.img_main_noganxi);
				MainActivity.img_home_page
						.setImageResource(R.drawable.img_home_noselect);
				MainActivity.img_all_goods
						.setImageResource(R.drawable.img_all_goods_select);
				MainActivity.img_shopping_cart
						.setImageResource(R.drawable.img_shopping_cart_noselect);
				MainActivity.img_user_center
						.setImageResource(R.drawable.img_user_center_noselect);
				MainActivity.tabHost.setCurrentTab(1);
				getActivity().finish();
			}
		});
	}

	private void initView() {
		// Cancel replies arrive in MyHttpUtilHelperCallback; the helper and the dialog must exist
		// before cancelCollection runs.
		utilHelper = new HttpUtilHelper(getActivity(),
				new MyHttpUtilHelperCallback());
		dialog = new LoadingDialog(getActivity());

		adapter = new MyCollectionShopsAdapter(getActivity(),
				businesses, new MyCollectionShopsListener());

		ptrlv_my_collection.setAdapter(adapter);
		// Both pull directions start enabled; refreshList narrows this to pull-from-start once
		// every item is loaded.
		ptrlv_my_collection.setMode(PullToRefreshBase.Mode.BOTH);
		oListener2_active = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { // 下拉刷新
				page = 1;
				MyCollectionActivity.getCollectionList(
						Utils.getUserId(getActivity()), rows, page, 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { // 上拉加载
				// Page is advanced before the request, so the load asks for the following page.
				page++;
				MyCollectionActivity.getCollectionList(
						Utils.getUserId(getActivity()), rows, page, 1);
			}
		};
		ptrlv_my_collection.setOnRefreshListener(oListener2_active);
	}

	public void refreshList(List<CollectionBusiness> businesses, int total) {
		adapter.notifyDataSetChanged();
		ptrlv_my_collection.onRefreshComplete();
		// The parameter, not the field, is measured: with total 23 and rows 10 the size reaches 23
		// after page 3, so pull-up is turned off; any other size keeps both directions on.
		if (total == businesses.size())
			ptrlv_my_collection.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		else
			ptrlv_my_collection.setMode(PullToRefreshBase.Mode.BOTH);

		// An empty list shows the no-collection placeholder with its browse button and hides the
		// selection bar; a non-empty list does the reverse.
		if (businesses.size() == 0) {
			rl_collection_null.setVisibility(View.VISIBLE);
			rl_my_collection_select.setVisibility(View.GONE);
		} else {
			rl_collection_null.setVisibility(View.GONE);
			rl_my_collection_select.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 全选与取消全选
	 * 
	 * @param isSelectAll
	 */
	private void selectAll(boolean isSelectAll) {
		for (int i = 0; i < businesses.size(); i++) {
			businesses.get(i).isSelect = isSelectAll;
		}
		// Setting every flag makes the count equal the list size or 0, which keeps the comparison
		// in selectOnClick valid.
		if (isSelectAll)
			selectNum = businesses.size();
		else
			selectNum = 0;
		adapter.notifyDataSetChanged();
	}


	/**
	 * 得到选中的数据
	 */
	private void getBusinessesId(List<CollectionBusiness> goods) {
		// Reset first so earlier selections never leak into a new request; checked sIds are joined
		// with commas, e.g. ids 12 and 7 give "12,7," and the last character is cut to give
		// "12,7".
		sBusinessId = "";
		for (int i = 0; i < goods.size(); i++) {
			if (goods.get(i).isSelect)
				sBusinessId += (goods.get(i).sId + ",");
		}
		if (!Utils.isEmpty(sBusinessId) && sBusinessId.length() > 2)
			sBusinessId = sBusinessId.substring(0, sBusinessId.length() - 1);
	}

	public class MyCollectionShopsListener implements
			MyCollectionShopsAdapter.MyCollectionShopListener {

		@Override
		public void selectOnClick(int position) {
			// Toggles one row and moves the counter by one; with three rows and two already
			// checked, tapping the third gives 3 == 3, so the select-all icon and flag turn on,
			// and any other count turns them off.
			if (businesses.get(position).isSelect) {
				businesses.get(position).isSelect = false;
				selectNum -= 1;
			} else {
				businesses.get(position).isSelect = true;
				selectNum += 1;
			}
			if (selectNum == businesses.size()) {
				iv_collection_all.setSelected(true);
				isSelectAll = true;
			} else {
				iv_collection_all.setSelected(false);
				isSelectAll = false;
			}
			adapter.notifyDataSetChanged();
		}

	}


	private void cancelCollection(String loginmemberId, String sBusinessId) {
		try {
			// The body is a JSON object naming the cancel-store method with a timestamp, a
			// 10-character random nonce, the member id and the comma-joined ids; its text goes
			// through Utils.setSign and is sent as UTF-8 with tag 0.
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.collection.cancel.store");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("sStoreId", sBusinessId);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),
					"UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, 0);
		} catch (Exception e) {
			// Exceptions are only printed; one raised before dialog.show leaves no dialog open.
			e.printStackTrace();
		}

	}

	class MyHttpUtilHelperCallback implements HttpUtilHelper.HttpUtilHelperCallback {

		@Override
		public void successCallback(int tag, String result) {
			try {
				dialog.dismiss();
				JSONObject object = new JSONObject(result);
				Utils.showToast(getActivity(), object.getString("message"));
				// On success, paging and the selection count are reset and page 1 is requested
				// again; the server message is toasted either way.
				if (object.getBoolean("success")) {
					page = 1;
					selectNum = 0;
					MyCollectionActivity.getCollectionList(
							Utils.getUserId(getActivity()), rows, page, 1);
				}
			} catch (Exception e) {
				// A parse error or missing key also closes the dialog and shows the failure toast.
				dialog.dismiss();
				Utils.showToast(getActivity(), "取消收藏失败");
			}

		}

		@Override
		public void errorCallback(int tag) {
			dialog.dismiss();
			Utils.showToast(getActivity(), "取消收藏失败");
		}

	}
}
