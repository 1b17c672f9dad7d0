/*
 * Renders a list of Address entries as item_address_manager rows with name, phone, full address
 * and three actions: set default, delete and edit. Each action does no work itself; it passes the
 * row position to the EditDetelCallback the host supplied, and the host owns any change to the
 * list. The set-default control shows one icon and label when bIsDefault is true and another
 * otherwise. So after the host flips the flags and refreshes, the row redraws to match.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.Address;

import java.util.List;

/**
 * 地址管理适配器
 */
public class AddressManagerAdapter extends BaseAdapter {

	private Context context;
	private List<Address> addressLists;
	/**
	 * Receives every row action; it must be non-null before any click, since the listeners call it
	 * directly.
	 */
	private EditDetelCallback callback;

	public AddressManagerAdapter(Context context, List<Address> addressLists,
			EditDetelCallback callback) {
		this.context = context;
		this.addressLists = addressLists;
		this.callback = callback;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_address_manager, null);
			holder.tv_address_manager_name = (TextView) convertView
					.findViewById(R.id.tv_address_manager_name);
			holder.tv_address_manager_phone = (TextView) convertView
					.findViewById(R.id.tv_address_manager_phone);
			holder.tv_address_manager_content = (TextView) convertView
					.findViewById(R.id.tv_address_manager_content);
			holder.tv_address_manager_set_default = (TextView) convertView
					.findViewById(R.id.tv_address_manager_set_default);
			holder.tv_address_manager_delete = (TextView) convertView
					.findViewById(R.id.tv_address_manager_delete);
			holder.tv_address_manager_edit = (TextView) convertView
					.findViewById(R.id.tv_address_manager_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_address_manager_name.setText(addressLists.get(position).sName);
		holder.tv_address_manager_phone.setText(addressLists.get(position).sPhone);
		holder.tv_address_manager_content.setText(addressLists.get(position).sProvince
				+ addressLists.get(position).sCity
				+ addressLists.get(position).sRegion
				+ addressLists.get(position).sAddress);

		// 第一步：获取想要处理的图片
		if (addressLists.get(position).bIsDefault) {
			// The drawable gets explicit bounds because setCompoundDrawables draws a drawable at
			// its current bounds, which are empty for a freshly loaded one; without them no icon
			// would show.
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.img_agree_xeiyi);
			// 第二步：调用setBounds()这个方法
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			// 第三步：调用setCompoundDrawables设置图片
			holder.tv_address_manager_set_default.setCompoundDrawables(drawable, null,
					null, null);
			holder.tv_address_manager_set_default.setText(R.string.address_default);
		} else {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.img_unagree_xeiyi);
			// 第二步：调用setBounds()这个方法
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			// 第三步：调用setCompoundDrawables设置图片
			holder.tv_address_manager_set_default.setCompoundDrawables(drawable, null,
					null, null);
			holder.tv_address_manager_set_default.setText(R.string.set_default);
		}

		// Listeners are reattached on every bind, so a recycled row reports the position it now
		// shows rather than the one it was created for; position is the index into addressLists at
		// bind time.
		holder.tv_address_manager_set_default
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callback.defaultAddress(position);
					}
				});
		holder.tv_address_manager_delete
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the index is passed on. If the host removes the entry, it must
						// refresh the adapter before the next click, or the positions stored in
						// other rows point at shifted entries.
						callback.delAddress(position);
					}
				});
		holder.tv_address_manager_edit
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callback.editAddress(position);
					}
				});

		return convertView;
	}

	/**
	 * Cached in the row's tag so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private TextView tv_address_manager_name, tv_address_manager_phone,
				tv_address_manager_set_default, tv_address_manager_delete,
				tv_address_manager_edit, tv_address_manager_content;
	}

	/**
	 * 点击删除按钮，修改按钮，设置默认地址要执行的操作
	 */
	public interface EditDetelCallback {
		// 删除地址
		void delAddress(int position);

		// 设置默认地址
		void defaultAddress(int position);

		// 修改地址
		void editAddress(int position);
	}

}
