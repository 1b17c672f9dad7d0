/*
 * Feeds a list of HelpCenter entries to a list widget as one text row per entry, showing each
 * entry's sTitle. getView inflates item_help_center only when no recycled row is handed in, and
 * keeps the looked-up TextView in a ViewHolder set as the row's tag, so reused rows skip
 * findViewById.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.HelpCenter;

import java.util.List;

public class HelpCenterAdapter extends BaseAdapter {
	private Context context;
	private List<HelpCenter> helpCenterLists;

	/**
	 * Only the list reference is stored, so each later call reads whatever the list holds at that
	 * moment. The list must be non-null, because getCount calls size() on it.
	 */
	public HelpCenterAdapter(Context context, List<HelpCenter> helpCenterLists) {
		this.context = context;
		this.helpCenterLists = helpCenterLists;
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
		// The position doubles as the id, so an entry's id changes when entries before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_help_center, null);
			holder.tv_help_center_content = (TextView) convertView.findViewById(R.id.tv_help_center_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_help_center_content.setText(helpCenterLists.get(position).sTitle);
				
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_help_center_content;
	}
}
