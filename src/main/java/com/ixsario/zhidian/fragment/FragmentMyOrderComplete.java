/*
 * Shows the member's orders fetched with iState 7 in a pull-to-refresh list, 20 per page,
 * appending later pages to earlier ones. onResume resets to page 1 and rebuilds the helper,
 * loading dialog, adapter and refresh listener before requesting the first page; pull-down reloads
 * page 1 and pull-up requests the next one. Replies from HttpUtilHelper arrive through
 * successCallback or errorCallback with the single list tag, and a successful reply is parsed into
 * myOrderLists, which the adapter shares by reference and redraws after notifyDataSetChanged.
 */
package com.ixsario.zhidian.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.MyOrderCompleteAdapter;
import com.ixsario.zhidian.entity.MyOrder;
import com.ixsario.zhidian.entity.MyOrderGoods;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FragmentMyOrderComplete extends Fragment implements
		HttpUtilHelper.HttpUtilHelperCallback {

	private PullToRefreshListView ptrlv_my_order;

	private HttpUtilHelper utilHelper;
	private MyOrderCompleteAdapter adapter;
	private MyOrder myOrder;
	private MyOrderGoods myOrderGoods;
	/**
	 * Shared by reference with the adapter; cleared only when a page-1 reply arrives, appended to
	 * for later pages.
	 */
	private List<MyOrder> myOrderLists = new ArrayList<MyOrder>();
	private List<MyOrderGoods> myOrderGoodsLists;
	private LoadingDialog dialog;
	private View view;

	/**
	 * Page size sent as param.rows; page is 1-based and holds the page last requested.
	 */
	private int rows = 20;
	private int page = 1;

	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2;

	/**
	 * Tag passed with each request and checked in both callbacks.
	 */
	private final static int GET_MY_ORDER_COMPLETE_LIST_DATA = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so a recreated view hierarchy reuses the same views and
		// list.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my_order, null);
			ptrlv_my_order = (PullToRefreshListView) view
					.findViewById(R.id.ptrlv_my_order);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning to the foreground restarts at page 1, so the reply replaces the list instead
		// of appending to it.
		page = 1;
		initView();
	}

	private void initView() {
		// Runs on every onResume, so the helper, dialog, adapter and listener are rebuilt each
		// time over the same myOrderLists.
		utilHelper = new HttpUtilHelper(getActivity(), this);
		dialog = new LoadingDialog(getActivity());

		adapter = new MyOrderCompleteAdapter(getActivity(), myOrderLists);

		ptrlv_my_order.setAdapter(adapter);
		ptrlv_my_order.setMode(PullToRefreshBase.Mode.BOTH);
		oListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Back to page 1, so successCallback clears the list before adding the fresh
				// orders.
				page = 1;
				getMyOrderCompleteData(Utils.getUserId(getActivity()), rows,
						page, 7, "");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page counter moves forward before the request and is not rolled back on an
				// empty response; a failed one moves it back.
				page++;
				getMyOrderCompleteData(Utils.getUserId(getActivity()), rows,
						page, 7, "");
			}
		};
		ptrlv_my_order.setOnRefreshListener(oListener2);

		// Initial load, sending 7 as iState and an empty sSendType, the same values both refresh
		// gestures use.
		getMyOrderCompleteData(Utils.getUserId(getActivity()), rows, page, 7,
				"");

	}

	@Override
	public void successCallback(int tag, String result) {
		// Dismissed before parsing so the dialog closes even if the reply is malformed.
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			// A non-zero code shows the server message and calls Utils.intentLogin instead of
			// reading the list.
			if (object.getInt("code") == 0) {
				switch (tag) {
				case GET_MY_ORDER_COMPLETE_LIST_DATA:
					if (UtilJSONHelper.isSuccess(result)) {
						// data is parsed as an object whose own data string is parsed as the array
						// of orders.
						JSONObject dataObject = new JSONObject(
								object.getString("data"));
						JSONArray orderArray = new JSONArray(
								dataObject.getString("data"));
						// Example: 20 orders shown and a page-2 reply of 20 gives 40 rows, while a
						// page-1 reply first empties the list.
						if (page == 1) {
							myOrderLists.clear();
						}
						if (orderArray.length() > 0) {
							// A missing or mistyped key throws JSONException, ending the callback
							// in the catch below.
							for (int i = 0; i < orderArray.length(); i++) {
								myOrderGoodsLists = new ArrayList<MyOrderGoods>();
								myOrder = new MyOrder();
								myOrder.sId = orderArray.getJSONObject(i)
										.getString("sId");
								myOrder.sOrderNo = orderArray.getJSONObject(i)
										.getString("sOrderNo");
								myOrder.sBusinessID = orderArray
										.getJSONObject(i).getString(
												"sBusinessID");
								myOrder.sStoreName = orderArray.getJSONObject(i)
										.getString("sStoreName");
								// iOrderState and dCashPayPrice are not read here; only these
								// order fields are filled.
								myOrder.iSendType = orderArray.getJSONObject(i)
										.getInt("iSendType");
								myOrder.dOrderPrice = orderArray.getJSONObject(
										i).getString("dOrderPrice");
								myOrder.bIsCanComment = orderArray
										.getJSONObject(i).getBoolean(
												"bIsCanComment");
								myOrder.bIsCanRefund = orderArray
										.getJSONObject(i).getBoolean(
												"bIsCanRefund");
								// Each order gets its own goods list, built from its detail array.
								JSONArray orderGoodsArray = orderArray
										.getJSONObject(i).getJSONArray("detail");
								myOrderGoodsLists.clear();
								for (int j = 0; j < orderGoodsArray.length(); j++) {
									myOrderGoods = new MyOrderGoods();
									myOrderGoods.sOrderID = orderGoodsArray
											.getJSONObject(j).getString(
													"sOrderID");
									myOrderGoods.sGoodsID = orderGoodsArray
											.getJSONObject(j).getString(
													"sGoodsID");
									myOrderGoods.sGoodsName = orderGoodsArray
											.getJSONObject(j).getString(
													"sGoodsName");
									myOrderGoods.sGoodsImg = orderGoodsArray
											.getJSONObject(j).getString(
													"sGoodsImg");
									myOrderGoods.sGoodsNum = orderGoodsArray
											.getJSONObject(j).getInt(
													"sGoodsNum");
									myOrderGoods.iActivityWay = orderGoodsArray
											.getJSONObject(j).getInt(
													"iActivityWay");
									myOrderGoods.dGoodsTotalPrice = orderGoodsArray
											.getJSONObject(j).getString(
													"dGoodsTotalPrice");
									myOrderGoods.dPrice = orderGoodsArray
											.getJSONObject(j).getString(
													"dPrice");
									myOrderGoods.dPrice1 = orderGoodsArray
											.getJSONObject(j).getString(
													"dPrice1");
									myOrderGoods.dPrice2 = orderGoodsArray
											.getJSONObject(j).getString(
													"dPrice2");
									myOrderGoods.sStandardName1 = orderGoodsArray
											.getJSONObject(j).getString(
													"sStandardName1");
									myOrderGoods.sStandardValue1 = orderGoodsArray
											.getJSONObject(j).getString(
													"sStandardValue1");
									myOrderGoods.sStandardName2 = orderGoodsArray
											.getJSONObject(j).getString(
													"sStandardName2");
									myOrderGoods.sStandardValue2 = orderGoodsArray
											.getJSONObject(j).getString(
													"sStandardValue2");
									myOrderGoods.sStandardName3 = orderGoodsArray
											.getJSONObject(j).getString(
													"sStandardName3");
									myOrderGoods.sStandardValue3 = orderGoodsArray
											.getJSONObject(j).getString(
													"sStandardValue3");
									myOrderGoodsLists.add(myOrderGoods);
									myOrder.orderGoodsLists = myOrderGoodsLists;
								}
								myOrderLists.add(myOrder);
							}
						} else if (page > 1 && orderArray.length() == 0) {
							Utils.showToast(getActivity(), "没有新的已完成订单");
						}
						// Ends the pull animation, then the adapter redraws from the updated list.
						ptrlv_my_order.onRefreshComplete();
						adapter.notifyDataSetChanged();
					} else {
						Utils.showToast(getActivity(),
								object.getString("message"));
					}
					break;
				}
			} else {
				// Any non-zero code sends the user to login after showing the message.
				Utils.showToast(getActivity(), object.getString("message"));
				Utils.intentLogin(getActivity());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		dialog.dismiss();
		ptrlv_my_order.onRefreshComplete();
		// A failed request rolls page back, never below 1; for example, a failed pull-up from page
		// 2 returns page to 1.
		if (tag == GET_MY_ORDER_COMPLETE_LIST_DATA && page > 1) {
			page--;
		}
		Utils.showToast(getActivity(), "服务器连接失败！");
	}

	/**
	 * The page parameter shadows the field; callers pass the field's value.
	 */
	private void getMyOrderCompleteData(String loginmemberId, int rows,
			int page, int iState, String sSendType) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();

			JSONObject pageObject = new JSONObject();
			pageObject.put("rows", rows);
			pageObject.put("page", page);

			object.put("method", "member.orderlist.by.state");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));

			object.put("param", pageObject);

			object.put("loginmemberId", loginmemberId);
			object.put("iState", iState);
			object.put("sSendType", sSendType);

			// The serialized object, param included, goes through Utils.setSign, and its result is
			// sent as the UTF-8 body.
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils
					.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			// Shown before sending and dismissed by whichever callback answers.
			dialog.show();
			utilHelper.doCommandHttpJson(params,
					GET_MY_ORDER_COMPLETE_LIST_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
