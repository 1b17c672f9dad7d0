/*
 * Lists the goods of an order as item_my_order_item rows showing product image, name, a spec line,
 * total price, quantity and an optional promotion badge. getView reuses rows through a ViewHolder
 * tag and hands the image to the shared MyApplication.loader. It builds the spec line from up to
 * three spec values. Because rows are recycled, the spec and badge branches set visibility again
 * instead of relying on the inflated defaults.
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

public class ItemMyOrderAllAdapter extends BaseAdapter {
	private Context context;
	private List<MyOrderGoods> orderGoodsLists;

	/**
	 * Stores the caller's list reference; it must be non-null because getCount calls size() on it.
	 */
	public ItemMyOrderAllAdapter(Context context, List<MyOrderGoods> orderGoodsLists) {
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
		return position;
	}

	/**
	 * The lint check is suppressed for the View.setBackground calls below, which are only
	 * available from API level 16.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the layout params on the row XML's root are not
			// applied at inflate time.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_order_item, null);
			holder.iv_my_order_item_goods_icon = (ImageView) convertView.findViewById(R.id.iv_my_order_item_goods_icon);
			holder.tv_my_order_item_goods_title = (TextView) convertView.findViewById(R.id.tv_my_order_item_goods_title);
			holder.tv_my_order_item_goods_type = (TextView) convertView.findViewById(R.id.tv_my_order_item_goods_type);
			holder.tv_my_order_item_goods_price = (TextView) convertView.findViewById(R.id.tv_my_order_item_goods_price);
			holder.tv_my_order_item_goods_num = (TextView) convertView.findViewById(R.id.tv_my_order_item_goods_num);
			holder.iv_my_order_item_goods_icon_type = (ImageView) convertView.findViewById(R.id.iv_my_order_item_goods_icon_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The image URL or path in sGoodsImg is passed to the shared loader, together with the
		// cached ImageView of this row.
		MyApplication.loader.displayImage(orderGoodsLists.get(position).sGoodsImg,holder.iv_my_order_item_goods_icon);
		holder.tv_my_order_item_goods_title.setText(orderGoodsLists.get(position).sGoodsName);
		
		// The spec text joins the leading non-empty values with "/": for values "Red", "XL" and an
		// empty third value, it shows "规格：Red/XL". If the first value is empty, the line is hidden
		// with INVISIBLE, which still keeps its space. A later value is ignored once an earlier
		// one is empty.
		if(Utils.isEmpty(orderGoodsLists.get(position).sStandardValue1)){
			holder.tv_my_order_item_goods_type.setVisibility(View.INVISIBLE);
		}else{
			// a recycled row may have been hidden before
			holder.tv_my_order_item_goods_type.setVisibility(View.VISIBLE);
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
		
		// Price and quantity get fixed prefixes, so dGoodsTotalPrice 19.9 shows "¥19.9" and
		// sGoodsNum "3" shows "x3".
		holder.tv_my_order_item_goods_price.setText("¥" + orderGoodsLists.get(position).dGoodsTotalPrice);
		holder.tv_my_order_item_goods_num.setText("x" + orderGoodsLists.get(position).sGoodsNum);
		
		// iActivityWay picks the badge. For 0 the badge is hidden with GONE, so it takes no space.
		// For 1 it shows img_discount and for 2 it shows img_manjian, each as the view background.
		// Any other value leaves the badge as it was.
		if(orderGoodsLists.get(position).iActivityWay == 0){
			holder.iv_my_order_item_goods_icon_type.setVisibility(View.GONE);
		}else if(orderGoodsLists.get(position).iActivityWay == 1){
			holder.iv_my_order_item_goods_icon_type.setVisibility(View.VISIBLE);
			holder.iv_my_order_item_goods_icon_type.setBackground(context.getResources().getDrawable(R.drawable.img_discount));
		}else if(orderGoodsLists.get(position).iActivityWay == 2){
			holder.iv_my_order_item_goods_icon_type.setVisibility(View.VISIBLE);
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
