/*
 * Binds a list of GanXiShopEntity records to list rows, showing each shop's logo, name, score as
 * text and as a rating bar, distance, address and comment count. getView reuses rows through a
 * ViewHolder kept in the view's tag, so child views are looked up only once per inflated row.
 * Tapping a row's comment count starts GanXiShopPlActivity, passing that shop's id, logo, name,
 * score, address and distance as extras.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.GanXiShopEntity;
import com.ixsario.zhidian.ui.GanXiShopPlActivity;

import java.util.List;

/**
 * Adapter over a caller-owned list that it only reads, so any change to the list shows once the
 * list view redraws its rows.
 */
public class ShopGanXiAdapter extends BaseAdapter {

	private Context context;
	private List<GanXiShopEntity> ganXiShopEntities;

	public ShopGanXiAdapter(Context context,
			List<GanXiShopEntity> ganXiShopEntities) {
		this.context = context;
		this.ganXiShopEntities = ganXiShopEntities;
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so the list view asks for no rows.
		return this.ganXiShopEntities != null ? this.ganXiShopEntities.size()
				: 0;
	}

	@Override
	public Object getItem(int positon) {
		return ganXiShopEntities.get(positon);
	}

	@Override
	public long getItemId(int positon) {
		// The id is just the index, so ids follow positions rather than shops if the list is
		// reordered.
		return positon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created and its views are looked up only when a row is first inflated; a
		// recycled row gets its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gx_shop, null);
			holder.iv_gxshop_icon = (ImageView) convertView
					.findViewById(R.id.iv_gxshop_icon);
			holder.tv_gxshop_name = (TextView) convertView
					.findViewById(R.id.tv_gxshop_name);
			holder.rb_gxshop_xx = (RatingBar) convertView
					.findViewById(R.id.rb_gxshop_xx);
			holder.tv_gxshop_code = (TextView) convertView
					.findViewById(R.id.tv_gxshop_code);
			holder.tv_gxshop_jl = (TextView) convertView
					.findViewById(R.id.tv_gxshop_jl);
			holder.tv_gxshop_address = (TextView) convertView
					.findViewById(R.id.tv_gxshop_address);
			holder.tv_gxshop_pl = (TextView) convertView
					.findViewById(R.id.tv_gxshop_pl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Glide shows img_default_h while the logo loads and also if loading fails.
		Glide.with(context).load(ganXiShopEntities.get(position).sStoreLogo)
				.placeholder(R.drawable.img_default_h)
				.error(R.drawable.img_default_h).into(holder.iv_gxshop_icon);
		holder.tv_gxshop_name.setText(ganXiShopEntities.get(position).sStoreName);
		holder.tv_gxshop_code.setText(ganXiShopEntities.get(position).iScore + "分");
		// At 1 or more the value is shown as kilometres; below 1 it is multiplied by 1000 and
		// shown with the 米 suffix, so 0.5 is displayed as a metre count of about 500.
		if (ganXiShopEntities.get(position).distance >= 1) {
			holder.tv_gxshop_jl
					.setText(ganXiShopEntities.get(position).distance + "km");
		} else {
			holder.tv_gxshop_jl
					.setText(ganXiShopEntities.get(position).distance * 1000
							+ "米");
		}
		holder.tv_gxshop_address
				.setText(ganXiShopEntities.get(position).sAddress);
		holder.tv_gxshop_pl.setText(" "
				+ ganXiShopEntities.get(position).iComment + "条评论>>");
		// The same iScore drives both the text score above and the star rating.
		holder.rb_gxshop_xx.setRating(ganXiShopEntities.get(position).iScore);
		// The listener is set again on every bind so a recycled row opens the shop now shown in
		// it, not the shop it held before.
		setOnClickListener(holder,position);
		return convertView;
	}
	
	/**
	 * The entity is read from the list at click time by index, so the extras come from whatever
	 * entry sits at that position when the tap happens.
	 */
	private void setOnClickListener(ViewHolder holder,final int postion){
		holder.tv_gxshop_pl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				context.startActivity(new Intent(context,GanXiShopPlActivity.class)
				.putExtra("sStoreId",ganXiShopEntities.get(postion).sId)
				.putExtra("sStoreLogo",ganXiShopEntities.get(postion).sStoreLogo)
				.putExtra("sStoreName",ganXiShopEntities.get(postion).sStoreName)
				.putExtra("iScore",ganXiShopEntities.get(postion).iScore)
				.putExtra("sAddress",ganXiShopEntities.get(postion).sAddress)
				.putExtra("distance",ganXiShopEntities.get(postion).distance));
				
			}
		});
	}

	private class ViewHolder {
		private ImageView iv_gxshop_icon;
		private TextView tv_gxshop_name;
		private RatingBar rb_gxshop_xx;
		private TextView tv_gxshop_code;
		private TextView tv_gxshop_jl;
		private TextView tv_gxshop_address;
		private TextView tv_gxshop_pl;
	}

}
