/*
 * Binds each unpaid order in a list to a row of the shared item_my_order layout, showing the store
 * name, order number, delivery type and total. The order's goods appear in a nested
 * NoScrollListView fed by ItemMyOrderWaitPayAdapter. getView reuses rows through a ViewHolder kept
 * as the view tag and rebinds every listener on each call, so each click reads the order at the
 * row's current position. Tapping the row or a goods item opens OrderDetailActivity, the store
 * header opens ShopActivity, and the pay button opens one of two payment screens. Cancelling is
 * handed by position to the WaitPayCallBack owner.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.MyOrder;
import com.ixsario.zhidian.ui.IntegralPayMethodActivity;
import com.ixsario.zhidian.ui.OrderDetailActivity;
import com.ixsario.zhidian.ui.PayMethodActivity;
import com.ixsario.zhidian.ui.ShopActivity;
import com.ixsario.zhidian.widget.NoScrollListView;

import java.util.List;

/**
 * 订单-待支付
 * 
 */
public class MyOrderWaitPayAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Held by reference to the caller's list, and positions handed to WaitPayCallBack index into
	 * this same list.
	 */
	private List<MyOrder> myOrderLists;				//当前订单数据
	/**
	 * Replaced on every getView call, so this field refers only to the goods adapter of the row
	 * bound last, while each row's nested list keeps its own instance.
	 */
	private ItemMyOrderWaitPayAdapter adapter;
	private WaitPayCallBack callBack;		//取消订单的回调
	
	public MyOrderWaitPayAdapter(Context context, List<MyOrder> myOrderLists, WaitPayCallBack callBack){
		this.context = context;
		this.myOrderLists = myOrderLists;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return myOrderLists.size();
	}

	@Override
	public Object getItem(int position) {
		return myOrderLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an order when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// A null convertView means there is no row to recycle, so a fresh one is inflated and its
		// views are cached once in a ViewHolder tag so later binds skip findViewById.
		if (convertView == null){
			holder = new ViewHolder();
			// Inflated with a null parent, so the inflater does not apply layout params from the
			// parent to the row root.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_order, null);			
			holder.rl_fragment_my_order_shops = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_shops);
			holder.tv_fragment_my_order_shops = (TextView) convertView.findViewById(R.id.tv_fragment_my_order_shops);
			holder.tv_fragment_my_order_num = (TextView) convertView.findViewById(R.id.tv_fragment_my_order_num);
			holder.tv_fragment_my_order_type = (TextView) convertView.findViewById(R.id.tv_fragment_my_order_type);
			holder.nslv_fragment_my_order = (NoScrollListView) convertView.findViewById(R.id.nslv_fragment_my_order);
			holder.tv_my_order_wait_pay_finaly_pay_num = (TextView) convertView.findViewById(R.id.tv_my_order_wait_pay_finaly_pay_num);
			holder.tv_my_order_wait_pay_cancel = (TextView) convertView.findViewById(R.id.tv_my_order_wait_pay_cancel);
			holder.tv_my_order_wait_pay_pay = (TextView) convertView.findViewById(R.id.tv_my_order_wait_pay_pay);
			
			holder.rl_fragment_my_order_wait_consume_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_consume_button);
			holder.rl_fragment_my_order_wait_send_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_send_button);
			holder.rl_fragment_my_order_wait_receipt_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_receipt_button);
			holder.rl_fragment_my_order_complete_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_complete_button);
			holder.rl_fragment_my_order_other_state_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_other_state_button);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		/** 隐藏其他状态的按钮区域 */
		holder.rl_fragment_my_order_wait_consume_button.setVisibility(View.GONE);
		// The wait-pay button area is not touched here, so it keeps the visibility the layout
		// gives it while the other state areas are hidden on every bind.
		holder.rl_fragment_my_order_wait_send_button.setVisibility(View.GONE);
		holder.rl_fragment_my_order_wait_receipt_button.setVisibility(View.GONE);
		holder.rl_fragment_my_order_complete_button.setVisibility(View.GONE);
		holder.rl_fragment_my_order_other_state_button.setVisibility(View.GONE);
		
		holder.tv_fragment_my_order_shops.setText(myOrderLists.get(position).sStoreName);		//店铺名称
		holder.tv_fragment_my_order_num.setText("订单号：" + myOrderLists.get(position).sOrderNo);			//订单号
		/** 0：到店消费
			1：知店配送
		 */
		if (myOrderLists.get(position).iSendType == 0){
			// Only iSendType 0 and 1 set this label; any other value leaves the view's current
			// text in place.
			holder.tv_fragment_my_order_type.setText("到店消费");
		}else if (myOrderLists.get(position).iSendType == 1){
			holder.tv_fragment_my_order_type.setText("知店配送");
		}
		
		// Concatenating the double gives its Java string form, so a dOrderPrice of 12.5 shows
		// ¥12.5 and 30 shows ¥30.0.
		holder.tv_my_order_wait_pay_finaly_pay_num.setText("¥" + myOrderLists.get(position).dOrderPrice + "");
		
		// A new goods adapter is built per bind from this order's orderGoodsLists, so a recycled
		// row shows the goods of the order now at this position.
		adapter = new ItemMyOrderWaitPayAdapter(context, myOrderLists.get(position).orderGoodsLists);
		holder.nslv_fragment_my_order.setAdapter(adapter);
		
		// Goods rows and the outer row both open OrderDetailActivity with the same sId and
		// hasButton 0, so a tap anywhere on the order leads to its details.
		holder.nslv_fragment_my_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("sId", myOrderLists.get(position).sId);
				intent.putExtra("hasButton", 0);		//按钮状态
				context.startActivity(intent);
			}
		}); 
		
		// Listeners are set again on every bind, and the captured final position makes each click
		// read the order shown now rather than the one the recycled view first held.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("sId", myOrderLists.get(position).sId);
				intent.putExtra("hasButton", 0);		//按钮状态
				context.startActivity(intent);
			}
		});
		
		holder.tv_my_order_wait_pay_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, PayMethodActivity.class);
				// Orders with no cash part go to the points payment screen: a dCashPayPrice of 0
				// opens IntegralPayMethodActivity, 15.5 keeps PayMethodActivity, and either one
				// receives sOrderNo.
				if ((myOrderLists.get(position).dCashPayPrice <= 0)){
					intent = new Intent(context, IntegralPayMethodActivity.class);
				}
				intent.putExtra("sOrderNo", myOrderLists.get(position).sOrderNo);
				context.startActivity(intent);
			}
		});
		
		holder.tv_my_order_wait_pay_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the index is passed; the callback owner decides what cancelling does to the
				// order and the list.
				callBack.CancelOrder(position);
			}
		});
		
		holder.rl_fragment_my_order_shops.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ShopActivity.class);
				// The order's sBusinessID is sent under the extra key sBusinessId.
				intent.putExtra("sBusinessId", myOrderLists.get(position).sBusinessID);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views, including the button areas of every order state, since the
	 * layout is shared with the wait-receipt adapter.
	 */
	private class ViewHolder{
		private RelativeLayout rl_fragment_my_order_shops;
		private TextView tv_fragment_my_order_shops;
		private TextView tv_fragment_my_order_num;
		private TextView tv_fragment_my_order_type;
		private NoScrollListView nslv_fragment_my_order;
		private TextView tv_my_order_wait_pay_finaly_pay_num;
		private TextView tv_my_order_wait_pay_cancel;
		private TextView tv_my_order_wait_pay_pay;
		private RelativeLayout rl_fragment_my_order_wait_consume_button;
		private RelativeLayout rl_fragment_my_order_wait_send_button;
		private RelativeLayout rl_fragment_my_order_wait_receipt_button;
		private RelativeLayout rl_fragment_my_order_complete_button;
		private RelativeLayout rl_fragment_my_order_other_state_button;
		
	}
	
	/**
	 * Implemented by the owner of the list, and CancelOrder receives the row index into
	 * myOrderLists.
	 */
	public interface WaitPayCallBack{
		/** 取消订单 */
		public void CancelOrder(int position);
	}

}
