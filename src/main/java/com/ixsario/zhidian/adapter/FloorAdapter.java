/*
 * Binds floor entries to grid cells, showing each floor's name and, when present, its image, and
 * reuses recycled cells through a ViewHolder stored as the tag.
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
import com.ixsario.zhidian.entity.HomeFloor;
import com.ixsario.zhidian.utils.Utils;

import java.util.List;

public class FloorAdapter extends BaseAdapter {
	private Context context;
	private List<HomeFloor> floorLists;

	public FloorAdapter(Context context, List<HomeFloor> floorLists){
		super();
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
		// A holder is created and tagged only when the cell is inflated; recycled cells reuse it.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_floor_gridview, null);
			holder.img_floor_icon = (ImageView) convertView.findViewById(R.id.img_floor_icon);
			holder.tv_floor_name = (TextView) convertView.findViewById(R.id.tv_floor_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_floor_name.setText(floorLists.get(position).sFloorName);
		// No Glide request is made when sImg is empty, and the ImageView is left unchanged.
		if(!Utils.isEmpty(floorLists.get(position).sImg)){
			Glide.with(context).load(floorLists.get(position).sImg).into(holder.img_floor_icon);
		}
		return convertView;
	}

	/**
	 * View references reused across recycled cells.
	 */
	class ViewHolder {
		TextView tv_floor_name;
		ImageView img_floor_icon;
	}
}
