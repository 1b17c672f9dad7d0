/*
 * Renders coupons that have not expired as rows of the shared coupon item layout, keeping the
 * layout's own text colours. Rows are inflated once and their views cached in a ViewHolder stored
 * as the view tag. Each getView call then refills them from the Coupon at that position. The
 * background is a bundled not-expired image when dNotOverdueImg is empty; otherwise that image is
 * loaded through MyApplication.loader.
 */
package com.ixsario.zhidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Coupon;
import com.ixsario.zhidian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyCouponNotExpireAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Replaced by the constructor's list. The adapter reads that list directly on every call, so
	 * changes to it appear once the owner refreshes the adapter.
	 */
	private List<Coupon> couponList = new ArrayList<Coupon>();

	public MyCouponNotExpireAdapter(Context context, List<Coupon> perBeens) {
		this.context = context;
		couponList = perBeens;
	}

	@Override
	public int getCount() {
		return couponList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Suppresses lint's API-level check for this method.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_coupon, null);
			vh.img_coupon_bg = (ImageView) convertView.findViewById(R.id.img_coupon_bg);
			vh.tv_coupon_price = (TextView) convertView.findViewById(R.id.tv_coupon_price);
			vh.tv_my_coupon_type = (TextView) convertView.findViewById(R.id.tv_my_coupon_type);
			vh.tv_coupon_name = (TextView) convertView.findViewById(R.id.tv_coupon_name);
			vh.tv_coupon_time = (TextView) convertView.findViewById(R.id.tv_coupon_time);
			vh.tv_coupon_shop = (TextView) convertView.findViewById(R.id.tv_coupon_shop);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Both branches set the scale type, since a recycled row may have last shown the other
		// kind of background.
		if (Utils.isEmpty(couponList.get(position).dNotOverdueImg)) {
			vh.img_coupon_bg.setScaleType(ImageView.ScaleType.FIT_XY);
			vh.img_coupon_bg.setImageResource(R.drawable.img_my_coupon_not_expire);
		} else {
			vh.img_coupon_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			MyApplication.loader.displayImage(couponList.get(position).dNotOverdueImg, vh.img_coupon_bg);
		}
		vh.tv_coupon_name.setText(couponList.get(position).sName);
		vh.tv_coupon_price.setText(couponList.get(position).dPrice);
		// Keeps the text before the first space of each timestamp, so "D1 T1" and "D2 T2" become
		// "D1~D2".
		vh.tv_coupon_time.setText(couponList.get(position).dStartTime.split(" ")[0] + "~" + couponList.get(position).dEndTime.split(" ")[0]);
		vh.tv_coupon_shop.setText(couponList.get(position).sFounderName);
		// The type label is fixed to cash coupon for every row.
		vh.tv_my_coupon_type.setText("现金券");
		return convertView;
	}

	private class ViewHolder {
		private ImageView img_coupon_bg;
		private TextView tv_coupon_price;
		private TextView tv_my_coupon_type;
		private TextView tv_coupon_name;
		private TextView tv_coupon_time;
		private TextView tv_coupon_shop;
	}
}
