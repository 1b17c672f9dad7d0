/*
 * Lists the signed-in member's orders, fetched with state 1 and send type "1", in a
 * pull-to-refresh list, and lets the user cancel one after a confirmation dialog. onResume resets
 * to page 1 and rebuilds the helper, loading dialog, adapter, refresh listener and cancel dialog,
 * then loads. A row's cancel button calls CancelOrder, which stores the order id and opens the
 * dialog; the dialog's confirm sends the cancel request. HttpUtilHelper returns each response to
 * successCallback or errorCallback by tag: list pages replace or extend myOrderLists, and a
 * successful cancel reloads page 1.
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
import com.ixsario.zhidian.adapter.MyOrderWaitSendAdapter;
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

/**
 * Receives the HTTP results for its own requests and the adapter's cancel clicks, so both reach
 * the same instance.
 */
@SuppressLint("NewApi")
public class FragmentMyOrderWaitSend extends Fragment implements HttpUtilHelper.HttpUtilHelperCallback,MyOrderWaitSendAdapter.WaitSendCallBack{
	//参数
	private View view;
	private HttpUtilHelper utilHelper;
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2;
	private PullToRefreshListView ptrlv_my_order;
	/**
	 * One list for the fragment's lifetime, wrapped by each adapter that initView creates, so
	 * changes show after notifyDataSetChanged.
	 */
	private List<MyOrder> myOrderLists = new ArrayList<MyOrder>();
	private List<MyOrderGoods> myOrderGoodsLists;
	private MyOrder myOrder;
	private MyOrderGoods myOrderGoods;
	private MyOrderWaitSendAdapter adapter;
	private LoadingDialog dialog;
	/**
	 * Twenty orders per request; page starts at 1 and is the only record of how many pages are
	 * loaded.
	 */
	private int rows = 20;
	private int page = 1;
	/**
	 * Request tags that successCallback and errorCallback switch on to tell list replies from
	 * cancel replies.
	 */
	private static final int GET_MY_ORDER_WAIT_SEND_LIST_DATA = 1;
	private static final int GET_CANCEL_ORDER_DATA = 2;
	/**
	 * Built in initView with a confirm action that reads orderID, so the dialog and the field work
	 * as a pair.
	 */
	private PayTipAlertDialog payDialog;
	/**
	 * Written by CancelOrder and read when the dialog is confirmed, so the cancel request uses the
	 * row chosen most recently.
	 */
	private String orderID;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated only on the first call; later calls return the kept view and list widget.
		if(view==null){
			view = inflater.inflate(R.layout.fragment_my_order, null);
			ptrlv_my_order = (PullToRefreshListView) view.findViewById(R.id.ptrlv_my_order);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page 1 makes the resume load clear the list before filling it.
		page = 1;
		initView();
		
	}
	
	private void initView(){
		// Replaced on every resume, while the adapter keeps pointing at the same myOrderLists.
		utilHelper = new HttpUtilHelper(getActivity(),this);
		dialog = new LoadingDialog(getActivity());
		adapter = new MyOrderWaitSendAdapter(getActivity(), myOrderLists,this);
		ptrlv_my_order.setAdapter(adapter);
		ptrlv_my_order.setMode(PullToRefreshBase.Mode.BOTH);
		
		oListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getMyOrderWaitSendData(Utils.getUserId(getActivity()), rows, page,1,"1");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before sending. A failed request moves it back.
				page++;
				getMyOrderWaitSendData(Utils.getUserId(getActivity()), rows, page,1,"1");
			}
		};
		ptrlv_my_order.setOnRefreshListener(oListener2);
		getMyOrderWaitSendData(Utils.getUserId(getActivity()), rows, page,1,"1");
		//取消订单
		payDialog = new PayTipAlertDialog(getActivity(), new PayTipAlertDialog.ConfirmClickListener() {
			@Override
			public void confirm() {
				// The dialog is closed first, then the stored orderID is sent for cancellation.
				payDialog.dissmiss();
				getCancelOrderData(orderID);
			}
		});
	}
	
	@Override
	public void successCallback(int tag, String result) {
		// Closing the loading dialog before parsing keeps it from staying up when the JSON fails
		// to parse.
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			// Any non-zero code shows the message and opens login, for either tag.
			if(object.getInt("code")==0){
				switch (tag) {
					case GET_MY_ORDER_WAIT_SEND_LIST_DATA:
						if(UtilJSONHelper.isSuccess(result)){
							// The order array sits in the data member of the object found under
							// data; both levels are read as strings and parsed again.
							JSONObject dataObject = new JSONObject(object.getString("data"));
							JSONArray orderArray = new JSONArray(dataObject.getString("data"));
							// Clearing only for page 1 means a pull-up appends, for example orders
							// 21 to 40 after the first 20 with rows 20.
							if(page==1){
								myOrderLists.clear();
							}
							if(orderArray.length()>0){
								for(int i = 0 ; i < orderArray.length(); i++){
									// Each order gets its own new goods list.
									myOrderGoodsLists = new ArrayList<MyOrderGoods>();
									myOrder = new MyOrder();
									myOrder.sId = orderArray.getJSONObject(i).getString("sId");
									myOrder.sOrderNo= orderArray.getJSONObject(i).getString("sOrderNo");
									myOrder.sBusinessID = orderArray.getJSONObject(i).getString("sBusinessID");
									myOrder.sStoreName = orderArray.getJSONObject(i).getString("sStoreName");
									myOrder.iSendType = orderArray.getJSONObject(i).getInt("iSendType");
									myOrder.dOrderPrice = orderArray.getJSONObject(i).getString("dOrderPrice");
									myOrder.bIsCanComment= orderArray.getJSONObject(i).getBoolean("bIsCanComment");
									myOrder.bIsCanRefund = orderArray.getJSONObject(i).getBoolean("bIsCanRefund");
									JSONArray orderGoodsArray = orderArray.getJSONObject(i).getJSONArray("detail");
									myOrderGoodsLists.clear();
									for(int j = 0; j < orderGoodsArray.length(); j++){
										myOrderGoods = new MyOrderGoods();
										myOrderGoods.sOrderID = orderGoodsArray.getJSONObject(j).getString("sOrderID");
										myOrderGoods.sGoodsID = orderGoodsArray.getJSONObject(j).getString("sGoodsID");
										myOrderGoods.sGoodsName = orderGoodsArray.getJSONObject(j).getString("sGoodsName");
										myOrderGoods.sGoodsImg = orderGoodsArray.getJSONObject(j).getString("sGoodsImg");
										myOrderGoods.sGoodsNum = orderGoodsArray.getJSONObject(j).getInt("sGoodsNum");
										myOrderGoods.iActivityWay = orderGoodsArray.getJSONObject(j).getInt("iActivityWay");
										myOrderGoods.dGoodsTotalPrice = orderGoodsArray.getJSONObject(j).getString("dGoodsTotalPrice");
										myOrderGoods.dPrice = orderGoodsArray.getJSONObject(j).getString("dPrice");
										myOrderGoods.dPrice1 = orderGoodsArray.getJSONObject(j).getString("dPrice1");
										myOrderGoods.dPrice2 = orderGoodsArray.getJSONObject(j).getString("dPrice2");
										myOrderGoods.sStandardName1 = orderGoodsArray.getJSONObject(j).getString("sStandardName1");
										myOrderGoods.sStandardValue1 = orderGoodsArray.getJSONObject(j).getString("sStandardValue1");
										myOrderGoods.sStandardName2 = orderGoodsArray.getJSONObject(j).getString("sStandardName2");
										myOrderGoods.sStandardValue2 = orderGoodsArray.getJSONObject(j).getString("sStandardValue2");
										myOrderGoods.sStandardName3 = orderGoodsArray.getJSONObject(j).getString("sStandardName3");
										myOrderGoods.sStandardValue3 = orderGoodsArray.getJSONObject(j).getString("sStandardValue3");
										myOrderGoodsLists.add(myOrderGoods);
										// Set only when detail has at least one item; an order
										// with an empty detail array keeps whatever MyOrder starts
										// with.
										myOrder.orderGoodsLists = myOrderGoodsLists;
									}
									myOrderLists.add(myOrder);
								}
							}else{
								// An empty first page just leaves the cleared list; an empty later
								// page shows a toast.
								if(page==1&&orderArray.length()==0){
								}else if(page>1&&orderArray.length()==0){
									Utils.showToast(getActivity(), "没有新的待发货订单");
								}
							}
							ptrlv_my_order.onRefreshComplete();
							adapter.notifyDataSetChanged();
						}else{
							Utils.showToast(getActivity(), object.getString("message"));
						}
						break;
					case GET_CANCEL_ORDER_DATA:
						if(object.getInt("code")==0){
							if(UtilJSONHelper.isSuccess(result)){
								Utils.showToast(getActivity(), object.getString("message"));
								// After a cancel, the first page is fetched again so the list
								// matches the server.
								page = 1;
								getMyOrderWaitSendData(Utils.getUserId(getActivity()), rows, page,1,"1");
							}else{
								Utils.showToast(getActivity(), object.getString("message"));
							}
						}else{
							Utils.showToast(getActivity(), object.getString("message"));
						}
						break;
					default:
						break;
				}
			}else{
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
		// Rolls back the pull-up increment so the failed page is requested again; for example,
		// page 2 failing returns page to 1. Cancel failures and page 1 are left as they are.
		if(tag==GET_MY_ORDER_WAIT_SEND_LIST_DATA&&page>1){
			page--;
		}
		Utils.showToast(getActivity(), "服务器连接失败！");
	}
	
	
	
	/**=======================网络数据请求===========================**/
	/** 会员订单列表  — 带订单状态 **/
	private void getMyOrderWaitSendData(String loginmemberId,int rows,int page,int iState,String sSendType) {
		try {
			// The JSON envelope carries method, app key, timestamp, a 10-character nonce, paging
			// under param, then member id, state and send type.
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			JSONObject pageObject = new JSONObject();
			pageObject.put("rows",rows);
			pageObject.put("page",page);
			object.put("method", "member.orderlist.by.state");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr",Utils.getRandomString(10));
			object.put("param", pageObject);
			object.put("loginmemberId",loginmemberId);
			object.put("iState", iState);
			object.put("sSendType", sSendType);
			// The serialized object goes through Utils.setSign, and its result is sent as the
			// UTF-8 body.
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_MY_ORDER_WAIT_SEND_LIST_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void CancelOrder(int position) {
		// Must run before the dialog is confirmed, because confirm sends whatever orderID holds;
		// position must index myOrderLists.
		orderID = myOrderLists.get(position).sId;
		payDialog.builder()
			.setCancelable(false)
			.setMsg("确认后自动退款到付款账户，是否确认退款？")
			.show();
	}
	/** 会员取消订单 **/
	private void getCancelOrderData(String sId) {
		try {
			// Same envelope as the list request, with only the order sId and the cancel method.
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.order.cancel");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr",Utils.getRandomString(10));
			object.put("sId", sId);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_CANCEL_ORDER_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
