/*
 * Lists stores one row per NewFloorList entry with logo, name, main products and a score shown
 * both as text with a 分 suffix and as stars. Rows are recycled, and their views are cached in a
 * ViewHolder kept as the tag.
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
import com.ixsario.zhidian.entity.NewFloorList;

import java.util.List;

public class FloorListAdapter extends BaseAdapter {
	private Context context;
	private List<NewFloorList> floorLists;

	public FloorListAdapter(Context context, List<NewFloorList> floorLists) {
		this.context = context;
		this.floorLists = floorLists;
	}

	@Override
	public int getCount() {
		return floorLists.size();
	}

	@Override
	public Object getItem(int position) {
		return floorLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once at inflation, then read back from the tag for reused rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_floor, null);
			holder.img_shop_icon = (ImageView) convertView
					.findViewById(R.id.img_shop_icon);
			holder.tv_shop_name = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			holder.tv_floor_goods = (TextView) convertView
					.findViewById(R.id.tv_floor_goods);
			holder.tv_rb_scroe = (TextView) convertView
					.findViewById(R.id.tv_rb_scroe);
			holder.rb_floor = (RatingBar) convertView
					.findViewById(R.id.rb_floor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// No error image is set on this Glide request.
		Glide.with(context).load(floorLists.get(position).sStoreLogo).into(holder.img_shop_icon);
		holder.tv_shop_name.setText(floorLists.get(position).sStoreName);
		holder.tv_floor_goods.setText(floorLists.get(position).sMainProducts);
		holder.tv_rb_scroe
				.setText(floorLists.get(position).score + "分");
		// The same score feeds both the text and the rating bar, with no rounding applied here.
		holder.rb_floor
				.setRating(floorLists.get(position).score);
		return convertView;
	}

	/**
	 * Cached views for one store row.
	 */
	class ViewHolder {
		ImageView img_shop_icon;
		TextView tv_shop_name, tv_floor_goods, tv_rb_scroe;
		RatingBar rb_floor;
	}
}
