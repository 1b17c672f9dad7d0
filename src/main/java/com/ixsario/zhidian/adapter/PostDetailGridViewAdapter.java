/*
 * Fills a grid with one image cell per string in the list. Cells are reused through a ViewHolder
 * kept as the tag, and each string is passed through Utils.replaceImgUrl before Glide loads it
 * with a placeholder.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.utils.Utils;

import java.util.List;

/**
 * 帖子详情里的图片九宫格，每格一张帖子图片。
 */
public class PostDetailGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<String> imgLists;

	public PostDetailGridViewAdapter(Context context, List<String> imgLists) {
		this.context = context;
		this.imgLists = imgLists;
	}

	@Override
	public int getCount() {
		// The list must not be null. An empty list gives an empty grid.
		return imgLists.size();
	}

	@Override
	public Object getItem(int position) {
		return imgLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_post_detail_gridview, null);
			holder.iv_item_post_detail_gridview = (ImageView) convertView.findViewById(R.id.iv_item_post_detail_gridview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The request is bound to the cell's ImageView, so a reused cell drops the load it started
		// for its earlier position.
		Glide.with(context).load(Utils.replaceImgUrl(imgLists.get(position))).placeholder(R.drawable.img_consult_default)
				.into(holder.iv_item_post_detail_gridview);
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_item_post_detail_gridview;
	}
}
