/*
 * Binds one row per MyOrder in a list of orders waiting to be sent or received. Each row shows the
 * shop name, order number, delivery mode, total price and a nested non-scrolling list of the
 * order's goods, which is fed by a fresh ItemMyOrderWaitSendAdapter. Rows are recycled through a
 * ViewHolder kept in the view tag, so every bind has to overwrite what the previous order left
 * behind. Tapping the row or any goods line opens OrderDetailActivity for the order's sId, and
 * tapping the shop header opens ShopActivity. The cancel text only reports the row position to
 * WaitSendCallBack; the adapter itself neither removes the order nor refreshes.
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
import com.ixsario.zhidian.widget.NoScrollListView;

import java.util.List;

// 待收货/待发货
public class MyOrderWaitSendAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Stored by reference, so the positions handed to the callback and read in the click listeners
	 * index whatever this list holds at tap time; change it and call notifyDataSetChanged
	 * together.
	 */
	private List<MyOrder> myOrderLists;
	private WaitSendCallBack callBack;

	public MyOrderWaitSendAdapter(Context context, List<MyOrder> myOrderLists,
			WaitSendCallBack callBack) {
		super();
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
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only when there is no recycled row; a recycled row gets
		// its cached holder back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			// With a null parent, the layout parameters on the item layout's root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_order, null);
			holder.rl_fragment_my_order_shops = (RelativeLayout) convertView
					.findViewById(R.id.rl_fragment_my_order_shops);
			holder.tv_fragment_my_order_shops = (TextView) convertView
					.findViewById(R.id.tv_fragment_my_order_shops);
			holder.tv_fragment_my_order_num = (TextView) convertView
					.findViewById(R.id.tv_fragment_my_order_num);
			holder.tv_fragment_my_order_type = (TextView) convertView
					.findViewById(R.id.tv_fragment_my_order_type);
			holder.nslv_fragment_my_order = (NoScrollListView) convertView
					.findViewById(R.id.nslv_fragment_my_order);

			holder.tv_my_order_wait_send_finaly_pay_num = (TextView) convertView
					.findViewById(R.id.tv_my_order_wait_send_finaly_pay_num);

			holder.tv_my_order_wait_send_cancel = (TextView) convertView
					.findViewById(R.id.tv_my_order_wait_send_cancel);

			holder.rl_fragment_my_order_wait_consume_button = (RelativeLayout) convertView
					.findViewById(R.id.rl_fragment_my_order_wait_consume_button);
			holder.rl_fragment_my_order_wait_pay_button = (RelativeLayout) convertView
					.findViewById(R.id.rl_fragment_my_order_wait_pay_button);
			holder.rl_fragment_my_order_wait_receipt_button = 
					(RelativeLayout) convertView
					.findViewById(R.id.rl_fragment_my_order_wait_receipt_button);
			holder.rl_fragment_my_order_complete_button = (RelativeLayout) convertView
					.findViewById(R.id.rl_fragment_my_order_complete_button);
			holder.rl_fragment_my_order_other_state_button = (RelativeLayout) convertView
					.findViewById(R.id.rl_fragment_my_order_other_state_button);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// All five status button bars are hidden on every bind, so a bar shown on a recycled row
		// cannot carry over; nothing in this adapter makes any of them visible again.
		holder.rl_fragment_my_order_wait_consume_button.setVisibility(View.GONE);
		holder.rl_fragment_my_order_wait_pay_button.setVisibility(View.GONE);
		holder.rl_fragment_my_order_wait_receipt_button.setVisibility(View.GONE);
		holder.rl_fragment_my_order_complete_button.setVisibility(View.GONE);
		holder.rl_fragment_my_order_other_state_button.setVisibility(View.GONE);
		
		holder.tv_fragment_my_order_shops.setText(myOrderLists.get(position).sStoreName);
		holder.tv_fragment_my_order_num.setText("订单号："+myOrderLists.get(position).sOrderNo);
		
		// iSendType 0 labels the order as in-store consumption and 1 as delivery; for any other
		// value no text is written, and the label keeps what the row already showed.
		if(myOrderLists.get(position).iSendType==0){
			holder.tv_fragment_my_order_type.setText("到店消费");
		}else if(myOrderLists.get(position).iSendType==1){
			holder.tv_fragment_my_order_type.setText("知店配送");
		}
		
		// The price is appended by plain string concatenation with no formatting applied.
		holder.tv_my_order_wait_send_finaly_pay_num.setText("¥"+myOrderLists.get(position).dOrderPrice);
		// A new goods adapter is built on every bind and stored in the single field, so that field
		// only ever refers to the one made for the last row bound.
		adapter = new ItemMyOrderWaitSendAdapter(context,myOrderLists.get(position).orderGoodsLists);
		holder.nslv_fragment_my_order.setAdapter(adapter);
		// A tap on any goods line opens the detail page of the enclosing order: the listener uses
		// the outer final position captured at bind time and ignores position1.
		holder.nslv_fragment_my_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
				Intent intent = new Intent(context,OrderDetailActivity.class);
				intent.putExtra("sId", myOrderLists.get(position).sId);
				intent.putExtra("hasButton", 0);// 取消，删除隐藏
				context.startActivity(intent);
			}
		});
		// Listeners are replaced on each bind rather than set once at inflation, because each
		// closure captures this bind's position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,OrderDetailActivity.class);
				intent.putExtra("sId", myOrderLists.get(position).sId);
				intent.putExtra("hasButton", 0);// 取消，删除隐藏
				context.startActivity(intent);
			}
		});
		
		holder.tv_my_order_wait_send_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the index is passed, so the receiver must resolve it against the same list
				// this adapter shows.
				callBack.CancelOrder(position);
			}
		});
		
		
		holder.rl_fragment_my_order_shops.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ShopActivity.class);
				intent.putExtra("sBusinessId", myOrderLists.get(position).sBusinessID);
				context.startActivity(intent);
			}
		});
	
		return convertView;
	}
	
	
	/**
	 * Caches the row's child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	private class ViewHolder {
		
		private TextView tv_fragment_my_order_num;
		private RelativeLayout rl_fragment_my_order_shops;
		private TextView tv_fragment_my_order_shops;
		private TextView tv_fragment_my_order_type;
		
		private NoScrollListView nslv_fragment_my_order;
		
		private TextView tv_my_order_wait_send_finaly_pay_num;
		private TextView tv_my_order_wait_send_cancel;
		
		private RelativeLayout rl_fragment_my_order_wait_consume_button;// 待消费按钮
		private RelativeLayout rl_fragment_my_order_wait_pay_button;// 待支付
		private RelativeLayout rl_fragment_my_order_wait_receipt_button;// 待发货/待收货
		private RelativeLayout rl_fragment_my_order_complete_button;// 已完成
		private RelativeLayout rl_fragment_my_order_other_state_button;// 拒绝和订单取消
	}

	/**
	 * Implemented by whoever creates the adapter; CancelOrder receives the row index at the moment
	 * of the tap.
	 */
	public interface WaitSendCallBack{
		public void CancelOrder(int position);
	}
	
	private ItemMyOrderWaitSendAdapter adapter;
}
