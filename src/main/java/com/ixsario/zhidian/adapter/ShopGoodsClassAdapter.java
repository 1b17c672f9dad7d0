/*
 * Shows goods category names as single-TextView rows and marks which category is selected.
 * Selection is read from each entity's isSelect flag: a selected entry gets a white background and
 * every other entry gets the layer_list_class_name drawable. The adapter never changes isSelect,
 * so the caller sets the flags and refreshes the list to move the highlight.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.GoodClassEntity;

import java.util.List;

public class ShopGoodsClassAdapter extends BaseAdapter {
	private List<GoodClassEntity> goodsClassName;
	private Context context;

	public ShopGoodsClassAdapter(List<GoodClassEntity> goodsClassName,
			Context context) {
		this.goodsClassName = goodsClassName;
		this.context = context;
	}

	@Override
	public int getCount() {
		return goodsClassName.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsClassName.get(position);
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
			// Inflated with a null parent, as in the other adapters here; the holder keeps the
			// single TextView so recycled rows skip the lookup.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_goods_class, null);
			holder.tv_item_shop_goods_class_name = (TextView) convertView.findViewById(R.id.tv_item_shop_goods_class_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_item_shop_goods_class_name.setText(goodsClassName.get(position).sName);
		// Both branches set a background, so a recycled row never keeps the highlight of the
		// category it showed before.
		if(goodsClassName.get(position).isSelect){
			holder.tv_item_shop_goods_class_name.setBackgroundColor(Color.WHITE);
		}else{
			holder.tv_item_shop_goods_class_name.setBackgroundResource(R.drawable.layer_list_class_name);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_item_shop_goods_class_name;
	}
}
