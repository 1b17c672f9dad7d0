/*
 * Shows a list of IllegalEntity records as item_illegal rows of seven text fields. The hphm string
 * passed to the constructor is written into every row, while the other six fields come from the
 * entity at that position, with the handled code turned into a status label. Row views are reused
 * through a ViewHolder tag, and every field is written on each call, so a recycled row shows
 * nothing left over from the record it held before.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.IllegalEntity;
import com.ixsario.zhidian.utils.Utils;

import java.util.List;

public class IllegalAdapter extends BaseAdapter {
	private Context context;
	private List<IllegalEntity> illegalEntities;
	/**
	 * Shared by all rows; set once in the constructor and never changed.
	 */
	private String hphm;

	public IllegalAdapter(Context context, List<IllegalEntity> illegalEntities,
			String hphm) {
		this.context = context;
		this.illegalEntities = illegalEntities;
		this.hphm = hphm;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list widget has no position to ask getItem or
		// getView about.
		return illegalEntities != null ? illegalEntities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return illegalEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_illegal, null);
			holder.rl_hphm = (TextView) convertView.findViewById(R.id.rl_hphm);
			holder.rl_handled = (TextView) convertView
					.findViewById(R.id.rl_handled);
			holder.rl_area = (TextView) convertView.findViewById(R.id.rl_area);
			holder.rl_act = (TextView) convertView.findViewById(R.id.rl_act);
			holder.rl_date = (TextView) convertView.findViewById(R.id.rl_date);
			holder.rl_money = (TextView) convertView
					.findViewById(R.id.rl_money);
			holder.rl_fen = (TextView) convertView
					.findViewById(R.id.rl_fen);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.rl_hphm.setText(hphm);
		// Maps the handled code to a label: "0" shows 未处理 (not handled), "1" shows 处理 (handled),
		// and a value Utils.isEmpty reports as empty, or any other code such as "2", shows 未知
		// (unknown).
		if (Utils.isEmpty(illegalEntities.get(position).handled)) {
			holder.rl_handled.setText("未知");
		} else if (illegalEntities.get(position).handled.equals("0")) {
			holder.rl_handled.setText("未处理");
		} else if (illegalEntities.get(position).handled.equals("1")) {
			holder.rl_handled.setText("处理");
		} else {
			holder.rl_handled.setText("未知");
		}
		holder.rl_area.setText(illegalEntities.get(position).area);
		holder.rl_act.setText(illegalEntities.get(position).act);
		holder.rl_date.setText(illegalEntities.get(position).date);
		// The amount is shown after a ¥ sign, so money "200" gives "¥200".
		holder.rl_money.setText("¥"+illegalEntities.get(position).money);
		holder.rl_fen.setText(illegalEntities.get(position).fen);
		
		return convertView;
	}

	private class ViewHolder {
		private TextView rl_hphm;
		private TextView rl_handled;
		private TextView rl_area;
		private TextView rl_act;
		private TextView rl_date;
		private TextView rl_money;
		private TextView rl_fen;
	}
}
