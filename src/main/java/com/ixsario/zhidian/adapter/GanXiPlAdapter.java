/*
 * Shows dry-cleaning reviews as list rows, each with a round avatar, name, time, star rating, text
 * and an optional picture grid, from a List<GanXiPlEntity>. Rows are recycled through a ViewHolder
 * kept in the view's tag, and every field is set again on each bind. One Glide RequestManager,
 * created in the constructor from the given context, loads all the avatars.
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
import com.bumptech.glide.RequestManager;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.GanXiPlEntity;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.GlideCircleTransform;
import com.ixsario.zhidian.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 干洗评论的适配器
 */
public class GanXiPlAdapter extends BaseAdapter {
	private List<GanXiPlEntity> ganXiPlEntities;
	private Context context;
	private RequestManager glideRequest;
	/**
	 * Holds the picture adapter built for the most recently bound row that has pictures; each
	 * row's grid keeps its own instance.
	 */
	private PingLunPictureAdapter pictureAdapter;
	
	public GanXiPlAdapter(Context context, List<GanXiPlEntity> ganXiPlEntities) {
		this.context = context;
		this.ganXiPlEntities = ganXiPlEntities;
		// Glide.with is called once here, so every avatar request is tied to the context passed to
		// the constructor.
		this.glideRequest = Glide.with(context);
	}

	@Override
	public int getCount() {
		return ganXiPlEntities != null ? ganXiPlEntities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return ganXiPlEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and are read back from the tag afterwards.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gxpl, null);
			holder.iv_item_gxpl_icon = (ImageView) convertView
					.findViewById(R.id.iv_item_gxpl_icon);
			holder.tv_item_gxpl_name = (TextView) convertView
					.findViewById(R.id.tv_item_gxpl_name);
			holder.tv_item_gxpl_time = (TextView) convertView
					.findViewById(R.id.tv_item_gxpl_time);
			holder.rb_item_gxpl_xx = (RatingBar) convertView
					.findViewById(R.id.rb_item_gxpl_xx);
			holder.tv_item_gxpl_content = (TextView) convertView
					.findViewById(R.id.tv_item_gxpl_content);
			holder.item_gxpl_picture = (NoScrollGridView) convertView.findViewById(R.id.item_gxpl_picture);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Avatars are cropped round by GlideCircleTransform and fall back to the default comment
		// icon if loading fails.
		glideRequest.load(ganXiPlEntities.get(position).sHeadImg).
		transform(new GlideCircleTransform(context)).
		error(R.drawable.img_comment_icon).
		into(holder.iv_item_gxpl_icon);
		holder.tv_item_gxpl_name.setText(ganXiPlEntities.get(position).sName);
		holder.tv_item_gxpl_time
				.setText(ganXiPlEntities.get(position).dCreateTime);
		// iScore is passed to setRating unchanged; the RatingBar's own star count limits what can
		// be shown.
		holder.rb_item_gxpl_xx.setRating(ganXiPlEntities.get(position).iScore);
		holder.tv_item_gxpl_content
				.setText(ganXiPlEntities.get(position).sContent);
		// The picture grid is shown only when sCommentImg is non-empty, and hidden otherwise so a
		// recycled row does not keep a grid. A fresh PingLunPictureAdapter is built from the
		// comment's comma-separated picture URLs on each bind, and the field keeps only the last one.
		if(Utils.isEmpty(ganXiPlEntities.get(position).sCommentImg)){
			holder.item_gxpl_picture.setVisibility(View.GONE);
		}else{
			holder.item_gxpl_picture.setVisibility(View.VISIBLE);
			pictureAdapter = new PingLunPictureAdapter(context,
					new ArrayList<String>(Arrays.asList(ganXiPlEntities.get(position).sCommentImg.split(","))));
			holder.item_gxpl_picture.setAdapter(pictureAdapter);
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView iv_item_gxpl_icon;
		private TextView tv_item_gxpl_name;
		private TextView tv_item_gxpl_time;
		private RatingBar rb_item_gxpl_xx;
		private TextView tv_item_gxpl_content;
		private NoScrollGridView item_gxpl_picture;
	}
}
