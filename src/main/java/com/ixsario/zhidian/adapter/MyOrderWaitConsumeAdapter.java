/*
 * Binds orders that are waiting to be consumed to the shared order layout, with store, order
 * number, send-type label, price and a nested goods list backed by ItemMyOrderWaitConsumeAdapter.
 * The adapter does not cancel orders itself. The cancel button hands the row position to the
 * WaitConsumeCallBack given at construction, and the owner acts on that position. Row, goods-item
 * and store-header clicks open OrderDetailActivity or ShopActivity with the order's ids.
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

/**
 * 订单待消费
 */
public class MyOrderWaitConsumeAdapter extends BaseAdapter {
	/**
	 * The cancel click calls this callback without a null check, so it must not be null.
	 */
	private WaitConsumeCallBack callBack;

	/**
	 * Held by reference, not copied, so the positions sent to the callback index into this same
	 * list instance.
	 */
	private List<MyOrder> myOrderLists;
	private Context context;
	
	/**
	 * This field is overwritten on each bind and only refers to the nested adapter of the last row
	 * bound.
	 */
	private ItemMyOrderWaitConsumeAdapter adapter;
	
	public MyOrderWaitConsumeAdapter(Context context,  List<MyOrder> myOrderLists,WaitConsumeCallBack callBack) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per new row and cached in a ViewHolder through setTag. A
		// recycled row reuses its holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_order, null);
			
			holder.rl_fragment_my_order_shops = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_shops);
			holder.tv_fragment_my_order_shops = (TextView) convertView.findViewById(R.id.tv_fragment_my_order_shops);
			holder.tv_fragment_my_order_num = (TextView) convertView.findViewById(R.id.tv_fragment_my_order_num);
			holder.tv_fragment_my_order_type = (TextView) convertView.findViewById(R.id.tv_fragment_my_order_type);
			holder.nslv_fragment_my_order = (NoScrollListView) convertView.findViewById(R.id.nslv_fragment_my_order);
	        
			holder.tv_my_order_wait_consume_finaly_pay_num = (TextView) convertView.findViewById(R.id.tv_my_order_wait_consume_finaly_pay_num);
	        holder.tv_my_order_wait_consume_cancel = (TextView) convertView.findViewById(R.id.tv_my_order_wait_consume_cancel);
	        
	        holder.rl_fragment_my_order_wait_pay_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_pay_button);
	        holder.rl_fragment_my_order_wait_send_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_send_button);
	        holder.rl_fragment_my_order_wait_receipt_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_receipt_button);
	        holder.rl_fragment_my_order_complete_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_complete_button);
	        holder.rl_fragment_my_order_other_state_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_other_state_button);
	        convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// These areas belong to the other order states in the shared layout. The
		// waiting-to-consume area is not hidden here, so it keeps its layout visibility.
		holder.rl_fragment_my_order_wait_pay_button.setVisibility(View.GONE);
        holder.rl_fragment_my_order_wait_send_button.setVisibility(View.GONE);
        holder.rl_fragment_my_order_wait_receipt_button.setVisibility(View.GONE);
        holder.rl_fragment_my_order_complete_button.setVisibility(View.GONE);
        holder.rl_fragment_my_order_other_state_button.setVisibility(View.GONE);

		holder.tv_fragment_my_order_shops.setText(myOrderLists.get(position).sStoreName);
		holder.tv_fragment_my_order_num.setText("订单号："+myOrderLists.get(position).sOrderNo);
		
		// Send types other than 0 or 1 leave the label text from the layout or from an earlier
		// binding.
		if(myOrderLists.get(position).iSendType == 0){
			holder.tv_fragment_my_order_type.setText("到店消费");
		}else if(myOrderLists.get(position).iSendType == 1){
			holder.tv_fragment_my_order_type.setText("知店配送");
		}
		
		// The price becomes text by string concatenation, in Java's default form for its type,
		// with no formatting applied.
		holder.tv_my_order_wait_consume_finaly_pay_num.setText("¥"+myOrderLists.get(position).dOrderPrice+"");
		
		// A fresh nested adapter is made per bind because each order has its own goods list.
		adapter = new ItemMyOrderWaitConsumeAdapter(context, myOrderLists.get(position).orderGoodsLists);
		holder.nslv_fragment_my_order.setAdapter(adapter);
		// Tapping any goods item opens the order detail for the enclosing order; the item index is
		// not used.
		holder.nslv_fragment_my_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("sId", myOrderLists.get(position).sId);
				intent.putExtra("hasButton", 0);
				context.startActivity(intent);
			}
		});
		
		/**
		 * 进入订单详情界面
		 */
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("sId", myOrderLists.get(position).sId);
				intent.putExtra("hasButton", 0);
				context.startActivity(intent);
			}
		});
		
		/**
		 * 进入商家界面
		 */
		holder.rl_fragment_my_order_shops.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShopActivity.class);
				// The extra key "sBusinessId" is what ShopActivity must read, despite the field's
				// different casing.
				intent.putExtra("sBusinessId", myOrderLists.get(position).sBusinessID);
				context.startActivity(intent);
			}
		});
		
		/**
		 * 取消订单
		 */
		holder.tv_my_order_wait_consume_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the position is passed, not the order. The owner must look it up in the
				// list it gave this adapter and, if it removes the order, refresh the adapter so
				// positions stay aligned.
				callBack.CancelOrder(position);	
			}
		});
		
		return convertView;
	}
	
	/**
	 * Implemented by the adapter's owner to cancel the order at the given position of the shared
	 * list.
	 */
	public interface WaitConsumeCallBack{
		void CancelOrder(int position);
	}
	
	/**
	 * Caches one row's child views, including the button areas of other states that getView hides.
	 */
	private class ViewHolder {
		private RelativeLayout rl_fragment_my_order_shops;						//商家
		private TextView tv_fragment_my_order_shops;							//商家
		private TextView tv_fragment_my_order_num;								//单号
		private TextView tv_fragment_my_order_type;								//配送类型
		private NoScrollListView nslv_fragment_my_order;						//商品展示
		private TextView tv_my_order_wait_consume_finaly_pay_num;			//支付价格
		private TextView tv_my_order_wait_consume_cancel;					//退订
		
		
		//按钮区域
		private RelativeLayout rl_fragment_my_order_complete_button;            //已完成
		private RelativeLayout rl_fragment_my_order_wait_pay_button;            //待支付
		private RelativeLayout rl_fragment_my_order_wait_send_button;           //待配送
		private RelativeLayout rl_fragment_my_order_wait_receipt_button;        //待确认
		private RelativeLayout rl_fragment_my_order_other_state_button;			//其他状态
	}
}
