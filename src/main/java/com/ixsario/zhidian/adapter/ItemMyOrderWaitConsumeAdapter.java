/*
 * Lists the goods of an order awaiting consumption as item_my_order_item rows with image, name,
 * spec line, total price, quantity and a promotion badge. Unlike a recycling adapter, getView
 * inflates a fresh row on every call and ignores the convertView passed in. The ViewHolder it
 * fills is used only within that call and is never set as a tag. Each row therefore starts from
 * the layout's defaults, and the spec and badge code only changes what differs from them.
 */
package com.ixsario.zhidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.MyOrderGoods;
import com.ixsario.zhidian.utils.Utils;

import java.util.List;

public class ItemMyOrderWaitConsumeAdapter extends BaseAdapter {
	private Context context;
	private List<MyOrderGoods> orderGoodsLists;

	/**
	 * Stores the caller's list reference, which getCount requires to be non-null.
	 */
	public ItemMyOrderWaitConsumeAdapter(Context context, List<MyOrderGoods> orderGoodsLists) {
		this.context = context;
		this.orderGoodsLists = orderGoodsLists;
	}

	@Override
	public int getCount() {
		return orderGoodsLists.size();
	}

	@Override
	public Object getItem(int position) {
		return orderGoodsLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	/**
	 * Needed for the View.setBackground calls, which require API level 16.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates the row and looks up all six views anew, so no state carries over
		// from a previously shown item.
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.item_my_order_item, null);
		holder.iv_my_order_item_goods_icon = (ImageView) convertView.findViewById(R.id.iv_my_order_item_goods_icon);
		holder.tv_my_order_item_goods_title = (TextView) convertView.findViewById(R.id.tv_my_order_item_goods_title);
		holder.tv_my_order_item_goods_type = (TextView) convertView.findViewById(R.id.tv_my_order_item_goods_type);
		holder.tv_my_order_item_goods_price = (TextView) convertView.findViewById(R.id.tv_my_order_item_goods_price);
		holder.tv_my_order_item_goods_num = (TextView) convertView.findViewById(R.id.tv_my_order_item_goods_num);
		holder.iv_my_order_item_goods_icon_type = (ImageView) convertView.findViewById(R.id.iv_my_order_item_goods_icon_type);

		// Hands sGoodsImg and this row's ImageView to the shared loader.
		MyApplication.loader.displayImage(orderGoodsLists.get(position).sGoodsImg,holder.iv_my_order_item_goods_icon);
		holder.tv_my_order_item_goods_title.setText(orderGoodsLists.get(position).sGoodsName);
		
		// An empty first spec value hides the line with INVISIBLE. Otherwise values are joined
		// with "/" up to the first empty one, e.g. "Large", "Hot", empty gives "规格：Large/Hot".
		if(Utils.isEmpty(orderGoodsLists.get(position).sStandardValue1)){
			holder.tv_my_order_item_goods_type.setVisibility(View.INVISIBLE);
		}else{
			if(Utils.isEmpty(orderGoodsLists.get(position).sStandardValue2)){
				holder.tv_my_order_item_goods_type.setText("规格：" + orderGoodsLists.get(position).sStandardValue1);
			}else{
				if(Utils.isEmpty(orderGoodsLists.get(position).sStandardValue3)){
					holder.tv_my_order_item_goods_type.setText("规格：" + orderGoodsLists.get(position).sStandardValue1+"/"+orderGoodsLists.get(position).sStandardValue2);
				}else{
					holder.tv_my_order_item_goods_type.setText("规格：" + orderGoodsLists.get(position).sStandardValue1+"/"+orderGoodsLists.get(position).sStandardValue2+"/"+orderGoodsLists.get(position).sStandardValue3);
				}
			}
		}
		
		// Shows the total price after "¥" and the count after "x", e.g. "x1".
		holder.tv_my_order_item_goods_price.setText("¥" + orderGoodsLists.get(position).dGoodsTotalPrice);
		holder.tv_my_order_item_goods_num.setText("x" + orderGoodsLists.get(position).sGoodsNum);
		
		// For 0 the badge is removed with GONE. For 1 and 2 only the background is set, to
		// img_discount or img_manjian, so whether the badge is visible depends on the freshly
		// inflated layout. Other values leave the layout default untouched.
		if(orderGoodsLists.get(position).iActivityWay == 0){
			holder.iv_my_order_item_goods_icon_type.setVisibility(View.GONE);
		}else if(orderGoodsLists.get(position).iActivityWay == 1){
			holder.iv_my_order_item_goods_icon_type.setBackground(context.getResources().getDrawable(R.drawable.img_discount));
		}else if(orderGoodsLists.get(position).iActivityWay == 2){
			holder.iv_my_order_item_goods_icon_type.setBackground(context.getResources().getDrawable(R.drawable.img_manjian));
		}
		
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_my_order_item_goods_title;
		private TextView tv_my_order_item_goods_type;
		private TextView tv_my_order_item_goods_price;
		private TextView tv_my_order_item_goods_num;
		private ImageView iv_my_order_item_goods_icon;
		private ImageView iv_my_order_item_goods_icon_type;
	}
}
