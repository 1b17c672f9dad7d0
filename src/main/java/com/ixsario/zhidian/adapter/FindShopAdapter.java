/*
 * Shows one shop row per Shops entry, reusing recycled rows through a ViewHolder kept as the
 * view's tag. Each call rebinds logo, distance, name, address, score and stars, then picks which
 * of the two promotion labels to show from iManJian and iDiscountPrice.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.Shops;
import com.ixsario.zhidian.utils.Utils;

import java.util.List;

public class FindShopAdapter extends BaseAdapter{
	private Context context;
	private List<Shops> shopsLists;

	public FindShopAdapter(Context context,
			List<Shops> shopsLists) {
		super();
		this.context = context;
		this.shopsLists = shopsLists;
	}

	@Override
	public int getCount() {
		return shopsLists.size();
	}

	@Override
	public Object getItem(int position) {
		return shopsLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows read the holder
		// back from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_find_shops, null);
			holder.img_find_shop_icon = (ImageView) convertView.findViewById(R.id.img_find_shop_icon);
			holder.tv_find_shop_distance = (TextView) convertView.findViewById(R.id.tv_find_shop_distance);
			holder.tv_find_shop_name = (TextView) convertView.findViewById(R.id.tv_find_shop_name);
			holder.tv_find_shop_score = (TextView) convertView.findViewById(R.id.tv_find_shop_score);
			holder.tv_find_shop_address = (TextView) convertView.findViewById(R.id.tv_find_shop_address);
			holder.tv_find_shop_manjian = (TextView) convertView.findViewById(R.id.tv_find_shop_manjian);
			holder.tv_find_shop_discount = (TextView) convertView.findViewById(R.id.tv_find_shop_discount);
			holder.rb_find_shop = (RatingBar) convertView.findViewById(R.id.rb_find_shop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// If the logo fails to load, Glide shows img_default_h instead.
		Glide.with(context)
			.load(shopsLists.get(position).sStoreLogo)
			.error(R.drawable.img_default_h)
			.into(holder.img_find_shop_icon);
		holder.tv_find_shop_distance.setText(shopsLists.get(position).distance+"km");
		holder.tv_find_shop_name.setText(shopsLists.get(position).sStoreName);
		holder.tv_find_shop_address.setText(shopsLists.get(position).sAddress);
		holder.tv_find_shop_score.setText(shopsLists.get(position).iScore+"分");
		// Math.ceil rounds a fractional score up to a whole star, so 4.2 shows 5 stars while the
		// text beside it keeps the raw score.
		holder.rb_find_shop.setRating((float)Math.ceil(shopsLists.get(position).iScore));
		
		// Both labels are hidden first because a recycled row keeps the visibility set for its
		// previous shop; when neither promotion is present they stay hidden.
		holder.tv_find_shop_discount.setVisibility(View.GONE);
		holder.tv_find_shop_manjian.setVisibility(View.GONE);
		// With both promotions each gets its own label; with only one, its text goes into the
		// discount label, so an entry with only iManJian shows it in tv_find_shop_discount while
		// the manjian label stays hidden.
		if(!Utils.isEmpty(shopsLists.get(position).iManJian)&&!Utils.isEmpty(shopsLists.get(position).iDiscountPrice)){
			holder.tv_find_shop_manjian.setVisibility(View.VISIBLE);
			holder.tv_find_shop_discount.setVisibility(View.VISIBLE);
			holder.tv_find_shop_manjian.setText(shopsLists.get(position).iManJian);
			holder.tv_find_shop_discount.setText(shopsLists.get(position).iDiscountPrice);
		}else if(!Utils.isEmpty(shopsLists.get(position).iDiscountPrice)){
			holder.tv_find_shop_discount.setText(shopsLists.get(position).iDiscountPrice);
			holder.tv_find_shop_discount.setVisibility(View.VISIBLE);
			holder.tv_find_shop_manjian.setVisibility(View.GONE);
		}else if(!Utils.isEmpty(shopsLists.get(position).iManJian)){
			holder.tv_find_shop_discount.setText(shopsLists.get(position).iManJian);
			holder.tv_find_shop_discount.setVisibility(View.VISIBLE);
			holder.tv_find_shop_manjian.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Cached view references for one shop row, kept on the row through setTag.
	 */
	class ViewHolder {
		ImageView img_find_shop_icon;
		TextView tv_find_shop_distance, tv_find_shop_name, tv_find_shop_score,
				tv_find_shop_address, tv_find_shop_manjian,
				tv_find_shop_discount;
		RatingBar rb_find_shop;
	}
}
