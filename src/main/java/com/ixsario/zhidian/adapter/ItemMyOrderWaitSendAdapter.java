/*
 * Binds the goods of one order to item_my_order_item rows for the wait-for-shipment list. A row is
 * inflated only when the list offers none to recycle, and its child views are cached in a
 * ViewHolder kept as the view's tag. Each getView call, on a fresh or a reused row, sets the
 * image, title, spec line, total price, quantity and activity tag from the MyOrderGoods at that
 * position. The adapter stores the caller's list itself rather than a copy.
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
 * 待发货列表适配器
 */
public class ItemMyOrderWaitSendAdapter extends BaseAdapter {

	/**
	 * Source for the layout inflater and for the activity tag drawables.
	 */
	private Context context;
	/**
	 * 订单商品集合
	 */
	private List<MyOrderGoods> orderGoodsLists;

	/**
	 * The list has to be non-null, because getCount dereferences it with no check.
	 */
	public ItemMyOrderWaitSendAdapter(Context context, List<MyOrderGoods> orderGoodsLists) {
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
		// Returning the position makes the id a slot index, not an identity of the goods entry.
		return position;
	}

	/**
	 * Suppresses the lint API-level warning caused by the setBackground calls below.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// When no row is handed in, a new one is inflated and its holder saved as the tag; a
		// recycled row skips the lookups by reading the holder back.
		if (view == null) {
			holder = new ViewHolder();
			// A null parent means the row is inflated unattached, so its root layout params are
			// not measured against the list.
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
		// Visibility is restored first because a reused row might still be INVISIBLE. The line
		// lists values up to the first empty one, joined by slashes: Black, 42 and Cotton give
		// 规格：Black/42/Cotton, an empty second value hides a third, and an empty first value hides
		// everything.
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
		// The VISIBLE reset just above is needed because a reused row may still be GONE. A value
		// of 0 removes the tag from the layout, while 1 and 2 set the discount or the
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
	 * Keeps the row's child views from inflation time, so rebinding skips findViewById.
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
