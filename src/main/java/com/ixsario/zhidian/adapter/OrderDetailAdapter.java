/*
 * Binds the goods lines of one order's detail, one row per MyOrderDetailGoods. Each row shows an
 * image through the static loader on MyApplication, the name, a specification line, the total
 * price, the quantity and a promotion badge. Rows are recycled through a ViewHolder stored in the
 * view tag, so the specification text and badge are made visible first and then hidden or filled
 * per item. The specification line joins up to three values with "/" and stops at the first empty
 * one.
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
import com.ixsario.zhidian.entity.MyOrderDetailGoods;
import com.ixsario.zhidian.utils.Utils;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {
	
	private Context context;
	private List<MyOrderDetailGoods> myOrderDetailGoodsLists;

	public OrderDetailAdapter(Context context,
			List<MyOrderDetailGoods> myOrderDetailGoodsLists) {
		super();
		this.context = context;
		this.myOrderDetailGoodsLists = myOrderDetailGoodsLists;
	}

	@Override
	public int getCount() {
		return myOrderDetailGoodsLists.size();
	}

	@Override
	public Object getItem(int position) {
		return myOrderDetailGoodsLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * setBackground(Drawable) exists only from API level 16, and the lint suppression covers its
	 * use below.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_order_item, null);
			holder.iv_my_order_item_goods_icon = (ImageView) convertView
					.findViewById(R.id.iv_my_order_item_goods_icon);
			holder.tv_my_order_item_goods_title = (TextView) convertView
					.findViewById(R.id.tv_my_order_item_goods_title);
			holder.tv_my_order_item_goods_type = (TextView) convertView
					.findViewById(R.id.tv_my_order_item_goods_type);
			holder.tv_my_order_item_goods_price = (TextView) convertView
					.findViewById(R.id.tv_my_order_item_goods_price);
			holder.tv_my_order_item_goods_num = (TextView) convertView
					.findViewById(R.id.tv_my_order_item_goods_num);
			holder.iv_my_order_item_goods_icon_type = (ImageView) convertView
					.findViewById(R.id.iv_my_order_item_goods_icon_type);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// loader is read as a static field, so it must be initialised before any row is bound or
		// this call throws.
		MyApplication.loader.displayImage(myOrderDetailGoodsLists.get(position).sGoodsImg, 
				holder.iv_my_order_item_goods_icon);
		holder.tv_my_order_item_goods_title.setText(myOrderDetailGoodsLists.get(position).sGoodsName);
		
		// Reset to visible because a recycled row may have been hidden for an item with no
		// specification.
		holder.tv_my_order_item_goods_type.setVisibility(View.VISIBLE);
		// The values are checked in order, and the first empty one ends the text: an empty value1
		// hides the line. With value1 "18寸", value2 "GRAY" and value3 empty, the text is
		// "规格：18寸/GRAY". A value3 after an empty value2 is never shown.
		if(Utils.isEmpty(myOrderDetailGoodsLists.get(position).sStandardValue1)){
			// INVISIBLE, unlike GONE, still reserves the line's space, so rows keep the same
			// height.
			holder.tv_my_order_item_goods_type.setVisibility(View.INVISIBLE);
		}else if(Utils.isEmpty(myOrderDetailGoodsLists.get(position).sStandardValue2)){
			holder.tv_my_order_item_goods_type.setText("规格："+
					myOrderDetailGoodsLists.get(position).sStandardValue1);
		}else if(Utils.isEmpty(myOrderDetailGoodsLists.get(position).sStandardValue3)){
			holder.tv_my_order_item_goods_type.setText("规格："+
					myOrderDetailGoodsLists.get(position).sStandardValue1+"/"
					+ myOrderDetailGoodsLists.get(position).sStandardValue2);
		}else{
			holder.tv_my_order_item_goods_type.setText("规格："+
					myOrderDetailGoodsLists.get(position).sStandardValue1+"/"
					+ myOrderDetailGoodsLists.get(position).sStandardValue2+"/"
					+ myOrderDetailGoodsLists.get(position).sStandardValue3);
		}
		
		// The total price is appended by plain concatenation, with no rounding or formatting.
		holder.tv_my_order_item_goods_price.setText("¥"+
				myOrderDetailGoodsLists.get(position).dGoodsTotalPrice);
		// The quantity string is shown with an "x" in front, so a sGoodsNum of "2" displays as
		// "x2".
		holder.tv_my_order_item_goods_num.setText("x"+myOrderDetailGoodsLists.get(position).sGoodsNum);
		
		// The badge is made visible again because a recycled row may have been hidden for an item
		// without a promotion.
		holder.iv_my_order_item_goods_icon_type.setVisibility(View.VISIBLE);
		// 0 hides the badge, 1 sets the discount image and 2 the full-reduction image; any other
		// value leaves the badge visible with whatever background the recycled row had.
		if(myOrderDetailGoodsLists.get(position).iActivityWay==0){// 无优惠
			holder.iv_my_order_item_goods_icon_type.setVisibility(View.INVISIBLE);
		}else if(myOrderDetailGoodsLists.get(position).iActivityWay==1){// 打折
			holder.iv_my_order_item_goods_icon_type.setBackground(context.getResources().getDrawable(R.drawable.img_discount));
		}else if(myOrderDetailGoodsLists.get(position).iActivityWay==2){// 满减
			holder.iv_my_order_item_goods_icon_type.setBackground(context.getResources().getDrawable(R.drawable.img_manjian));
		}
		
		
		
		return convertView;
	}

	/**
	 * Caches the six child views of an inflated row so later binds skip findViewById.
	 */
	private class ViewHolder {
		
		private ImageView iv_my_order_item_goods_icon;// 商品图标
		private TextView tv_my_order_item_goods_title;// 标题
		private TextView tv_my_order_item_goods_type;// 商品规格（18寸  GRAY）
		private TextView tv_my_order_item_goods_price;// 单价
		private TextView tv_my_order_item_goods_num;// 数量
		
		private ImageView iv_my_order_item_goods_icon_type;// 商品类型（打折/满减/...)
	}
}
