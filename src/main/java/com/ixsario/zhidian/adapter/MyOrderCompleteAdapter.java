/*
 * Binds each completed order to a row of the shared order layout, showing store name, order
 * number, send-type label, price and a nested goods list backed by ItemMyOrderCompleteAdapter. On
 * every bind the button areas of other order states are hidden, and the evaluate button is swapped
 * with the already-evaluated mark according to bIsCanComment. The return button is shown only when
 * bIsCanRefund is true. Clicks open OrderDetailActivity (row or goods item), ShopActivity (store
 * header), EvaluateActivity or ApplyReturnActivity, each keyed by the order's ids.
 */
package com.ixsario.zhidian.adapter;

import android.annotation.SuppressLint;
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
import com.ixsario.zhidian.ui.ApplyReturnActivity;
import com.ixsario.zhidian.ui.EvaluateActivity;
import com.ixsario.zhidian.ui.OrderDetailActivity;
import com.ixsario.zhidian.ui.ShopActivity;
import com.ixsario.zhidian.widget.NoScrollListView;

import java.util.List;

/**
 * 已完成
 */
public class MyOrderCompleteAdapter extends BaseAdapter {

	/**
	 * The list reference is stored, not copied, so getCount, getItem and every click handler read
	 * it live. A handler uses whatever order is at its position when tapped, not the order it was
	 * bound with.
	 */
	private List<MyOrder> myOrderLists;
	private Context context;
	
	/**
	 * This field is replaced on each getView, so it only refers to the nested adapter of the row
	 * bound most recently.
	 */
	private ItemMyOrderCompleteAdapter adapter;
	
	public MyOrderCompleteAdapter(Context context,  List<MyOrder> myOrderLists) {
		this.context = context;
		this.myOrderLists = myOrderLists;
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
		// The id is just the position, so it is not stable when orders are inserted or removed.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Children are looked up only when a new row is inflated and are cached in a ViewHolder
		// through setTag. A recycled row skips findViewById and takes its holder back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_order, null);
			
			holder.rl_fragment_my_order_shops = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_shops);
			holder.tv_fragment_my_order_shops = (TextView) convertView.findViewById(R.id.tv_fragment_my_order_shops);
			holder.tv_fragment_my_order_num = (TextView) convertView.findViewById(R.id.tv_fragment_my_order_num);
			holder.tv_fragment_my_order_type = (TextView) convertView.findViewById(R.id.tv_fragment_my_order_type);
			holder.nslv_fragment_my_order = (NoScrollListView) convertView.findViewById(R.id.nslv_fragment_my_order);
	        
			holder.tv_my_order_complete_finaly_pay_num = (TextView) convertView.findViewById(R.id.tv_my_order_complete_finaly_pay_num);
	        holder.tv_my_order_complete_evaluate = (TextView) convertView.findViewById(R.id.tv_my_order_complete_evaluate);
	        holder.tv_my_order_complete_return = (TextView) convertView.findViewById(R.id.tv_my_order_complete_return);
	        holder.tv_my_order_complete_evaluate_has_eva = (TextView) convertView.findViewById(R.id.tv_my_order_complete_evaluate_has_eva);
	        
	        holder.rl_fragment_my_order_wait_consume_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_consume_button);
	        holder.rl_fragment_my_order_wait_send_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_send_button);
	        holder.rl_fragment_my_order_wait_receipt_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_receipt_button);
	        holder.rl_fragment_my_order_wait_pay_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_wait_pay_button);
	        holder.rl_fragment_my_order_other_state_button = (RelativeLayout) convertView.findViewById(R.id.rl_fragment_my_order_other_state_button);
	        convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		/**
		 * 进入订单详情界面
		 */
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("sId", myOrderLists.get(position).sId);
				// The keys "sId" and "hasButton" have to match what OrderDetailActivity reads;
				// this adapter always sends 0 for hasButton.
				intent.putExtra("hasButton", 0);
				context.startActivity(intent);
			}
		});
		
		// The layout is shared with the other order-state adapters and has one button area per
		// state. Hiding these five leaves only the completed area, whose visibility is not touched
		// here.
		holder.rl_fragment_my_order_wait_consume_button.setVisibility(View.GONE);
        holder.rl_fragment_my_order_wait_send_button.setVisibility(View.GONE);
        holder.rl_fragment_my_order_wait_receipt_button.setVisibility(View.GONE);
        holder.rl_fragment_my_order_wait_pay_button.setVisibility(View.GONE);
        holder.rl_fragment_my_order_other_state_button.setVisibility(View.GONE);

		holder.tv_fragment_my_order_shops.setText(myOrderLists.get(position).sStoreName);
		holder.tv_fragment_my_order_num.setText("订单号："+myOrderLists.get(position).sOrderNo);
		
		// Only send types 0 and 1 set a label. Any other value leaves the text the view had from
		// the layout or from an earlier binding.
		if(myOrderLists.get(position).iSendType == 0){
			holder.tv_fragment_my_order_type.setText("到店消费");
		}else if(myOrderLists.get(position).iSendType == 1){
			holder.tv_fragment_my_order_type.setText("知店配送");
		}
		
		// The price is turned into text by string concatenation, so it appears in Java's default
		// form for its type, with no rounding or formatting here.
		holder.tv_my_order_complete_finaly_pay_num.setText("¥"+myOrderLists.get(position).dOrderPrice+"");
		
		// A new nested adapter is built per bind because each order has its own goods list.
		adapter = new ItemMyOrderCompleteAdapter(context, myOrderLists.get(position).orderGoodsLists);
		holder.nslv_fragment_my_order.setAdapter(adapter);
		// Tapping any goods item opens the same order detail as tapping the row; the item index is
		// ignored.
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
		 * 进入商家界面
		 */
		holder.rl_fragment_my_order_shops.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShopActivity.class);
				// The extra key is spelled "sBusinessId" while the field is sBusinessID, and the
				// key is what ShopActivity must look up.
				intent.putExtra("sBusinessId", myOrderLists.get(position).sBusinessID);
				context.startActivity(intent);
			}
		});
		
		/**
		 * 评价
		 */
		holder.tv_my_order_complete_evaluate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EvaluateActivity.class);
				// EvaluateActivity gets the order's sId under the key "orderID".
				intent.putExtra("orderID", myOrderLists.get(position).sId);
				context.startActivity(intent);
			}
		});
		
		/**
		 * 申请退货
		 */
		holder.tv_my_order_complete_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ApplyReturnActivity.class);
				intent.putExtra("orderID", myOrderLists.get(position).sId);
				context.startActivity(intent);
			}
		});
		
		// Both views are set in each branch because a recycled row may still show the previous
		// order's state. For example, if bIsCanComment is false, the evaluate button is hidden and
		// the already-evaluated mark is shown.
		if(myOrderLists.get(position).bIsCanComment){
			holder.tv_my_order_complete_evaluate.setVisibility(View.VISIBLE);
			holder.tv_my_order_complete_evaluate_has_eva.setVisibility(View.GONE);
		}else{
			holder.tv_my_order_complete_evaluate.setVisibility(View.GONE);
			holder.tv_my_order_complete_evaluate_has_eva.setVisibility(View.VISIBLE);
		}
		
		// The return button is reset in both directions for the same recycling reason.
		if(myOrderLists.get(position).bIsCanRefund){
			holder.tv_my_order_complete_return.setVisibility(View.VISIBLE);
		}else{
			holder.tv_my_order_complete_return.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Holds the child views of one inflated row so rebinding avoids repeated view lookups.
	 */
	private class ViewHolder {
		private RelativeLayout rl_fragment_my_order_shops;				//商家
		private TextView tv_fragment_my_order_shops;					//商家
		private TextView tv_fragment_my_order_num;						//单号
		private TextView tv_fragment_my_order_type;						//配送类型
		private NoScrollListView nslv_fragment_my_order;				//商品展示
		private TextView tv_my_order_complete_evaluate;			//评价
		private TextView tv_my_order_complete_return;				//申请退货
		private TextView tv_my_order_complete_finaly_pay_num;					//支付价格
		private TextView tv_my_order_complete_evaluate_has_eva;			//已评价
		
		
		//按钮区域
		private RelativeLayout rl_fragment_my_order_complete_button;            //已完成
		private RelativeLayout rl_fragment_my_order_wait_consume_button;        //待消费
		private RelativeLayout rl_fragment_my_order_wait_pay_button;            //待支付
		private RelativeLayout rl_fragment_my_order_wait_send_button;           //待配送
		private RelativeLayout rl_fragment_my_order_wait_receipt_button;        //待确认
		private RelativeLayout rl_fragment_my_order_other_state_button;			//其他状态
	}
}
