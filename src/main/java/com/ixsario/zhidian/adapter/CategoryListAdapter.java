/*
 * Shows Category names in category_item rows, reusing rows through a ViewHolder kept as the tag. A
 * row's look comes only from its Category object. To restyle rows, the caller changes bgColor or
 * isSelect in the list and then refreshes the adapter.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.Category;

import java.util.List;

/**
 * 分类弹窗的一级、二级、三级分类列表。每行的背景取 Category.bgColor，选中的行(isSelect)文字变为橙色。
 */
public class CategoryListAdapter extends BaseAdapter {
	private Context context;
	private List<Category> categoryLists;

	public CategoryListAdapter(Context context, List<Category> categoryLists) {
		this.context = context;
		this.categoryLists = categoryLists;
	}

	@Override
	public int getCount() {
		return categoryLists.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryLists.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.category_item, null);
			holder.rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
			holder.tv_fenlei_name = (TextView) convertView.findViewById(R.id.tv_fenlei_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category category = categoryLists.get(position);
		holder.tv_fenlei_name.setText(category.sName);
		// The background colour is set on every bind. A bgColor left at 0 gives a fully
		// transparent row.
		holder.rl_bg.setBackgroundColor(category.bgColor);
		// Both branches set a text colour, so a reused row never keeps the selected colour of the
		// item it showed earlier.
		if (category.isSelect) {
			holder.tv_fenlei_name.setTextColor(-17613);
		} else {
			holder.tv_fenlei_name.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout rl_bg;
		TextView tv_fenlei_name;
	}
}
