/*
 * Shows the member's orders in the waiting-to-consume state as a paged pull-to-refresh list, and
 * lets the user cancel one of them. Each request is a signed JSON body sent through HttpUtilHelper
 * with a tag constant. The reply comes back to successCallback or errorCallback, which branch on
 * that tag. The page field is shared state: pull-down and onResume reset it to 1, pull-up advances
 * it, and a list reply on page 1 replaces the list while later pages append. Cancelling goes from
 * the adapter's CancelOrder, to a confirmation dialog, to the cancel request, and then to a reload
 * of page 1.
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
import com.ixsario.zhidian.adapter.MyOrderWaitConsumeAdapter;
import com.ixsario.zhidian.entity.MyOrder;
import com.ixsario.zhidian.entity.MyOrderGoods;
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

/** 功能：我的订单列表--待消费 */

@SuppressLint("NewApi")
public class FragmentMyOrderWaitConsume extends Fragment implements HttpUtilHelper.HttpUtilHelperCallback,
		MyOrderWaitConsumeAdapter.WaitConsumeCallBack {

	/**
	 * Request tags passed to doCommandHttpJson and handed back in the callbacks, so each reply can
	 * be matched to the request that produced it.
	 */
	private final static int GET_MY_ORDER_WAIT_CONSUME_LIST_DATA = 1;
	private final static int GET_CANCEL_ORDER_DATA = 2;
	/**
	 * Kept across onCreateView calls so the layout is inflated only once and later calls return
	 * the same view.
	 */
	private View view;
	private PullToRefreshListView ptrlv_my_order;
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2;
	private LoadingDialog dialog;
	private HttpUtilHelper utilHelper;
	/**
	 * Backing list shared with the adapter and changed in place; the screen reflects changes only
	 * after notifyDataSetChanged.
	 */
	private List<MyOrder> myOrderLists = new ArrayList<MyOrder>();
	private MyOrder myOrder;
	private MyOrderGoods myOrderGoods;
	private List<MyOrderGoods> myOrderGoodsLists;
	private MyOrderWaitConsumeAdapter adapter;
	private PayTipAlertDialog payDialog;
	/**
	 * Set by CancelOrder and read when the confirmation dialog's confirm runs, so it holds the
	 * most recently chosen order.
	 */
	private String orderID;
	/**
	 * rows is the page size sent with every list request; page is the 1-based page most recently
	 * requested.
	 */
	private int rows = 20;
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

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
		// Each resume starts again from page 1, so the first reply clears the list instead of
		// appending to it.
		page = 1;
		initView();
	}

	private void initView() {

		// initView runs on every resume, so the helper, loading dialog, adapter and listeners are
		// rebuilt each time; the new adapter wraps the same myOrderLists, so earlier rows stay
		// until the page-1 reply replaces them.
		utilHelper = new HttpUtilHelper(getActivity(), this);
		dialog = new LoadingDialog(getActivity());
		// 数据适配器
		adapter = new MyOrderWaitConsumeAdapter(getActivity(), myOrderLists ,FragmentMyOrderWaitConsume.this);
		ptrlv_my_order.setAdapter(adapter);
		// BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
		ptrlv_my_order.setMode(PullToRefreshBase.Mode.BOTH);

		// 数据刷新监听事件
		oListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				page = 1;
				// Every list request passes 2 as iState and "0" as sSendType; only the page number
				// changes.
				getMyOrderWaitConsumeData(Utils.getUserId(getActivity()), rows, page, 2, "0");
			}

			// 上拉加载
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// The page is advanced before the request. errorCallback steps it back on a
				// network failure, e.g. page 3 failing returns it to 2, so the next pull-up asks
				// for 3 again.
				page++;
				getMyOrderWaitConsumeData(Utils.getUserId(getActivity()), rows,
						page, 2, "0");
			}
		};
		// 设置数据刷新监听事件
		ptrlv_my_order.setOnRefreshListener(oListener2);
		// 请求待消费订单数据
		getMyOrderWaitConsumeData(Utils.getUserId(getActivity()), rows, page,
				2, "0");
		// 取消订单弹窗
		 payDialog = new PayTipAlertDialog(getActivity(),
		 	new PayTipAlertDialog.ConfirmClickListener() {
					@Override
					public void confirm() {
						// orderID is read at confirm time, so it is the order chosen by the latest
						// CancelOrder call.
						payDialog.dissmiss();
						getCancelOrderData(orderID);
						}
				});
	}

	@Override
	public void successCallback(int tag, String result) {
		
		// The loading dialog is closed first, for every reply of either tag.
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			// A non-zero code for either request shows the server message and sends the user to
			// login.
			if (object.getInt("code") == 0) {
				switch (tag) {
				case GET_MY_ORDER_WAIT_CONSUME_LIST_DATA:// 获取订单列表
					if (UtilJSONHelper.isSuccess(result)) {
						// The list payload is nested: the top-level data string holds an object
						// whose own data field holds the order array.
						JSONObject dataObject = new JSONObject(object.getString("data"));
						JSONArray orderArray = new JSONArray(dataObject.getString("data"));
						// 第一页时清空原有数据
						if (page == 1) {
							myOrderLists.clear();
						}
						if (orderArray.length() > 0) {
							for (int i = 0; i < orderArray.length(); i++) {
								// A new goods list is made for each order, so each MyOrder keeps
								// its own details.
								myOrderGoodsLists = new ArrayList<MyOrderGoods>();
								myOrder = new MyOrder();
								// 订单Id
								myOrder.sId = orderArray.getJSONObject(i).getString("sId");
								// 订单编号
								myOrder.sOrderNo = orderArray.getJSONObject(i).getString("sOrderNo");
								// 商家ID
								myOrder.sBusinessID = orderArray.getJSONObject(i).getString("sBusinessID");
								// 商家名称
								myOrder.sStoreName = orderArray.getJSONObject(i).getString("sStoreName");
								// 邮寄方式
								myOrder.iSendType = orderArray.getJSONObject(i).getInt("iSendType");
								// 订单总价
								myOrder.dOrderPrice = orderArray.getJSONObject(i).getString("dOrderPrice");
								// 是否允许评论，
								myOrder.bIsCanComment = orderArray.getJSONObject(i).getBoolean("bIsCanComment");
								// 是否允许申请售后，
								myOrder.bIsCanRefund = orderArray.getJSONObject(i).getBoolean("bIsCanRefund");
								//订单明细
								JSONArray orderGoodsArray = orderArray.getJSONObject(i).getJSONArray("detail");
								myOrderGoodsLists.clear();
								for (int j = 0; j < orderGoodsArray.length(); j++) {
									myOrderGoods = new MyOrderGoods();
									// 订单Id
									myOrderGoods.sOrderID = orderGoodsArray.getJSONObject(j).getString("sOrderID");
									// 商品Id
									myOrderGoods.sGoodsID = orderGoodsArray.getJSONObject(j).getString("sGoodsID");
									// 商品标题
									myOrderGoods.sGoodsName = orderGoodsArray.getJSONObject(j).getString("sGoodsName");
									// 商品图片
									myOrderGoods.sGoodsImg = orderGoodsArray.getJSONObject(j).getString("sGoodsImg");
									// 商品购买数量
									myOrderGoods.sGoodsNum = orderGoodsArray.getJSONObject(j).getInt("sGoodsNum");
									// 活动方式
									myOrderGoods.iActivityWay = orderGoodsArray.getJSONObject(j).getInt("iActivityWay");
									// 商品总价格
									myOrderGoods.dGoodsTotalPrice = orderGoodsArray.getJSONObject(j).getString("dGoodsTotalPrice");
									// 商品价格
									myOrderGoods.dPrice = orderGoodsArray.getJSONObject(j).getString("dPrice");
									myOrderGoods.dPrice1 = orderGoodsArray.getJSONObject(j).getString("dPrice1");
									myOrderGoods.dPrice2 = orderGoodsArray.getJSONObject(j).getString("dPrice2");
									// 商品标准名称1
									myOrderGoods.sStandardName1 = orderGoodsArray.getJSONObject(j).getString("sStandardName1");
									// 商品标准名称1的值
									myOrderGoods.sStandardValue1 = orderGoodsArray.getJSONObject(j).getString("sStandardValue1");
									// 商品标准名称2
									myOrderGoods.sStandardName2 = orderGoodsArray.getJSONObject(j).getString("sStandardName2");
									// 商品标准名称2的值
									myOrderGoods.sStandardValue2 = orderGoodsArray.getJSONObject(j).getString("sStandardValue2");
									// 商品标准名称3
									myOrderGoods.sStandardName3 = orderGoodsArray.getJSONObject(j).getString("sStandardName3");
									// 商品标准名称3的值
									myOrderGoods.sStandardValue3 = orderGoodsArray.getJSONObject(j).getString("sStandardValue3");
									myOrderGoodsLists.add(myOrderGoods);
									myOrder.orderGoodsLists = myOrderGoodsLists;
								}
									
								myOrderLists.add(myOrder);
							}
						}else {
							// An empty first page shows nothing. An empty later page shows a "no
							// new orders" toast, and page stays at the advanced value.
							if((page == 1) && (orderArray.length() == 0)){
								
							}else{
								if (page > 1) {
									if(orderArray.length() == 0){
									Utils.showToast(getActivity(), "没有新的待消费订单");
									}
								}
							}
						}
						// 刷新数据
						ptrlv_my_order.onRefreshComplete();
						adapter.notifyDataSetChanged();
					} else {
						Utils.showToast(getActivity(),
								object.getString("message"));
					}
					break;
				case GET_CANCEL_ORDER_DATA:
					if (object.getInt("code") == 0) {
						if (UtilJSONHelper.isSuccess(result)) {
							Utils.showToast(getActivity(),object.getString("message"));
							// 从第一页重新请求待消费订单数据
							page = 1;
							getMyOrderWaitConsumeData(Utils.getUserId(getActivity()), rows, page,2, "0");
						}else{
							Utils.showToast(getActivity(),object.getString("message"));
						}
					}else{
						Utils.showToast(getActivity(),object.getString("message"));
					}
					break;
				default:
					break;
				}

			} else {
				Utils.showToast(getActivity(), object.getString("message"));
				Utils.intentLogin(getActivity());
			}
		} catch (JSONException e) {
			// Parse errors are only printed; the loading dialog was already dismissed above.
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		
		dialog.dismiss();
		ptrlv_my_order.onRefreshComplete();
		// Only failed list requests past page 1 roll the counter back; page 1 stays 1, and cancel
		// failures leave it unchanged.
		if (tag == GET_MY_ORDER_WAIT_CONSUME_LIST_DATA && page > 1) {
			page--;
		}
		Utils.showToast(getActivity(), "服务器连接失败！");
	}

	/** 根据State获取订单列表数据 */
	private void getMyOrderWaitConsumeData(String loginmemberId, int rows,
			int page, int iState, String sSendType) {
		
		try {
			// The body holds the method name, app key, timestamp, a 10-character random nonce,
			// paging under "param", the member id and the state filters; the whole JSON string
			// goes through Utils.setSign and is sent as UTF-8.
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
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),
					"UTF-8"));
			params.setContentType("applicatin/json");
			// Shown before each request and closed in whichever callback answers it.
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_MY_ORDER_WAIT_CONSUME_LIST_DATA);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	//取消订单
	@Override
	public void CancelOrder(final int position) {
		// position indexes myOrderLists, the list the adapter displays, so it must be within that
		// list's range.
		orderID = myOrderLists.get(position).sId;
	
		// The dialog cannot be dismissed by cancel; only its confirm button leads to
		// getCancelOrderData.
		payDialog.builder().setCancelable(false)
				.setMsg("确认后自动退款到积分账户，是否确认退款？").show();
		
	}
	
	private void getCancelOrderData(String sId) {
		
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.order.cancel");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			// Besides the common signed fields, the cancel request carries only the order id.
			object.put("sId", sId);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),
					"UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_CANCEL_ORDER_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
