/*
 * Binds each order awaiting receipt to a row of the shared item_my_order layout, showing the
 * store, order number, delivery type, a status label from iOrderState and the total. The order's
 * goods appear in a nested NoScrollListView fed by ItemMyOrderWaitReceiptAdapter. Of the layout's
 * per-state button areas, only the other-state area is made visible, and the receipt button is
 * hidden. getView recycles rows through a ViewHolder tag and rebinds all listeners on each call
 * using the row's final position. Row and goods taps open OrderDetailActivity with hasButton 1,
 * and the store header opens ShopActivity.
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
import com.ixsario.zhidian.ui.OrderDetailActivity;
import com.ixsario.zhidian.ui.ShopActivity;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.NoScrollListView;

import java.util.List;

/**
 * 订单-待收货
 * 
 */
public class MyOrderWaitReceiptAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Shared by reference with the caller, and the positions passed to ConfirmReceipt index into
	 * it.
	 */
	private List<MyOrder> myOrderLists;				//当前订单数据
	/**
	 * Overwritten on each bind, so only the last bound row's goods adapter is kept in this field.
	 */
	private ItemMyOrderWaitReceiptAdapter adapter;
	private WaitReceiptCallBack callBack;		//确认收货的回调
	
	public MyOrderWaitReceiptAdapter(Context context, List<MyOrder> myOrderLists, WaitReceiptCallBack callBack){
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
		// Position serves as the id, so ids shift when orders are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// Fresh rows look up every child once, including the delivery-time and status views that
		// only this adapter uses, and store them as the tag for reuse.
		if (convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_order, null);			
			holder.rl_fragment_my_order_shops = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_shops);
			holder.tv_fragment_my_order_shops = (TextView) convertView.findViewById(R.id.tv_fragment_my_order_shops);
			holder.tv_fragment_my_order_num = (TextView) convertView.findViewById(R.id.tv_fragment_my_order_num);
			holder.tv_fragment_my_order_type = (TextView) convertView.findViewById(R.id.tv_fragment_my_order_type);
			holder.nslv_fragment_my_order = (NoScrollListView) convertView.findViewById(R.id.nslv_fragment_my_order);
			holder.tv_my_order_wait_receipt_finaly_pay_num = (TextView) convertView.findViewById(R.id.tv_my_order_wait_receipt_finaly_pay_num);
			holder.tv_my_order_wait_receipt_cancel = (TextView) convertView.findViewById(R.id.tv_my_order_wait_receipt_cancel);
			holder.tv_will_send_time = (TextView) convertView.findViewById(R.id.tv_will_send_time);
			holder.tv_my_order_other_state_num = (TextView) convertView.findViewById(R.id.tv_my_order_other_state_num);
			holder.tv_my_order_other_state_has_eva = (TextView) convertView.findViewById(R.id.tv_my_order_other_state_has_eva);
			
			holder.rl_fragment_my_order_wait_consume_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_consume_button);
			holder.rl_fragment_my_order_wait_send_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_send_button);
			holder.rl_fragment_my_order_wait_receipt_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_receipt_button);
			holder.rl_fragment_my_order_wait_pay_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_pay_button);
			holder.rl_fragment_my_order_complete_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_complete_button);
			holder.rl_fragment_my_order_other_state_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_other_state_button);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		/** 只显示其他状态的按钮区域 */
		holder.rl_fragment_my_order_wait_consume_button.setVisibility(View.GONE);
		// Visibility is set on every bind rather than once at inflation, so each row gets the same
		// button layout whatever state its views were left in.
		holder.rl_fragment_my_order_wait_send_button.setVisibility(View.GONE);
		holder.rl_fragment_my_order_wait_receipt_button.setVisibility(View.GONE);
		holder.rl_fragment_my_order_wait_pay_button.setVisibility(View.GONE);
		holder.rl_fragment_my_order_complete_button.setVisibility(View.GONE);
		
		holder.tv_my_order_wait_receipt_cancel.setVisibility(View.GONE);
		holder.rl_fragment_my_order_other_state_button.setVisibility(View.VISIBLE);
		
		holder.tv_fragment_my_order_shops.setText(myOrderLists.get(position).sStoreName);		//店铺名称
		holder.tv_fragment_my_order_num.setText("订单号：" + myOrderLists.get(position).sOrderNo);			//订单号
		/** 0：到店消费
			1：知店配送
		 */
		if (myOrderLists.get(position).iSendType == 0){
			holder.tv_fragment_my_order_type.setText("到店消费");
		}else if (myOrderLists.get(position).iSendType == 1){
			holder.tv_fragment_my_order_type.setText("知店配送");
			// The estimated-time view is made visible only for iSendType 1, and for a store-visit
			// order its visibility is left unchanged here. Text is set only when Utils.isEmpty
			// reports sYuJiTime as non-empty, so a value of 12:30 shows (预计送达:12:30).
			holder.tv_will_send_time.setVisibility(View.VISIBLE);
			if (!Utils.isEmpty(myOrderLists.get(position).sYuJiTime)){
				holder.tv_will_send_time.setText("(预计送达:" + myOrderLists.get(position).sYuJiTime + ")");
			}
		}
		
		/** 订单状态 */
		if (myOrderLists.get(position).iOrderState == 2){
			// Status label by iOrderState: 2 gives 待派单, 3 and 8 both match the second test and
			// give 待骑手接单, and 4 to 7 each get their own text. Any other state leaves the label as
			// it was.
			holder.tv_my_order_other_state_has_eva.setText("待派单");
		}else if (myOrderLists.get(position).iOrderState == 3 || myOrderLists.get(position).iOrderState == 8){
			holder.tv_my_order_other_state_has_eva.setText("待骑手接单");
		}else if (myOrderLists.get(position).iOrderState == 4){
			holder.tv_my_order_other_state_has_eva.setText("待骑手到店");
		}else if (myOrderLists.get(position).iOrderState == 5){
			holder.tv_my_order_other_state_has_eva.setText("待骑手取件");
		}else if (myOrderLists.get(position).iOrderState == 6){
			holder.tv_my_order_other_state_has_eva.setText("骑手已取件");
		}else if (myOrderLists.get(position).iOrderState == 7){
			holder.tv_my_order_other_state_has_eva.setText("待评论");
		}else if (myOrderLists.get(position).iOrderState == 8){
			holder.tv_my_order_other_state_has_eva.setText("已完成");
		}
		
		// Both price views get the same total, so whichever area is visible shows it; a
		// dOrderPrice of 20.0 gives ¥20.0.
		holder.tv_my_order_wait_receipt_finaly_pay_num.setText("¥" + myOrderLists.get(position).dOrderPrice + "");
		holder.tv_my_order_other_state_num.setText("¥" + myOrderLists.get(position).dOrderPrice + "");
		
		// Rebuilt per bind from this order's orderGoodsLists, so recycled rows show their own
		// goods.
		adapter = new ItemMyOrderWaitReceiptAdapter(context, myOrderLists.get(position).orderGoodsLists);
		holder.nslv_fragment_my_order.setAdapter(adapter);
		
		// Goods taps and row taps open the same detail screen with hasButton 1, where the wait-pay
		// adapter sends 0.
		holder.nslv_fragment_my_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("sId", myOrderLists.get(position).sId);
				intent.putExtra("hasButton", 1);		//按钮状态
				context.startActivity(intent);
			}
		}); 
		
		// Rebound on each call, so the final position captured here keeps the click on the order
		// currently shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("sId", myOrderLists.get(position).sId);
				intent.putExtra("hasButton", 1);		//按钮状态
				context.startActivity(intent);
			}
		});   
		 
		holder.tv_my_order_wait_receipt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes only the index, and the WaitReceiptCallBack owner carries out the
				// confirmation.
				callBack.ConfirmReceipt(position);
			}
		});
		
		holder.rl_fragment_my_order_shops.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ShopActivity.class);
				// The store screen gets the order's sBusinessID under the key sBusinessId.
				intent.putExtra("sBusinessId", myOrderLists.get(position).sBusinessID);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds every child view, including all per-state button areas of the shared layout, so each
	 * one can be hidden or shown per bind.
	 */
	private class ViewHolder{
		private RelativeLayout rl_fragment_my_order_shops;
		private TextView tv_fragment_my_order_shops;
		private TextView tv_fragment_my_order_num;
		private TextView tv_fragment_my_order_type;
		private NoScrollListView nslv_fragment_my_order;
		private TextView tv_my_order_wait_receipt_finaly_pay_num;
		private TextView tv_my_order_wait_receipt_cancel;
		private TextView tv_will_send_time;
		private TextView tv_my_order_other_state_num;
		private TextView tv_my_order_other_state_has_eva;
		private RelativeLayout rl_fragment_my_order_wait_consume_button;
		private RelativeLayout rl_fragment_my_order_wait_send_button;
		private RelativeLayout rl_fragment_my_order_wait_receipt_button;
		private RelativeLayout rl_fragment_my_order_wait_pay_button;
		private RelativeLayout rl_fragment_my_order_complete_button;
		private RelativeLayout rl_fragment_my_order_other_state_button;
	}
	
	/**
	 * Implemented by the owner of the list, and ConfirmReceipt gets the row index into
	 * myOrderLists.
	 */
	public interface WaitReceiptCallBack{
		/** 确认收货 */
		public void ConfirmReceipt(int position);
	}

}
