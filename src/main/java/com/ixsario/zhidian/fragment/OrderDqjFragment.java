/*
 * Shows a paged, pull-to-refresh list of the current user's orders of list type 0 and lets the
 * user cancel one. Requests are sent through static methods of GanXiOrderListActivity. Parsed
 * results come back into inintValues for a page of orders and into cancelValues after a cancel,
 * and both update the static ordereGanXiEntities list that the adapter displays. The page field
 * decides whether inintValues replaces or extends that list. The postion field ties the row whose
 * cancel button was pressed to the entry removed afterwards.
 */
package com.ixsario.zhidian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.GanXiOrderDqjAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.GanXiOrderEntity;
import com.ixsario.zhidian.entity.OrdereGanXiEntity;
import com.ixsario.zhidian.ui.GanXiOrderDetailActivity;
import com.ixsario.zhidian.ui.GanXiOrderListActivity;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.CancelOrderDialog;
import com.ixsario.zhidian.widget.PullToRefreshBase;
import com.ixsario.zhidian.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDqjFragment extends Fragment implements GanXiOrderDqjAdapter.GanXiOnClickListenerCallBack{
	
	private View viewCustom;
	public PullToRefreshListView prsv_gxdd;
	private int rows = 10;//当前请求条数
	private int page = 1;//当前页码
	private LinearLayout ll_gxdd_error;
	private PullToRefreshBase.OnRefreshListener2<ListView> oListener2_active;
	private GanXiOrderDqjAdapter adapter;
	/**
	 * This list is static, so it outlives this fragment instance and is shared by every instance.
	 * The adapter holds it directly, which is why it is only ever cleared and refilled, never
	 * replaced.
	 */
	public static List<OrdereGanXiEntity> ordereGanXiEntities = new ArrayList<OrdereGanXiEntity>();
	public JSONArray array;
	private int iTotleNum = 0;//订单总数
	private CancelOrderDialog dialog;
	private int postion = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(viewCustom==null){
			viewCustom = inflater.inflate(R.layout.fragment_gxdd, null);
			initView(viewCustom);
		}
		// The cached view may still be attached to the parent it was given last time. It is
		// detached here because Android refuses to add a view that already has a parent.
		ViewGroup vg  = (ViewGroup) viewCustom.getParent(); 

			if(vg !=null){ 
				vg.removeView(viewCustom); 
			}	
		return viewCustom;
	}
	
	private void initView(View viewCustom){
		prsv_gxdd = (PullToRefreshListView)viewCustom.findViewById(R.id.prsv_gxdd);
		ll_gxdd_error = (LinearLayout)viewCustom.findViewById(R.id.ll_gxdd_error);
		oListener2_active = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				// The 0 argument selects this list type. The last argument is true only for the
				// first load in initView.
				GanXiOrderListActivity.getOrderList(rows, page, MyApplication.userId, 0, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page++;
				GanXiOrderListActivity.getOrderList(rows, page, MyApplication.userId, 0, false);
			}
		};
		prsv_gxdd.setOnRefreshListener(oListener2_active);
		adapter = new GanXiOrderDqjAdapter(getActivity(), 0, ordereGanXiEntities,this);
		prsv_gxdd.setAdapter(adapter);
		prsv_gxdd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Click positions run one ahead of list indexes, so position 1 opens the detail
				// screen for the first order, passing its sId.
				getActivity().startActivity(new Intent(getActivity(),GanXiOrderDetailActivity.class)
				.putExtra("sId", ordereGanXiEntities.get(arg2 - 1).sId));
			}
		});
		
		dialog = new CancelOrderDialog(getActivity(), new CancelOrderDialog.ConfirmClickListener() {
			
			@Override
			public void confirm() {
				dialog.dissmiss();
				GanXiOrderListActivity.cancelOrder(ordereGanXiEntities.get(postion).sId);
			}
		});
		GanXiOrderListActivity.getOrderList(rows, page, MyApplication.userId, 0, true);
	}

	@Override
	public void actionLeft(int position) {
		// The row is stored in postion before the confirmation opens. confirm reads it to cancel
		// that order, and cancelValues later removes the same index.
		postion = position;
		dialog.builder()
		.setCancelable(false)
		.setMsg("取消订单后将自动退款到付款账户是否确认取消订单？").show();
	}

	@Override
	public void actionRight(int position) {
		
	}
	
	public void inintValues(JSONObject jsonObject){
		try {
			// total counts all of the user's orders, not just this page. It drives both the
			// pull-up mode and the empty-state layout below.
			iTotleNum = jsonObject.getInt("total");
			if(page==1){
				ordereGanXiEntities.clear();
			}
			array =  jsonObject.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				OrdereGanXiEntity ordereGanXiEntity = new OrdereGanXiEntity();
				ordereGanXiEntity.sId = array.getJSONObject(i).getString("sId");
				ordereGanXiEntity.sOrderNO = array.getJSONObject(i).getString("sOrderNO");
				ordereGanXiEntity.iOrderState = array.getJSONObject(i).getInt("iOrderState");
				ordereGanXiEntity.dPrice = array.getJSONObject(i).getDouble("dPrice");
				ordereGanXiEntity.bIsCanComment = array.getJSONObject(i).getBoolean("bIsCanComment");
				ordereGanXiEntity.bIsCanComplaint = array.getJSONObject(i).getBoolean("bIsCanComplaint");
				// Each element of an order's detail array is converted into a GanXiOrderEntity
				// bean and appended to that order's own list.
				for (int j = 0; j < array.getJSONObject(i).getJSONArray("detail").length(); j++) {
					ordereGanXiEntity.ganXiOrderEntities.add(UtilJSONHelper.getSingleBean(array.getJSONObject(i).getJSONArray("detail").getString(j), GanXiOrderEntity.class));
				}
				ordereGanXiEntities.add(ordereGanXiEntity);
			}
			adapter.notifyDataSetChanged();
			// Pull-up stays on while fewer orders are loaded than exist. With a total of 25 and 10
			// rows per page, page 2 leaves 20 loaded and keeps BOTH; page 3 brings the count to 25
			// and allows only pull-down.
			if(iTotleNum > ordereGanXiEntities.size()){
				prsv_gxdd.setMode(PullToRefreshBase.Mode.BOTH);
			}else{
				prsv_gxdd.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			if(iTotleNum==0){
				ll_gxdd_error.setVisibility(View.VISIBLE);
				prsv_gxdd.setVisibility(View.GONE);
			}else{
				ll_gxdd_error.setVisibility(View.GONE);
				prsv_gxdd.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Utils.showToast(getActivity(), "数据解析异常，请稍后再试");
		}
	}

	public void cancelValues(JSONObject jsonObject){
		try {
			Utils.showToast(getActivity(), "订单已取消");
			// This removes the entry at the stored postion, so the list must not change order
			// between the confirmation and this call.
			ordereGanXiEntities.remove(postion);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Utils.showToast(getActivity(), "操作失败");
		}
	}
}
