/*
 * Shows a list of countable items from a List<GanXiEntity>, each row with a name, a number and
 * plus and minus buttons. The buttons do not change the number themselves: onClickListener
 * forwards the row position to the GanXiOnClickListener. The number shown is whatever iNum holds
 * when the row is next built.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.GanXiEntity;

import java.util.List;

public class GanXiAdapter extends BaseAdapter {
	private Context context;
	private List<GanXiEntity> ganXiEntities;
	private GanXiOnClickListener ganXiOnClickListener;

	public GanXiAdapter(Context context,
			GanXiOnClickListener ganXiOnClickListener,
			List<GanXiEntity> ganXiEntities) {
		this.context = context;
		this.ganXiOnClickListener = ganXiOnClickListener;
		this.ganXiEntities = ganXiEntities;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return ganXiEntities != null ? ganXiEntities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return ganXiEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView, so the listeners and text are
		// always set on a fresh view.
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.item_gxfw,
				null);
		holder.tv_itme_name = (TextView) convertView
				.findViewById(R.id.tv_itme_name);
		holder.tv_itemgxfw_num = (TextView) convertView
				.findViewById(R.id.tv_itemgxfw_num);
		holder.iv_item_jian = (ImageView) convertView
				.findViewById(R.id.iv_item_jian);
		holder.iv_item_add = (ImageView) convertView
				.findViewById(R.id.iv_item_add);
		onClickListener(holder, position);
		holder.tv_itme_name.setText(ganXiEntities.get(position).sName);
		holder.tv_itemgxfw_num.setText(new StringBuilder().append(
				ganXiEntities.get(position).iNum).toString());
		return convertView;
	}

	/**
	 * Binds plus to ganXiAddNum and minus to ganXiJianNum, each capturing this row's position.
	 */
	private void onClickListener(ViewHolder holder, final int position) {
		holder.iv_item_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ganXiOnClickListener.ganXiAddNum(position);
			}
		});
		holder.iv_item_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ganXiOnClickListener.ganXiJianNum(position);
			}
		});
	}

	/**
	 * Both methods receive the row's index in ganXiEntities.
	 */
	public interface GanXiOnClickListener {
		public void ganXiAddNum(int position);

		public void ganXiJianNum(int position);

	}

	private class ViewHolder {
		private TextView tv_itme_name;
		private TextView tv_itemgxfw_num;
		private ImageView iv_item_jian;
		private ImageView iv_item_add;
	}

}
