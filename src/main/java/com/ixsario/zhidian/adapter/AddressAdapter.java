/*
 * Turns a list of Address entries into item_address rows for picking a delivery address. Each row
 * shows a checked or unchecked marker from bIsSelect and a default label only when bIsDefault is
 * set. It also shows the name and phone on one line and the full address below. The adapter reads
 * the list it was given on every bind, so flag changes made elsewhere appear once the host list
 * view redraws.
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
import com.ixsario.zhidian.entity.Address;

import java.util.List;

/**
 * 选择收货地址的适配器
 */
public class AddressAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so getCount and getView read it live; it must not be null.
	 */
	private List<Address> addressLists;

	public AddressAdapter(Context context, List<Address> addressLists) {
		this.context = context;
		this.addressLists = addressLists;
	}

	@Override
	public int getCount() {
		return addressLists.size();
	}

	@Override
	public Object getItem(int position) {
		return addressLists.get(position);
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
					R.layout.item_address, null);
			holder.img_address_select = (ImageView) convertView
					.findViewById(R.id.img_address_select);
			holder.tv_address_name_phone = (TextView) convertView
					.findViewById(R.id.tv_address_name_phone);
			holder.tv_default_address = (TextView) convertView
					.findViewById(R.id.tv_default_address);
			holder.tv_address_info = (TextView) convertView
					.findViewById(R.id.tv_address_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (addressLists.get(position).bIsSelect) {
			holder.img_address_select.setImageResource(R.drawable.img_choose);
		} else {
			holder.img_address_select
					.setImageResource(R.drawable.img_unchoose);
		}

		if (addressLists.get(position).bIsDefault) {
			holder.tv_default_address.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the label's space, so rows with and without it keep
			// the same layout.
			holder.tv_default_address.setVisibility(View.INVISIBLE);
		}

		holder.tv_address_name_phone.setText(addressLists.get(position).sName
				+ "    " + addressLists.get(position).sPhone);
		// The parts are joined with no separator: sProvince "A", sCity "B", sRegion "C" and
		// sAddress "D" give "ABCD".
		holder.tv_address_info.setText(addressLists.get(position).sProvince
				+ addressLists.get(position).sCity
				+ addressLists.get(position).sRegion
				+ addressLists.get(position).sAddress);
		return convertView;
	}

	class ViewHolder {
		ImageView img_address_select;
		TextView tv_address_name_phone, tv_default_address, tv_address_info;
	}

}
