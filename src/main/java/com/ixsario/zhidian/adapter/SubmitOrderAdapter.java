/*
 * Binds each BuyGoods entry of an order being submitted to an item_order_goods row showing its
 * image, name, specification, quantity and line total. getView inflates a row once, caches its
 * child views in a ViewHolder stored as the view's tag, and on every bind, fresh or recycled,
 * rewrites the fields from the entry at that position. The line total depends on iActivityWay.
 * With 0 it is dPrice times quantity. With 1 a limited quota of units is charged at dPrice1. With
 * 2 a badge is shown but every unit is charged at dPrice.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.BuyGoods;
import com.ixsario.zhidian.utils.Utils;

import java.util.List;

public class SubmitOrderAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied, and read on every call, so changes to the list appear once
	 * the owner calls notifyDataSetChanged.
	 */
	private List<BuyGoods> buyGoodslists;

	public SubmitOrderAdapter(Context context, List<BuyGoods> buyGoodslists) {
		this.context = context;
		this.buyGoodslists = buyGoodslists;
	}

	@Override
	public int getCount() {
		return buyGoodslists.size();
	}

	@Override
	public Object getItem(int position) {
		return buyGoodslists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available. A non-null one already carries
		// its ViewHolder in the tag, so findViewById runs only once per inflated row.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order_goods, null);
			holder.img_order_goods_icon = (ImageView) convertView
					.findViewById(R.id.img_order_goods_icon);
			holder.img_order_goods_type = (ImageView) convertView
					.findViewById(R.id.img_order_goods_type);
			holder.tv_order_goods_name = (TextView) convertView
					.findViewById(R.id.tv_order_goods_name);
			holder.tv_order_goods_scale = (TextView) convertView
					.findViewById(R.id.tv_order_goods_scale);
			holder.tv_order_goods_price = (TextView) convertView
					.findViewById(R.id.tv_order_goods_price);
			holder.tv_order_goods_num = (TextView) convertView
					.findViewById(R.id.tv_order_goods_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Glide.with(context)
				.load(buyGoodslists.get(position).sGoodsADImg)
				.error(R.drawable.img_default_h)
				.into(holder.img_order_goods_icon);
		// Badge visibility is set in every branch because a recycled row may still show the badge
		// of the entry it displayed before.
		if (buyGoodslists.get(position).iActivityWay == 0) {
			holder.img_order_goods_type.setVisibility(View.INVISIBLE);
			holder.tv_order_goods_price.setText("¥"
					+ Utils.doubleTwo(buyGoodslists.get(position).dPrice
							* buyGoodslists.get(position).iBuyNo));
		} else if (buyGoodslists.get(position).iActivityWay == 1) {
			holder.img_order_goods_type.setVisibility(View.VISIBLE);
			holder.img_order_goods_type
					.setImageResource(R.drawable.img_discount);

			// 优惠总量
			int counPreferential = buyGoodslists.get(position).iActivityLimit;
			// 可优惠的量
			int preferentialNum = buyGoodslists.get(position).iHasBuyNum > buyGoodslists.get(position).iActivityLimit ? 0
					: buyGoodslists.get(position).iActivityLimit
							- buyGoodslists.get(position).iHasBuyNum;

			// Units still eligible for the offer are iActivityLimit minus iHasBuyNum, floored at
			// 0. With a limit of 5, 3 already bought and 4 in this order, 2 units cost dPrice1 and
			// 2 cost dPrice. With 7 already bought, none are eligible and all 4 cost dPrice.
			// Buying 2 or fewer charges every unit at dPrice1.
			if (buyGoodslists.get(position).iBuyNo > preferentialNum) {
				holder.tv_order_goods_price.setText("¥"
						+ Utils.doubleTwo((buyGoodslists.get(position).dPrice
								* (buyGoodslists.get(position).iBuyNo - preferentialNum)
								+ buyGoodslists.get(position).dPrice1
								* preferentialNum)));
			} else {
				holder.tv_order_goods_price.setText("¥"
						+ Utils.doubleTwo(buyGoodslists.get(position).dPrice1
								* buyGoodslists.get(position).iBuyNo));
			}
		} else if (buyGoodslists.get(position).iActivityWay == 2) {
			holder.img_order_goods_type.setVisibility(View.VISIBLE);
			holder.img_order_goods_type.setImageResource(R.drawable.img_manjian);
			holder.tv_order_goods_price.setText("¥"+Utils.doubleTwo(buyGoodslists.get(position).dPrice
					* buyGoodslists.get(position).iBuyNo));
		}
		
		holder.tv_order_goods_name.setText(buyGoodslists.get(position).sGoodsName);
		// The specification joins the standard values with slashes: value1 alone when values 2 and
		// 3 are empty, value1/value2 when only value3 is empty, and all three when all are set.
		// Any other combination, such as value3 set while value2 is empty, leaves only the prefix.
		String scale = "";
		if (!Utils.isEmpty(buyGoodslists.get(position).sStandardValue2)
				&& Utils.isEmpty(buyGoodslists.get(position).sStandardValue3)) {
			scale = buyGoodslists.get(position).sStandardValue1 + "/"
					+ buyGoodslists.get(position).sStandardValue2;
		} else if (Utils.isEmpty(buyGoodslists.get(position).sStandardValue2)
				&& Utils.isEmpty(buyGoodslists.get(position).sStandardValue3)) {
			scale = buyGoodslists.get(position).sStandardValue1;
		} else if (!Utils.isEmpty(buyGoodslists.get(position).sStandardValue1)
				&& !Utils.isEmpty(buyGoodslists.get(position).sStandardValue2)
				&& !Utils.isEmpty(buyGoodslists.get(position).sStandardValue3)) {
			scale = buyGoodslists.get(position).sStandardValue1 + "/"
					+ buyGoodslists.get(position).sStandardValue2 + "/"
					+ buyGoodslists.get(position).sStandardValue3;
		}
		holder.tv_order_goods_scale.setText("规格：" + scale);
		holder.tv_order_goods_num.setText("x"
				+ buyGoodslists.get(position).iBuyNo);
		return convertView;
	}

	class ViewHolder {
		ImageView img_order_goods_icon;
		ImageView img_order_goods_type;
		TextView tv_order_goods_name;
		TextView tv_order_goods_scale;
		TextView tv_order_goods_price;
		TextView tv_order_goods_num;
	}
}
