/*
 * Each call inflates a new tile and loads its URL with Glide, showing a loading image until the
 * picture arrives and a failure image if it cannot be loaded. One Intent created in the
 * constructor serves every tile. Each tap overwrites that Intent's image list and index extras
 * before starting ImagePagerActivity, so the pager always gets the full list and the tapped index.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.ui.ImagePagerActivity;

import java.util.ArrayList;

/**
 * Comment picture grid: one tile for each of the comment's picture URLs, opening the pager viewer
 * on tap.
 */
public class PingLunPictureAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * One Intent shared by all tiles; putExtra replaces earlier values under the same keys, so
	 * reusing it does not mix up positions.
	 */
	private Intent intent;
	private ArrayList<String> pictureUrl;

	public PingLunPictureAdapter(Context context, ArrayList<String> pictureUrl) {
		super();
		this.context = context;
		this.pictureUrl = pictureUrl;
		intent = new Intent(context, ImagePagerActivity.class);
	}

	@Override
	public int getCount() {
		return pictureUrl.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call builds and binds a fresh tile.
		ViewHolder holder = new ViewHolder();
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_pl_picture, null);
		holder.iv_itme_pl_picture = (ImageView) itemView.findViewById(R.id.iv_itme_pl_picture);
		Glide.with(context)
				.load(pictureUrl.get(position))
				.placeholder(R.drawable.img_loading)
				.error(R.drawable.img_load_fail)
				.into(holder.iv_itme_pl_picture);
		
		itemView.setTag(holder);
		
		holder.iv_itme_pl_picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The whole URL list is sent, not just this picture, so the pager can move from
				// image_index to the others; tapping the third tile sends index 2.
				intent.putStringArrayListExtra("image_urls", pictureUrl);
				intent.putExtra("image_index", position);
				
				context.startActivity(intent);
			}
		});
		
		return itemView;
	}

	private class ViewHolder {
		
		private ImageView iv_itme_pl_picture;
	}

}
