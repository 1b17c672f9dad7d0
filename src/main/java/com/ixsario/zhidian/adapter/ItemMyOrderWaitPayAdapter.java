/*
 * Binds the goods of one order to rows of the item_my_order_item layout for the wait-for-payment
 * list. getView inflates a row only when there is none to recycle and caches its child views in a
 * ViewHolder stored as the view's tag. On every call, for a fresh or a recycled row, it refills
 * the image, title, spec line, total price, quantity and activity tag from the MyOrderGoods at
 * that position. The adapter holds the list it was given, not a copy.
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

/**
 * 待支付列表适配器
 */
public class ItemMyOrderWaitPayAdapter extends BaseAdapter {

	/**
	 * Used both to inflate rows and to look up the activity tag drawables.
	 */
	private Context context;
	/**
	 * 订单商品集合
	 */
	private List<MyOrderGoods> orderGoodsLists;

	/**
	 * The list must not be null, because getCount reads its size without a check.
	 */
	public ItemMyOrderWaitPayAdapter(Context context, List<MyOrderGoods> orderGoodsLists) {
		super();
		this.context = context;
		this.orderGoodsLists = orderGoodsLists;
	}

	@Override
	public int getCount() {
		return this.orderGoodsLists.size();
	}

	@Override
	public Object getItem(int position) {
		return orderGoodsLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot in the list rather than a
		// particular goods entry.
		return position;
	}

	/**
	 * NewApi is suppressed because of the setBackground calls below, which lint flags for older
	 * API levels.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A null view means there is no row to recycle, so a new row is inflated and its holder is
		// attached as its tag; later calls then skip the findViewById lookups.
		if (view == null) {
			holder = new ViewHolder();
			// With a null parent the row is inflated detached, so the root layout params in the
			// layout file are not resolved against the list.
			view = LayoutInflater.from(context).inflate(R.layout.item_my_order_item, null);
			holder.iv_my_order_item_goods_icon = (ImageView) view.findViewById(R.id.iv_my_order_item_goods_icon);
			holder.tv_my_order_item_goods_title = (TextView) view.findViewById(R.id.tv_my_order_item_goods_title);
			holder.tv_my_order_item_goods_type = (TextView) view.findViewById(R.id.tv_my_order_item_goods_type);
			holder.tv_my_order_item_goods_price = (TextView) view.findViewById(R.id.tv_my_order_item_goods_price);
			holder.tv_my_order_item_goods_num = (TextView) view.findViewById(R.id.tv_my_order_item_goods_num);
			holder.iv_my_order_item_goods_icon_type = (ImageView) view
					.findViewById(R.id.iv_my_order_item_goods_icon_type);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 设置商品图片
		MyApplication.loader.displayImage(orderGoodsLists.get(position).sGoodsImg, holder.iv_my_order_item_goods_icon);
		// 商品标题
		holder.tv_my_order_item_goods_title.setText(orderGoodsLists.get(position).sGoodsName);
		// 设置商品规格
		holder.tv_my_order_item_goods_type.setVisibility(View.VISIBLE);
		// Visibility is reset first because a recycled row may still be INVISIBLE from an earlier
		// item. The spec line shows values up to the first empty one, joined by slashes. For
		// example, Red, XL and an empty third value give 规格：Red/XL, an empty second value hides
		// any third, and an empty first value hides the whole line.
		if (Utils.isEmpty(orderGoodsLists.get(position).sStandardValue1)) {
			holder.tv_my_order_item_goods_type.setVisibility(View.INVISIBLE);
		} else if (Utils.isEmpty(orderGoodsLists.get(position).sStandardValue2)) {
			holder.tv_my_order_item_goods_type
					.setText("规格：" + "" + orderGoodsLists.get(position).sStandardValue1 + "");
		} else if (Utils.isEmpty(orderGoodsLists.get(position).sStandardValue3)) {
			holder.tv_my_order_item_goods_type.setText("规格：" + "" + orderGoodsLists.get(position).sStandardValue1 + "/"
					+ orderGoodsLists.get(position).sStandardValue2 + "");
		} else {
			holder.tv_my_order_item_goods_type.setText("规格：" + "" + orderGoodsLists.get(position).sStandardValue1 + "/"
					+ orderGoodsLists.get(position).sStandardValue2 + "/"
					+ orderGoodsLists.get(position).sStandardValue3 + "");
		}
		// 商品总价
		holder.tv_my_order_item_goods_price.setText("¥" + orderGoodsLists.get(position).dGoodsTotalPrice);
		// 商品数量
		holder.tv_my_order_item_goods_num.setText("x" + orderGoodsLists.get(position).sGoodsNum);
		// 商品活动标签
		holder.iv_my_order_item_goods_icon_type.setVisibility(View.VISIBLE);
		// The tag was set back to VISIBLE just above because a recycled row may still be GONE. A
		// value of 0 removes the tag from the layout, while 1 and 2 set the discount or the
		// full-reduction image as its background.
		if (orderGoodsLists.get(position).iActivityWay == 0) {
			holder.iv_my_order_item_goods_icon_type.setVisibility(View.GONE);
		} else if (orderGoodsLists.get(position).iActivityWay == 1) {
			// 折扣
			holder.iv_my_order_item_goods_icon_type
					.setBackground(context.getResources().getDrawable(R.drawable.img_discount));
		} else if (orderGoodsLists.get(position).iActivityWay == 2) {
			// 满减
			holder.iv_my_order_item_goods_icon_type
					.setBackground(context.getResources().getDrawable(R.drawable.img_manjian));
		}
		return view;
	}
	
	/**
	 * Holds the child views found once when the row is inflated, so rebinding a recycled row only
	 * sets data.
	 */
	private class ViewHolder {
		private ImageView iv_my_order_item_goods_icon;
		private ImageView iv_my_order_item_goods_icon_type;
		private TextView tv_my_order_item_goods_title;
		private TextView tv_my_order_item_goods_type;
		private TextView tv_my_order_item_goods_price;
		private TextView tv_my_order_item_goods_num;
	}

}
