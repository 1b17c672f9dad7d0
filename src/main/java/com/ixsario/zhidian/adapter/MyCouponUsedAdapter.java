/*
 * Renders used coupons as greyed-out rows of the shared coupon item layout. Each row is inflated
 * once, its views are cached in a ViewHolder kept as the view tag, and it is refilled on every
 * getView from the Coupon at that position. The background is the coupon's dUseddueImg, loaded
 * through MyApplication.loader. When that is empty, the background is the same bundled image the
 * expired-coupon list uses.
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
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Coupon;
import com.ixsario.zhidian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyCouponUsedAdapter extends BaseAdapter {

	private Context context;
	private List<Coupon> couponList = new ArrayList<Coupon>();

	public MyCouponUsedAdapter(Context context, List<Coupon> couponList) {
		this.context = context;
		this.couponList = couponList;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_coupon, null);
			vh.img_coupon_bg = (ImageView) convertView.findViewById(R.id.img_coupon_bg);
			vh.tv_symbol = (TextView) convertView.findViewById(R.id.tv_symbol);
			vh.tv_coupon_price = (TextView) convertView.findViewById(R.id.tv_coupon_price);
			vh.tv_my_coupon_type = (TextView) convertView.findViewById(R.id.tv_my_coupon_type);
			vh.tv_coupon_name = (TextView) convertView.findViewById(R.id.tv_coupon_name);
			vh.tv_coupon_time = (TextView) convertView.findViewById(R.id.tv_coupon_time);
			vh.tv_coupon_shop = (TextView) convertView.findViewById(R.id.tv_coupon_shop);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// tv_symbol, the price and the type label are greyed on each bind to show that the coupon
		// can no longer be used.
		vh.tv_symbol.setTextColor(context.getResources().getColor(R.color.text_gray));
		vh.tv_coupon_price.setTextColor(context.getResources().getColor(R.color.text_gray));
		vh.tv_my_coupon_type.setTextColor(context.getResources().getColor(R.color.text_gray));
		// The scale type is reset in both branches because a recycled row may have shown the other
		// kind of background. The bundled image uses fill-stretch and a loaded image uses
		// centre-crop.
		if (Utils.isEmpty(couponList.get(position).dUseddueImg)) {
			vh.img_coupon_bg.setScaleType(ImageView.ScaleType.FIT_XY);
			vh.img_coupon_bg.setImageResource(R.drawable.img_my_coupon_expire);
		} else {
			vh.img_coupon_bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			MyApplication.loader.displayImage(couponList.get(position).dUseddueImg, vh.img_coupon_bg);
		}
		vh.tv_coupon_name.setText(couponList.get(position).sName);
		vh.tv_coupon_price.setText(couponList.get(position).dPrice);
		// Shows date parts only: everything from the first space of each timestamp on is dropped,
		// so "D1 T1" and "D2 T2" give "D1~D2".
		vh.tv_coupon_time.setText(couponList.get(position).dStartTime.split(" ")[0] + "~" + couponList.get(position).dEndTime.split(" ")[0]);
		vh.tv_coupon_shop.setText(couponList.get(position).sFounderName);
		// Fixed cash-coupon label for every row.
		vh.tv_my_coupon_type.setText("现金券");
		return convertView;
	}

	private class ViewHolder {
		private ImageView img_coupon_bg;
		private TextView tv_symbol;
		private TextView tv_coupon_price;
		private TextView tv_my_coupon_type;
		private TextView tv_coupon_name;
		private TextView tv_coupon_time;
		private TextView tv_coupon_shop;
	}
}
