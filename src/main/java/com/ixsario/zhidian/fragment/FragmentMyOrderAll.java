/*
 * Shows the signed-in member's orders of every state in a pull-to-refresh list, loading them page
 * by page, and lets the user cancel an order. Each onResume resets to page 1, rebuilds the helpers
 * and listeners, and requests the first page; pull-down repeats that and pull-up asks for the next
 * page. HttpUtilHelper answers through successCallback or errorCallback with the integer tag
 * passed in, so the tag decides whether a reply is parsed into myOrderLists or treated as a cancel
 * result. The adapter holds this same myOrderLists instance, so the list is filled in place and
 * redrawn with notifyDataSetChanged, and the adapter calls back into NoPayCancelOrder and
 * CancelOrder.
 */
package com.ixsario.zhidian.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.MyOrderAllAdapter;
import com.ixsario.zhidian.entity.MyOrder;
import com.ixsario.zhidian.entity.MyOrderGoods;
import com.ixsario.zhidian.ui.MainActivity;
import com.ixsario.zhidian.ui.MyOrderActivity;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.PayTipAlertDialog;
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
public class FragmentMyOrderAll extends Fragment implements
		HttpUtilHelper.HttpUtilHelperCallback, MyOrderAllAdapter.AllCallBack {

	/**
	 * Empty-state layout, made visible in place of the list when MyOrderActivity.hasOrder is
	 * false.
	 */
	private LinearLayout ll_my_order_null;
	private Button btn_my_order_shop;
	private PullToRefreshListView ptrlv_my_order;

	private HttpUtilHelper utilHelper;
	private MyOrderAllAdapter adapter;
	/**
	 * Scratch objects for parsing; each loop pass replaces them with a new instance before filling
	 * it, so entries already added are not overwritten.
	 */
	private MyOrder myOrder;
	private MyOrderGoods myOrderGoods;
	/**
	 * Shared by reference with the adapter; it is cleared only when a page-1 reply arrives and is
	 * appended to otherwise.
	 */
	private List<MyOrder> myOrderLists = new ArrayList<MyOrder>();
	private List<MyOrderGoods> myOrderGoodsLists;
	private LoadingDialog dialog;
	private View view;
	private PayTipAlertDialog payDialog;

	/**
	 * Page size sent as param.rows; page is 1-based and holds the page last requested.
	 */
	private int rows = 20;
	private int page = 1;
	/**
	 * sId of the order waiting for confirmation in payDialog; CancelOrder sets it and the confirm
	 * listener reads it.
	 */
	private String orderID;

	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2;

	/**
	 * Tags echoed back to the callbacks so one pair of callbacks can tell list replies from cancel
	 * replies.
	 */
	private final static int GET_MY_ORDER_ALL_LIST_DATA = 1;
	private final static int GET_CANCEL_ORDER_DATA = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in the field, so a recreated view hierarchy returns the same
		// views instead of inflating again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my_order, null);
			ll_my_order_null = (LinearLayout) view
					.findViewById(R.id.ll_my_order_null);
			btn_my_order_shop = (Button) view
					.findViewById(R.id.btn_my_order_shop);
			ptrlv_my_order = (PullToRefreshListView) view
					.findViewById(R.id.ptrlv_my_order);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the foreground starts again from page 1, so the reply clears the old list
		// instead of appending.
		page = 1;
		initView();
	}

	private void initView() {
		// initView runs on every onResume, so the helper, dialog, adapter, listener and payDialog
		// are created anew each time, all over the same myOrderLists.
		utilHelper = new HttpUtilHelper(getActivity(), this);
		dialog = new LoadingDialog(getActivity());

		adapter = new MyOrderAllAdapter(getActivity(), myOrderLists, this);

		if (!MyOrderActivity.hasOrder) {
			ll_my_order_null.setVisibility(View.VISIBLE);
			ptrlv_my_order.setVisibility(View.GONE);
		}

		ptrlv_my_order.setAdapter(adapter);
		// BOTH enables the pull-down refresh and the pull-up load-more gestures handled below.
		ptrlv_my_order.setMode(PullToRefreshBase.Mode.BOTH);
		oListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting to 1 makes successCallback clear the list before adding, so a refresh
				// replaces rather than appends.
				page = 1;
				getMyOrderAllData(Utils.getUserId(getActivity()), rows, page,
						-1, "");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request, and errorCallback moves it back if the
				// list request fails.
				page++;
				getMyOrderAllData(Utils.getUserId(getActivity()), rows, page,
						-1, "");
			}
		};
		ptrlv_my_order.setOnRefreshListener(oListener2);

		// Initial load for this tab, sending -1 as iState and an empty sSendType.
		getMyOrderAllData(Utils.getUserId(getActivity()), rows, page, -1, "");

		// Confirming closes the dialog and cancels the order whose id CancelOrder stored in
		// orderID.
		payDialog = new PayTipAlertDialog(getActivity(),
				new PayTipAlertDialog.ConfirmClickListener() {

					@Override
					public void confirm() {
						payDialog.dissmiss();
						getCancelOrderData(orderID);
					}
				});

		btn_my_order_shop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sets the all-goods label to 0xffffa0b5 with its selected icon and the other tabs
				// to 0xffaaaaaa with unselected icons on MainActivity's static views, selects tab
				// index 1, then finishes this activity so MainActivity shows that tab.
				MainActivity.tv_home_page.setTextColor(0xffaaaaaa);
				MainActivity.tv_all_goods.setTextColor(0xffffa0b5);
				MainActivity.tv_shopping_cart.setTextColor(0xffaaaaaa);
				MainActivity.tv_user_center.setTextColor(0xffaaaaaa);
				MainActivity.tv_main_gxfw.setTextColor(0xffaaaaaa);
				MainActivity.iv_mian_gxfw.setImageResource(R.drawable.img_main_noganxi);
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

	@Override
	public void successCallback(int tag, String result) {
		// Dismissed before parsing, so the dialog closes even when the reply is not valid JSON.
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			// A non-zero code on any reply, whatever the tag, shows the server message and calls
			// Utils.intentLogin.
			if (object.getInt("code") == 0) {
				switch (tag) {
				case GET_MY_ORDER_ALL_LIST_DATA:
					if (UtilJSONHelper.isSuccess(result)) {
						// The payload is nested: data is read as a string and parsed to an object
						// whose own data string is parsed as the order array.
						JSONObject dataObject = new JSONObject(
								object.getString("data"));
						JSONArray orderArray = new JSONArray(
								dataObject.getString("data"));
						// Example: with 20 orders shown, a page-2 reply of 20 orders grows the
						// list to 40, while a page-1 reply first empties it.
						if (page == 1)
							myOrderLists.clear();
						if (orderArray.length() > 0) {
							// A missing or mistyped key throws JSONException, which ends the whole
							// callback in the catch below.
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
								myOrder.iOrderState = orderArray
										.getJSONObject(i).getInt("iOrderState");
								myOrder.iSendType = orderArray.getJSONObject(i)
										.getInt("iSendType");
								myOrder.dOrderPrice = orderArray.getJSONObject(
										i).getString("dOrderPrice");
								// dCashPayPrice is read as a double, while dOrderPrice and the
								// goods prices are kept as strings.
								myOrder.dCashPayPrice = orderArray
										.getJSONObject(i).getDouble(
												"dCashPayPrice");
								myOrder.bIsCanComment = orderArray
										.getJSONObject(i).getBoolean(
												"bIsCanComment");
								myOrder.bIsCanRefund = orderArray
										.getJSONObject(i).getBoolean(
												"bIsCanRefund");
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
							Utils.showToast(getActivity(), "没有新的订单");
						}
						// Ends the pull animation before the adapter redraws with the new contents
						// of myOrderLists.
						ptrlv_my_order.onRefreshComplete();
						adapter.notifyDataSetChanged();
					} else {
						Utils.showToast(getActivity(),
								object.getString("message"));
					}
					break;

				// After a successful cancel the list is fetched again from the first page.
				case GET_CANCEL_ORDER_DATA:
					if (object.getInt("code") == 0) {
						if (UtilJSONHelper.isSuccess(result)) {
							Utils.showToast(getActivity(),
									object.getString("message"));
							page = 1;
							getMyOrderAllData(Utils.getUserId(getActivity()),
									rows, page, -1, "");
						} else {
							Utils.showToast(getActivity(),
									object.getString("message"));
						}
					} else {
						Utils.showToast(getActivity(),
								object.getString("message"));
					}
					break;
				}
			} else {
				Utils.showToast(getActivity(), object.getString("message"));
				Utils.intentLogin(getActivity());
			}
		} catch (JSONException e) {
			// Parse failures are only printed, so no toast is shown for them.
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		dialog.dismiss();
		ptrlv_my_order.onRefreshComplete();
		// Only a failed list request rolls page back, and never below 1; for example, a pull-up
		// from page 3 to 4 that fails returns page to 3. A failed cancel leaves page alone.
		if (tag == GET_MY_ORDER_ALL_LIST_DATA && page > 1) {
			page--;
		}
		Utils.showToast(getActivity(), "服务器连接失败！");
	}

	/**
	 * The page parameter shadows the field; every caller here passes the field's current value.
	 */
	private void getMyOrderAllData(String loginmemberId, int rows, int page,
			int iState, String sSendType) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();

			JSONObject pageObject = new JSONObject();
			pageObject.put("rows", rows);
			pageObject.put("page", page);

			object.put("method", "member.orderlist.by.state");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			// A timestamp and a 10-character random noncestr go into the object before it is
			// signed.
			object.put("noncestr", Utils.getRandomString(10));

			object.put("param", pageObject);

			object.put("loginmemberId", loginmemberId);
			object.put("iState", iState);
			object.put("sSendType", sSendType);

			// The whole object, param included, is serialized and passed to Utils.setSign, whose
			// result becomes the UTF-8 request body.
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils
					.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			// Shown just before sending and closed by whichever callback fires; an exception
			// thrown earlier leaves it hidden.
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_MY_ORDER_ALL_LIST_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void NoPayCancelOrder(int position) {
		// Cancels at once with no confirmation; position must be a valid index into myOrderLists
		// as the adapter sees it.
		getCancelOrderData(myOrderLists.get(position).sId);
	}

	@Override
	public void CancelOrder(int position) {
		// The id is stored before showing the dialog because the confirm listener runs later and
		// reads orderID, not the position.
		orderID = myOrderLists.get(position).sId;
		payDialog
				.builder()
				.setCancelable(false)
				.setMsg("确认后自动退款到积分账户，是否确认退款？")
				.show();
	}

	/**
	 * Sends member.order.cancel for one order id under the cancel tag, signed the same way as the
	 * list request.
	 */
	private void getCancelOrderData(String sId) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();

			object.put("method", "member.order.cancel");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sId", sId);

			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils
					.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_CANCEL_ORDER_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
