/*
 * Shows HelpCenter entries as item_home_help_center rows, each with the entry's sTitle and a fixed
 * icon. A row is inflated only when no recycled one is passed in. The title TextView is cached in
 * a ViewHolder stored as the row's tag, while the icon view is looked up and filled again on every
 * getView call.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.HelpCenter;

import java.util.List;

public class HomeHelpCenterAdapter extends BaseAdapter {
	private Context context;
	private List<HelpCenter> helpCenterLists;

	/**
	 * Keeps the caller's list reference, which must be non-null since getCount calls size() on it.
	 */
	public HomeHelpCenterAdapter(Context context,List<HelpCenter> helpCenterLists) {
		this.context=context;
		this.helpCenterLists=helpCenterLists;
	}
	
	@Override
	public int getCount() {
		return helpCenterLists.size();
	}

	@Override
	public Object getItem(int position) {
		return helpCenterLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not tied to particular entries.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_help_center, null);
			holder.tv_help_center_content = (TextView) convertView.findViewById(R.id.tv_help_center_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The icon view is not held in the ViewHolder, so it is found by id on each call, and
		// every row gets the same img_info_new drawable whatever its position.
		ImageView helpImage = (ImageView) convertView.findViewById(R.id.iv_help_center_left_img_arrow);
		Drawable arrowD =context.getResources().getDrawable(R.drawable.img_info_new);
		helpImage.setImageDrawable(arrowD);
		
		holder.tv_help_center_content.setText(helpCenterLists.get(position).sTitle);
				
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_help_center_content;
	}
}
