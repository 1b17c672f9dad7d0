/*
 * Shows the signed-in member's orders, fetched with state 4 and send type "1", in a
 * pull-to-refresh list, and lets the user confirm receipt of one. Each onResume rebuilds the
 * helper, loading dialog, adapter and listeners, then loads page 1; pulling down reloads page 1
 * and pulling up asks for the next page. Every request goes through HttpUtilHelper with an integer
 * tag, and the helper answers through successCallback or errorCallback, which switch on that tag.
 * The shared page counter decides whether a list response replaces or extends myOrderLists, and a
 * confirmed receipt starts a fresh page-1 load.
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
import com.ixsario.zhidian.adapter.MyOrderWaitReceiptAdapter;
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

/**
 * Serves as the HTTP callback target for its own requests and as the adapter's callback for the
 * confirm-receipt button, so both network results and row clicks arrive here.
 */
@SuppressLint("NewApi")
public class FragmentMyOrderWaitReceipt extends Fragment implements HttpUtilHelper.HttpUtilHelperCallback,MyOrderWaitReceiptAdapter.WaitReceiptCallBack{
	//参数
	private View view;
	private HttpUtilHelper utilHelper;
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2;
	private PullToRefreshListView ptrlv_my_order;
	/**
	 * Created once with the fragment and handed to every new adapter, so the adapter shows this
	 * same list and picks up changes after notifyDataSetChanged.
	 */
	private List<MyOrder> myOrderLists = new ArrayList<MyOrder>();
	private List<MyOrderGoods> myOrderGoodsLists;
	private MyOrder myOrder;
	private MyOrderGoods myOrderGoods;
	private MyOrderWaitReceiptAdapter adapter;
	private LoadingDialog dialog;
	/**
	 * Page size sent in each list request; page is 1-based and is the only record of how far the
	 * list has been loaded.
	 */
	private int rows = 20;
	private int page = 1;
	/**
	 * Tags passed to doCommandHttpJson and compared in the callbacks to tell list responses from
	 * confirm responses.
	 */
	private static final int GET_MY_ORDER_WAIT_RECEIPT_LIST_DATA = 1;
	private static final int GET_CONFIRM_RECEIPT_DATA = 2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept, so when the fragment's view is created again the
		// same hierarchy and list widget are returned.
		if(view==null){
			view = inflater.inflate(R.layout.fragment_my_order, null);
			ptrlv_my_order = (PullToRefreshListView) view.findViewById(R.id.ptrlv_my_order);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resetting to 1 before initView makes the load it starts replace the list rather than
		// append to it.
		page = 1;
		initView();
		
	}
	
	private void initView(){
		// These objects are replaced on every resume, but the new adapter still wraps the same
		// myOrderLists.
		utilHelper = new HttpUtilHelper(getActivity(),this);
		dialog = new LoadingDialog(getActivity());
		adapter = new MyOrderWaitReceiptAdapter(getActivity(), myOrderLists,this);
		ptrlv_my_order.setAdapter(adapter);
		ptrlv_my_order.setMode(PullToRefreshBase.Mode.BOTH);
		
		oListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getMyOrderWaitReceiptData(Utils.getUserId(getActivity()), rows, page,4,"1");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request, and errorCallback moves it back if the
				// list request fails.
				page++;
				getMyOrderWaitReceiptData(Utils.getUserId(getActivity()), rows, page,4,"1");
			}
		};
		ptrlv_my_order.setOnRefreshListener(oListener2);
		// Initial load for this resume; it shows the loading dialog, so the dialog must already be
		// built by the lines above.
		getMyOrderWaitReceiptData(Utils.getUserId(getActivity()), rows, page,4,"1");
	}
	
	@Override
	public void successCallback(int tag, String result) {
		// Dismissed before parsing so the dialog closes even when the JSON is malformed and the
		// catch below is taken.
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			// Any non-zero code, whatever the tag, shows the server message and sends the user to
			// login.
			if(object.getInt("code")==0){
				switch (tag) {
					case GET_MY_ORDER_WAIT_RECEIPT_LIST_DATA:
						if(UtilJSONHelper.isSuccess(result)){
							// The order array is nested twice: result.data is an object whose own
							// data member holds the array, and each level is read as text and
							// parsed again.
							JSONObject dataObject = new JSONObject(object.getString("data"));
							JSONArray orderArray = new JSONArray(dataObject.getString("data"));
							// Page 1 replaces the list and later pages append. For example, with
							// rows 20, a pull-up to page 2 adds up to 20 more orders after the
							// first 20.
							if(page==1){
								myOrderLists.clear();
							}
							if(orderArray.length()>0){
								for(int i = 0 ; i < orderArray.length(); i++){
									// A fresh goods list is made for each order, so no two orders
									// share one.
									myOrderGoodsLists = new ArrayList<MyOrderGoods>();
									myOrder = new MyOrder();
									myOrder.sId = orderArray.getJSONObject(i).getString("sId");
									myOrder.sOrderNo = orderArray.getJSONObject(i).getString("sOrderNo");
									myOrder.sBusinessID = orderArray.getJSONObject(i).getString("sBusinessID");
									myOrder.sStoreName = orderArray.getJSONObject(i).getString("sStoreName");
									myOrder.iOrderState = orderArray.getJSONObject(i).getInt("iOrderState");
									myOrder.iSendType = orderArray.getJSONObject(i).getInt("iSendType");
									myOrder.dOrderPrice = orderArray.getJSONObject(i).getString("dOrderPrice");
									myOrder.bIsCanComment= orderArray.getJSONObject(i).getBoolean("bIsCanComment");
									myOrder.bIsCanRefund = orderArray.getJSONObject(i).getBoolean("bIsCanRefund");
									myOrder.sYuJiTime = orderArray.getJSONObject(i).getString("sYuJiTime");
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
										// The goods list is attached only inside this loop, so an
										// order whose detail array is empty never has
										// orderGoodsLists set here.
										myOrder.orderGoodsLists = myOrderGoodsLists;
									}
									myOrderLists.add(myOrder);
								}
							}else{
								// An empty first page leaves the list cleared with no message;
								// only an empty later page shows a toast.
								if(page==1&&orderArray.length()==0){
								}else if(page>1&&orderArray.length()==0){
									Utils.showToast(getActivity(), "没有新的待收货订单");
								}
							}
							// Reached on the list-success path. Other outcomes, apart from a network
							// error, leave the pull indicator as it is.
							ptrlv_my_order.onRefreshComplete();
							adapter.notifyDataSetChanged();
						}else{
							Utils.showToast(getActivity(), object.getString("message"));
						}
						break;
					case GET_CONFIRM_RECEIPT_DATA:
						if(object.getInt("code")==0){
							if(UtilJSONHelper.isSuccess(result)){
								Utils.showToast(getActivity(), object.getString("message"));
								// Reloads the first page so the list shows the server state
								// after receipt is confirmed.
								page = 1;
								getMyOrderWaitReceiptData(Utils.getUserId(getActivity()), rows, page,4,"1");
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
		// Undoes the increment from onPullUpToRefresh so the same page is asked for again. For
		// example, a failed request for page 3 sets page back to 2, and the next pull-up requests
		// 3 again. Confirm-receipt failures leave page alone.
		if(tag==GET_MY_ORDER_WAIT_RECEIPT_LIST_DATA&&page>1){
			page--;
		}
		Utils.showToast(getActivity(), "服务器连接失败！");
	}
	
	
	
	/**=======================网络数据请求===========================**/
	/** 会员订单列表  — 带订单状态 **/
	private void getMyOrderWaitReceiptData(String loginmemberId,int rows,int page,int iState,String sSendType) {
		try {
			// Builds the request as one JSON object holding the method name, app key, timestamp, a
			// 10-character random nonce, the paging object under param, and the member id, state
			// and send type.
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
			// The whole object is serialized and passed through Utils.setSign, and the returned
			// string becomes the UTF-8 body.
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			// The reply comes back later through successCallback or errorCallback carrying this
			// tag.
			utilHelper.doCommandHttpJson(params, GET_MY_ORDER_WAIT_RECEIPT_LIST_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 确认收货
	 */
	@Override
	public void ConfirmReceipt(int position) {
		// Sends the receipt request for the order at that row position at once, with no prompt;
		// position must be a valid index into myOrderLists.
		getConfirmReceiptData(myOrderLists.get(position).sId);
	}
	/** 会员确认收货 **/
	private void getConfirmReceiptData(String sId) {
		try {
			// Uses the same envelope as the list request but carries only the order sId, with no
			// paging or member id.
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.order.receive");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr",Utils.getRandomString(10));
			object.put("sId", sId);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_CONFIRM_RECEIPT_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
