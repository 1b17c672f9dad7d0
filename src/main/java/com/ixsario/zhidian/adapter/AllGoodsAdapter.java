/*
 * Binds a list of Goods to item_gridview rows. getView inflates a row only when it has none to
 * reuse, keeps the row's five child views in a ViewHolder stored as the row's tag, and on every
 * call rebinds the image, badge, name, price and sales count. The adapter keeps a reference to the
 * list it was given rather than a copy, so changes to that list show up after
 * notifyDataSetChanged.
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
import com.ixsario.zhidian.entity.Goods;

import java.util.List;

/**
 * 商品列表适配器(全部商品、店铺商品、商品详情的其他商品)，行布局与推荐商品的 item_gridview 相同。
 */
public class AllGoodsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getCount and getView read this list on every call, so it must not be null.
	 */
	private List<Goods> goodsLists;

	public AllGoodsAdapter(Context context, List<Goods> goodsLists) {
		this.context = context;
		this.goodsLists = goodsLists;
	}

	@Override
	public int getCount() {
		return goodsLists.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so an item's id changes whenever items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, null);
			holder.img_goods_icon = (ImageView) convertView.findViewById(R.id.img_goods_icon);
			holder.img_goods_type = (ImageView) convertView.findViewById(R.id.img_goods_type);
			holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
			holder.tv_goods_salecount = (TextView) convertView.findViewById(R.id.tv_goods_salecount);
			convertView.setTag(holder);
		} else {
			// A reused row always carries a holder, because every row this adapter creates is
			// tagged before it is returned.
			holder = (ViewHolder) convertView.getTag();
		}
		Goods goods = goodsLists.get(position);
		// Glide ties the request to the ImageView, so when a row is reused, the load for its
		// earlier item is replaced by this one.
		Glide.with(context).load(goods.sGoodsADImg).placeholder(R.drawable.img_default_w)
				.into(holder.img_goods_icon);
		// iActivityWay 1 显示抢购(折扣)角标，2 显示满减角标，其余不显示
		if (goods.iActivityWay == 1) {
			holder.img_goods_type.setVisibility(View.VISIBLE);
			holder.img_goods_type.setImageResource(R.drawable.img_discount);
		} else if (goods.iActivityWay == 2) {
			holder.img_goods_type.setVisibility(View.VISIBLE);
			holder.img_goods_type.setImageResource(R.drawable.img_manjian);
		} else {
			// GONE has to be set here, or a reused row would keep the badge of the item it showed
			// before.
			holder.img_goods_type.setVisibility(View.GONE);
		}
		holder.tv_goods_name.setText(goods.sGoodsName);
		// The price is appended with no formatting, so it reads exactly as the field's string
		// conversion gives it.
		holder.tv_goods_price.setText("¥" + goods.dPrice);
		holder.tv_goods_salecount.setText("已售" + goods.iSaleNumber + "件");
		return convertView;
	}

	class ViewHolder {
		ImageView img_goods_icon;
		ImageView img_goods_type;
		TextView tv_goods_name;
		TextView tv_goods_price;
		TextView tv_goods_salecount;
	}
}
