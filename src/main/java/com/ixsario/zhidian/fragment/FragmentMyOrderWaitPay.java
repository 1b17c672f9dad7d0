/*
 * Lists the member's pending-payment orders in a pull-to-refresh list that loads pages from the
 * server, and lets the adapter ask for an order to be cancelled. Each resume resets to page 1 and
 * initView rebuilds the helper, dialog, adapter and listeners, then fires the first request.
 * Pull-down reloads page 1 and pull-up asks for the next page. Both request kinds share one
 * HttpUtilHelper whose callbacks branch on an integer tag. The page field is shared between
 * listeners, requests and callbacks, which read it to decide whether to replace or append the
 * list.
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
import com.ixsario.zhidian.adapter.MyOrderWaitPayAdapter;
import com.ixsario.zhidian.entity.MyOrder;
import com.ixsario.zhidian.entity.MyOrderGoods;
import com.ixsario.zhidian.ui.MainActivity;
import com.ixsario.zhidian.ui.MyOrderActivity;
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
 * 
 * <p>Description:待付款</p>
 */
@SuppressLint("NewApi")
public class FragmentMyOrderWaitPay extends Fragment implements HttpUtilHelper.HttpUtilHelperCallback,MyOrderWaitPayAdapter.WaitPayCallBack {

	/**
	 * Tags passed to doCommandHttpJson and handed back to successCallback and errorCallback to
	 * tell a list response from a cancel response.
	 */
	private static final int GET_MY_ORDER_WAIT_PAY_LIST_DATA = 0X001;
	private static final int GET_CANCEL_ORDER_DATA = 0X002;
	private PullToRefreshListView ptrlv_my_order;
	private LinearLayout ll_my_order_null;
	private Button btn_my_order_shop;
	private PullToRefreshBase.OnRefreshListener2<ListView>oListener2;
	private MyOrderWaitPayAdapter adapter;
	private HttpUtilHelper utilHelper;
	private List<MyOrderGoods>myOrderGoodsLists;
	private MyOrderGoods myOrderGoods;
	private MyOrder myOrder;
	/**
	 * The adapter holds this same list, so the callbacks change it in place and then notify the
	 * adapter.
	 */
	private List<MyOrder> myOrderLists=new ArrayList<>();
	private View view;
	private LoadingDialog dialog;
	/**
	 * Page size sent with every list request; page is 1-based and is reset to 1 on resume, on
	 * pull-down and after a successful cancel.
	 */
	private int rows=20;
	private int page=1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field, so later onCreateView calls return the same view
		// without inflating or looking up children again.
		if (view==null) {
			view=inflater.inflate(R.layout.fragment_my_order, null);
			ll_my_order_null=(LinearLayout)view.findViewById(R.id.ll_my_order_null);
			btn_my_order_shop=(Button)view.findViewById(R.id.btn_my_order_shop);
			ptrlv_my_order=(PullToRefreshListView)view.findViewById(R.id.ptrlv_my_order);
			
		}
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Resetting before initView makes its first request ask for page 1, so that response
		// clears whatever the list held before.
		page=1;
		initView();
	}

	private void initView() {
		// initView runs on every resume, so the helper, dialog, adapter and refresh listener are
		// all recreated each time around the same myOrderLists.
		utilHelper=new HttpUtilHelper(getActivity(), this);
		dialog=new LoadingDialog(getActivity());
		adapter=new MyOrderWaitPayAdapter(getActivity(), myOrderLists,this);
		// When the static hasOrder flag is false the empty-state layout replaces the list; this
		// method never switches them back.
		if (!MyOrderActivity.hasOrder) {
			ll_my_order_null.setVisibility(View.VISIBLE);
			ptrlv_my_order.setVisibility(View.GONE);
		}
		ptrlv_my_order.setAdapter(adapter);
		// BOTH enables pull-down and pull-up, which drive the two listener methods below.
		ptrlv_my_order.setMode(PullToRefreshBase.Mode.BOTH);
		oListener2=new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page=1;
				getMyOrderWaitPayData(Utils.getUserId(getActivity()),rows,page,0,"");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number is raised before the request and is not lowered again if the
				// page comes back empty; it is lowered again if the request fails.
				page++;
				getMyOrderWaitPayData(Utils.getUserId(getActivity()),rows,page,0,"");
			}
		};
		ptrlv_my_order.setOnRefreshListener(oListener2);
		getMyOrderWaitPayData(Utils.getUserId(getActivity()),rows,page,0,"");
		// Marks the all-goods tab as selected by recolouring MainActivity's static tab views,
		// switches its tabHost to index 1, then finishes this host activity so the user lands on
		// that tab.
		btn_my_order_shop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				MainActivity.tv_home_page.setTextColor(0xffaaaaaa);
				MainActivity.tv_all_goods.setTextColor(0xffffa0b5);
				MainActivity.tv_shopping_cart.setTextColor(0xffaaaaaa);
				MainActivity.tv_user_center.setTextColor(0xffaaaaaa);
				MainActivity.tv_main_gxfw.setTextColor(0xffaaaaaa);
				MainActivity.iv_mian_gxfw.setImageResource(R.drawable.img_main_noganxi);
				MainActivity.img_home_page.setImageResource(R.drawable.img_home_noselect);
				MainActivity.img_all_goods.setImageResource(R.drawable.img_all_goods_select);
				MainActivity.img_shopping_cart.setImageResource(R.drawable.img_shopping_cart_noselect);
				MainActivity.img_user_center.setImageResource(R.drawable.img_user_center_noselect);
				MainActivity.tabHost.setCurrentTab(1);
				getActivity().finish();
			}
		});
	}
	
	@Override
	public void successCallback(int tag, String result) {
		// Dismissed before parsing so the loading dialog closes for both tags, including when
		// parsing later throws.
		dialog.dismiss();
		try {
			JSONObject object=new JSONObject(result);
			// A non-zero code shows the server message and opens login, whichever request it
			// answered.
			if (object.getInt("code")==0) {
				switch (tag) {
				case GET_MY_ORDER_WAIT_PAY_LIST_DATA:
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject dataObject=new JSONObject(object.getString("data"));
						JSONArray orderArray=new JSONArray(dataObject.getString("data"));
						// A page-1 response replaces the list and later pages append: for example,
						// a page-2 response with 20 orders grows a 20-item list to 40.
						if (page==1) {
							myOrderLists.clear();
						}
						if (orderArray.length()>0) {
							for (int i = 0; i < orderArray.length(); i++) {
								// Each order gets its own goods list, so orders never share one
								// list object.
								myOrderGoodsLists=new ArrayList<>();
								myOrder=new MyOrder();
								myOrder.sId=orderArray.getJSONObject(i).getString("sId");
								myOrder.sOrderNo=orderArray.getJSONObject(i).getString("sOrderNo");
								myOrder.sBusinessID=orderArray.getJSONObject(i).getString("sBusinessID");
								myOrder.sStoreName=orderArray.getJSONObject(i).getString("sStoreName");
								myOrder.iSendType=orderArray.getJSONObject(i).getInt("iSendType");
								myOrder.dOrderPrice=orderArray.getJSONObject(i).getString("dOrderPrice");
								myOrder.dCashPayPrice=orderArray.getJSONObject(i).getDouble("dCashPayPrice");
								myOrder.bIsCanComment=orderArray.getJSONObject(i).getBoolean("bIsCanComment");
								myOrder.bIsCanRefund=orderArray.getJSONObject(i).getBoolean("bIsCanRefund");
							
								// A missing key here or in the fields above throws JSONException,
								// which the catch only prints, so onRefreshComplete and
								// notifyDataSetChanged are skipped for that response.
								JSONArray orderGoodsArray=orderArray.getJSONObject(i).getJSONArray("detail");
								myOrderGoodsLists.clear();
								for (int j = 0; j < orderGoodsArray.length(); j++) {
									myOrderGoods=new MyOrderGoods();
									myOrderGoods.sOrderID=orderGoodsArray.getJSONObject(j).getString("sOrderID");
									myOrderGoods.sGoodsID=orderGoodsArray.getJSONObject(j).getString("sGoodsID");
									myOrderGoods.sGoodsName=orderGoodsArray.getJSONObject(j).getString("sGoodsName");
									myOrderGoods.sGoodsImg=orderGoodsArray.getJSONObject(j).getString("sGoodsImg");
									myOrderGoods.sGoodsNum=orderGoodsArray.getJSONObject(j).getInt("sGoodsNum");
									myOrderGoods.iActivityWay=orderGoodsArray.getJSONObject(j).getInt("iActivityWay");
									myOrderGoods.dGoodsTotalPrice=orderGoodsArray.getJSONObject(j).getString("dGoodsTotalPrice");
									myOrderGoods.dPrice=orderGoodsArray.getJSONObject(j).getString("dPrice");
									myOrderGoods.dPrice1=orderGoodsArray.getJSONObject(j).getString("dPrice1");
									myOrderGoods.dPrice2=orderGoodsArray.getJSONObject(j).getString("dPrice2");
									myOrderGoods.sStandardName1=orderGoodsArray.getJSONObject(j).getString("sStandardName1");
									myOrderGoods.sStandardValue1=orderGoodsArray.getJSONObject(j).getString("sStandardValue1");
									myOrderGoods.sStandardName2=orderGoodsArray.getJSONObject(j).getString("sStandardName2");
									myOrderGoods.sStandardValue2=orderGoodsArray.getJSONObject(j).getString("sStandardValue2");
									myOrderGoods.sStandardName3=orderGoodsArray.getJSONObject(j).getString("sStandardName3");
									myOrderGoods.sStandardValue3=orderGoodsArray.getJSONObject(j).getString("sStandardValue3");
									myOrderGoodsLists.add(myOrderGoods);
									// Set inside the goods loop, so an order whose detail array is
									// empty is added without this assignment.
									myOrder.orderGoodsLists=myOrderGoodsLists;
								}
								myOrderLists.add(myOrder);
							}
						}else if (page>1&&orderArray.length()==0) {
							Utils.showToast(getActivity(), "没有新的待付款订单");
						}
						// Ends the refresh animation and redraws the list, both reached only on
						// this successful branch.
						ptrlv_my_order.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}else {
						Utils.showToast(getActivity(), object.getString("message"));
					}
					break;
				case GET_CANCEL_ORDER_DATA:
					if (object.getInt("code")==0) {
						if (UtilJSONHelper.isSuccess(result)) {
							Utils.showToast(getActivity(), object.getString("message"));
							// A successful cancel reloads the first page so the cancelled order
							// leaves the list.
							page=1;
							getMyOrderWaitPayData(Utils.getUserId(getActivity()),rows,page,0,"");
						}else {
							Utils.showToast(getActivity(), object.getString("message"));
						}
					}else {
						Utils.showToast(getActivity(), object.getString("message"));
					}
					break;
				default:
					break;
				}
			}else {
				Utils.showToast(getActivity(), object.getString("message"));
				Utils.intentLogin(getActivity());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void errorCallback(int tag) {
		// Failure for either tag closes the dialog and ends any pull animation.
		dialog.dismiss();
		ptrlv_my_order.onRefreshComplete();
		// Stepping back lets the next pull-up retry the page that failed: if page 3 fails, page
		// becomes 2 and the next pull-up requests 3 again; a failed cancel leaves page alone.
		if (tag==GET_MY_ORDER_WAIT_PAY_LIST_DATA&&page>1) {
			page--;
		}
		Utils.showToast(getActivity(), "服务器连接失败！");
	}
	
	/**
	 * Builds the request as JSON with method, appkey, timestamp, a 10-character noncestr, a nested
	 * param object holding rows and page, the member id, state and send type, then passes the
	 * string through Utils.setSign to form the body. Every caller here passes iState 0 and an
	 * empty sSendType; the rows and page parameters shadow the fields of the same names.
	 */
	private void getMyOrderWaitPayData(String loginmemberId,int rows,int page,int iState,String sSendType){
		try {
			RequestParams params=new RequestParams("UTF-8");
			JSONObject object=new JSONObject();
			JSONObject pageObject=new JSONObject();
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
			String strSignString=object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			// Shown just before sending and dismissed in either callback; if an exception is
			// thrown earlier, no dialog appears and no request is sent.
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_MY_ORDER_WAIT_PAY_LIST_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void CancelOrder(int position) {
		getCancelOrderData(myOrderLists.get(position).sId);
	}
	
	/**
	 * The cancel body carries only the order sId with no paging or member id, and its tag routes
	 * the reply to the cancel branch of successCallback.
	 */
	private void getCancelOrderData(String sId){
		try {
			RequestParams params=new RequestParams("UTF-8");
			JSONObject object=new JSONObject();
			object.put("method", "member.order.cancel");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sId", sId);
			String strSignString=object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_CANCEL_ORDER_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
