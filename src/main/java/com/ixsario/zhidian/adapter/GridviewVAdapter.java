/*
 * Fills a grid of recommended goods from a List<RecommendDetail>, each cell showing an image, an
 * activity badge, the name, the price and the number sold. Cells are recycled through a ViewHolder
 * kept in the view's tag, and every field is set again on each bind.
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
import com.ixsario.zhidian.entity.RecommendDetail;

import java.util.List;

/**
 * 推荐商品适配器
 */
public class GridviewVAdapter extends BaseAdapter {
	private List<RecommendDetail> recommendShopLists;

	private Context context;

	public GridviewVAdapter(Context context,List<RecommendDetail> recommendShopLists) {

		this.context = context;
		this.recommendShopLists = recommendShopLists;
	}

	@Override
	public int getCount() {
		// getCount reads the list directly, so the list passed in must be non-null.
		return recommendShopLists.size();
	}

	@Override
	public Object getItem(int position) {
		return recommendShopLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The views are inflated and looked up only for a new cell; recycled cells get their
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gridview, null);
			holder.img_goods_icon = (ImageView) convertView
					.findViewById(R.id.img_goods_icon);
			holder.img_goods_type = (ImageView) convertView
					.findViewById(R.id.img_goods_type);
			holder.tv_goods_name = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			holder.tv_goods_price = (TextView) convertView
					.findViewById(R.id.tv_goods_price);
			holder.tv_goods_salecount = (TextView) convertView
					.findViewById(R.id.tv_goods_salecount);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Glide.with(context) is called for each cell, and the product image is loaded by its
		// sGoodsADImg URL.
		Glide.with(context).load(recommendShopLists.get(position).sGoodsADImg)
				.into(holder.img_goods_icon);
		// iActivityWay picks the badge: 0 hides it, 1 shows img_discount and 2 shows img_manjian.
		// Other values change nothing, so the badge keeps the state the recycled cell already had.
		if(recommendShopLists.get(position).iActivityWay == 0){
			holder.img_goods_type.setVisibility(View.GONE);
		}else if(recommendShopLists.get(position).iActivityWay == 1){
			holder.img_goods_type.setVisibility(View.VISIBLE);
			holder.img_goods_type.setImageResource(R.drawable.img_discount);
		}else if(recommendShopLists.get(position).iActivityWay == 2){
			holder.img_goods_type.setVisibility(View.VISIBLE);
			holder.img_goods_type.setImageResource(R.drawable.img_manjian);
		}
		holder.tv_goods_name.setText(recommendShopLists.get(position).sGoodsName);
		// Price and sales are plain string concatenations: price is shown in its default string
		// form after "¥", and salenum 12 gives "已售12件".
		holder.tv_goods_price.setText("¥" + recommendShopLists.get(position).price);
		holder.tv_goods_salecount.setText("已售" + recommendShopLists.get(position).salenum + "件");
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
