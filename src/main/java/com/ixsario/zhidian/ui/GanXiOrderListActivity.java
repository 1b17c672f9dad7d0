/*
 * Hosts three order-list tabs, OrderDqjFragment, OrderGxzFragment and OrderYwcFragment, and swaps
 * them into fl_gxdd for states 0, 1 and 2 while highlighting the matching tab label and underline.
 * The static getOrderList and cancelOrder build signed JSON requests through the static helper and
 * dialog that inintView sets. Callers therefore need no activity reference, but onCreate must have
 * run first. successCallback tells replies apart by request code: code 1 is a cancel and goes to
 * the pending-pickup fragment. Any other code is a list whose state is the code minus
 * LIST_REQUEST_CODE, and it goes to loadData.
 */
package com.ixsario.zhidian.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.fragment.OrderDqjFragment;
import com.ixsario.zhidian.fragment.OrderGxzFragment;
import com.ixsario.zhidian.fragment.OrderYwcFragment;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GanXiOrderListActivity extends FragmentActivity implements HttpUtilHelper.HttpUtilHelperCallback{
	
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;//标题
	@ViewInject(R.id.tv_gxdd_dqj)
	private TextView tv_gxdd_dqj;
	@ViewInject(R.id.tv_gxdd_gxz)
	private TextView tv_gxdd_gxz;
	@ViewInject(R.id.tv_gxdd_ywc)
	private TextView tv_gxdd_ywc;
	@ViewInject(R.id.v_gxdd_dqj)
	private View v_gxdd_dqj;
	@ViewInject(R.id.v_gxdd_gxz)
	private View v_gxdd_gxz;
	@ViewInject(R.id.v_gxdd_ywc)
	private View v_gxdd_ywc;
	
	private OrderDqjFragment dqjFragment;
	private OrderGxzFragment gxzFragment;
	private OrderYwcFragment ywcFragment;
	/**
	 * Static so the static request methods can reach them; each new instance of this activity
	 * replaces both, so replies go to the latest one.
	 */
	private static HttpUtilHelper utilHelper;
	private static LoadingDialog dialog;
	
	/**
	 * Tab currently shown; starts from the "type" extra, or 0 when the extra is absent.
	 */
	private int iState;
	/** List requests use this plus the requested state as their request code. */
	private static final int LIST_REQUEST_CODE = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gxorder_list);
		MyApplication.addActivity(this);
		inintView();
	}

	private void inintView() {
		ViewUtils.inject(this);
		iState = getIntent().getIntExtra("type", 0);
		tv_title_bar_title.setText("干洗订单");
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		
		dqjFragment = new OrderDqjFragment();
		gxzFragment = new OrderGxzFragment();
		ywcFragment = new OrderYwcFragment();
		
		// A "type" outside 0 to 2 matches no case, so no fragment is shown and no tab is
		// highlighted until one is clicked.
		inintTitle(iState);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			finish();
			break;
		case R.id.rl_gxdd_dqj://待取件
			// Tapping the current tab again is ignored, so its fragment is not replaced again.
			if (iState != 0) {
				iState = 0;
				inintTitle(iState);
			}
			break;
		case R.id.rl_gxdd_gxz://干洗中
			if (iState != 1) {
				iState = 1;
				inintTitle(iState);
			}
			break;
		case R.id.rl_gxdd_ywc://已完成
			if (iState != 2) {
				iState = 2;
				inintTitle(iState);
			}
			break;
		}
	}
	
	//初始化fragment
	private void inintTitle(int iState2) {
		// Each case replaces the container with one of the three fragments created in inintView.
		// It then gives that tab's label the selected color and the other two a shared grey, and
		// shows only that tab's underline view.
		switch (iState2) {
		case 0:
			FragmentManager fManager = getSupportFragmentManager();
			FragmentTransaction fTransaction = fManager.beginTransaction();
			fTransaction.replace(R.id.fl_gxdd, dqjFragment);
			fTransaction.commit();
			tv_gxdd_dqj.setTextColor(0xffffb319);
			tv_gxdd_gxz.setTextColor(0xff666666);
			tv_gxdd_ywc.setTextColor(0xff666666);
			v_gxdd_dqj.setVisibility(View.VISIBLE);
			v_gxdd_gxz.setVisibility(View.GONE);
			v_gxdd_ywc.setVisibility(View.GONE);
			break;
		case 1:
			fManager = getSupportFragmentManager();
			fTransaction = fManager.beginTransaction();
			fTransaction.replace(R.id.fl_gxdd, gxzFragment);
			fTransaction.commit();
			tv_gxdd_dqj.setTextColor(0xff666666);
			tv_gxdd_gxz.setTextColor(0xffffb319);
			tv_gxdd_ywc.setTextColor(0xff666666);
			v_gxdd_dqj.setVisibility(View.GONE);
			v_gxdd_gxz.setVisibility(View.VISIBLE);
			v_gxdd_ywc.setVisibility(View.GONE);
			break;
		case 2:
			fManager = getSupportFragmentManager();
			fTransaction = fManager.beginTransaction();
			fTransaction.replace(R.id.fl_gxdd, ywcFragment);
			fTransaction.commit();
			tv_gxdd_dqj.setTextColor(0xff666666);
			tv_gxdd_gxz.setTextColor(0xff666666);
			tv_gxdd_ywc.setTextColor(0xffffb319);
			v_gxdd_dqj.setVisibility(View.GONE);
			v_gxdd_gxz.setVisibility(View.GONE);
			v_gxdd_ywc.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 根据状态获取订单列表
	 * @param rows 当前页条目数
	 * @param page 当前页
	 * @param loginmemberId 登录会员ID
	 * @param iState 订单状态
	 * @param flag 是否显示加载框
	 */
	public static void getOrderList(int rows,int page,String loginmemberId,int iState,boolean flag) {
		// Paging goes in a nested "param" object while loginmemberId and iState sit at the top
		// level. The whole object is signed, and the signature is spliced in before the closing
		// brace, as in the other requests.
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject json = new JSONObject();
			json.put("method", "clean.orderlist.by.state");
			json.put("appkey", "YOUR_APP_KEY");
			json.put("timestamp", Utils.getTimestamp());
			json.put("noncestr", Utils.getRandomString(10));
			
			JSONObject param = new JSONObject();
			param.put("rows", rows);
			param.put("page", page);
			json.put("param", param);
			json.put("loginmemberId", loginmemberId);
			json.put("iState", iState);
			
			String str = json.toString();
			String simpleStr = str.substring(0,str.length()-1);
			String newStr = simpleStr+",\"signature\":"+"\""+Utils.buildSign(str)+"\"}";
			params.setBodyEntity(new StringEntity(newStr, "UTF-8"));//解决中文乱码问题				
			params.setContentType("applicatin/json");//发送json数据需要设置contentType
			
			// When flag is false the request is sent without showing the dialog, though
			// successCallback still calls dismiss on every reply.
			if (flag) {
				dialog.show();
			}
			// The state is carried in the request code: iState 2 sends code 12, and the reply
			// handler subtracts 10 to get back to 2. For states 0 to 2 the codes 10 to 12 never
			// collide with the cancel code 1.
			utilHelper.doCommandHttpJson(params, LIST_REQUEST_CODE + iState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 取消干洗订单
	 */
	public static void cancelOrder(String sId) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject json = new JSONObject();
			json.put("method", "clean.order.cancel");
			json.put("appkey", "YOUR_APP_KEY");
			json.put("timestamp", Utils.getTimestamp());
			json.put("noncestr", Utils.getRandomString(10));
			json.put("sId", sId);
			
			String str = json.toString();
			String simpleStr = str.substring(0,str.length()-1);
			String newStr = simpleStr+",\"signature\":"+"\""+Utils.buildSign(str)+"\"}";
			params.setBodyEntity(new StringEntity(newStr, "UTF-8"));//解决中文乱码问题				
			params.setContentType("applicatin/json");//发送json数据需要设置contentType
			
			dialog.show();
			// Code 1 routes the reply to dqjFragment.cancelValues, the only place a cancel result
			// is handled.
			utilHelper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(int iState,JSONObject result) {
		// A state outside 0 to 2 passes through completeRefresh and the switch without a match, so
		// no fragment is updated.
		try {
			// Routes the data to the fragment of the requested state and ends its
			// pull-to-refresh before filling values.
			completeRefresh(iState);
			switch (iState) {
			case 0:
				dqjFragment.inintValues(result.getJSONObject("data"));
				break;
			case 1:
				gxzFragment.inintValues(result.getJSONObject("data"));
				break;
			case 2:
				ywcFragment.inintValues(result.getJSONObject("data"));
				break;
			}
		} catch (Exception e) {
			Utils.showToast(this, "数据解析异常，请稍后再试");
		}
	}

	/**
	 * Ends the pull-to-refresh of the one fragment for that state; any other value, such as the -9
	 * that a cancel code produces, matches no case and does nothing.
	 */
	private void completeRefresh(int state) {
		switch (state) {
		case 0:
			dqjFragment.prsv_gxdd.onRefreshComplete();
			break;
		case 1:
			gxzFragment.prsv_gxdd.onRefreshComplete();
			break;
		case 2:
			ywcFragment.prsv_gxdd.onRefreshComplete();
			break;
		}
	}

	@Override
	public void successCallback(int networkCode, String result) {
		try {
			dialog.dismiss();
			JSONObject jsonObject = new JSONObject(result);
			// A failed result shows the server message and reaches neither handler; the refresh
			// of the tab whose list was requested is completed here.
			if (!jsonObject.getBoolean("success")) {
				Utils.showToast(this, jsonObject.getString("message"));
				// A failed list for state 1 (code 11) completes state 1's refresh; a failed cancel
				// (code 1) gives -9, which completeRefresh ignores.
				completeRefresh(networkCode - LIST_REQUEST_CODE);
				return ;
			}
			switch (networkCode) {
			// default is written before case 1, but Java still matches case 1 first, so every
			// other code, such as 10 to 12 from getOrderList, is treated as a list reply.
			default://获取干洗订单列表
				loadData(networkCode - LIST_REQUEST_CODE,jsonObject);
				break;
			case 1://取消订单
				dqjFragment.cancelValues(jsonObject);
				break;
			}
		} catch (Exception e) {
			Utils.showToast(this, "数据解析异常，请稍后再试");
		}
	}

	@Override
	public void errorCallback(int networkCodeConnectError) {
		try {
			dialog.dismiss();
			// The code passed to this method is not used, so all three refresh views are completed
			// whichever request failed.
			dqjFragment.prsv_gxdd.onRefreshComplete();
			gxzFragment.prsv_gxdd.onRefreshComplete();
			ywcFragment.prsv_gxdd.onRefreshComplete();
			Utils.showToast(this, "服务连接异常，请稍后再试");
		} catch (Exception e) {
		}
	}
}
