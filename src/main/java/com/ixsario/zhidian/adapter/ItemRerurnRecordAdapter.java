/*
 * Shows each goods entry of a refund record as a row of the item_return_record_item layout.
 * getView inflates a row only when none is recycled and stores its looked-up child views in a
 * ViewHolder tag. On each call it fills the image, activity tag, title, spec line, price and
 * quantity from the ReFundGoodsDetail at that position. Unlike the order lists, the price is taken
 * from dPrice rather than a total field. The list passed in is held by reference.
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
import com.ixsario.zhidian.entity.ReFundGoodsDetail;
import com.ixsario.zhidian.utils.Utils;

import java.util.List;

/**
 * 退款记录列表适配器
 */
public class ItemRerurnRecordAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows and to load the activity tag drawables.
	 */
	private Context context;
	/**
	 * 退款商品集合
	 */
	private List<ReFundGoodsDetail> reFundGoodsDetailList;

	/**
	 * The list must not be null, since getCount reads its size directly.
	 */
	public ItemRerurnRecordAdapter(Context context, List<ReFundGoodsDetail> reFundGoodsDetailList) {
		super();
		this.context = context;
		this.reFundGoodsDetailList = reFundGoodsDetailList;
	}

	@Override
	public int getCount() {
		return this.reFundGoodsDetailList.size();
	}

	@Override
	public Object getItem(int position) {
		return reFundGoodsDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids identify slots and not refund entries.
		return position;
	}

	/**
	 * Suppresses lint's API-level warning for the setBackground calls below.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Without a recycled row, a new one is inflated and its holder attached as its tag; a
		// reused row recovers the holder from that tag.
		if (view == null) {
			holder = new ViewHolder();
			// Inflating with a null parent leaves the root layout params of the file unresolved
			// against the list.
			view = LayoutInflater.from(context).inflate(R.layout.item_return_record_item, null);
			holder.iv_return_record_item_goods_icon = (ImageView) view
					.findViewById(R.id.iv_return_record_item_goods_icon);
			holder.iv_return_record_item_goods_icon_type = (ImageView) view
					.findViewById(R.id.iv_return_record_item_goods_icon_type);
			holder.tv_return_record_item_goods_title = (TextView) view
					.findViewById(R.id.tv_return_record_item_goods_title);
			holder.tv_return_record_item_goods_type = (TextView) view
					.findViewById(R.id.tv_return_record_item_goods_type);
			holder.tv_return_record_item_goods_price = (TextView) view
					.findViewById(R.id.tv_return_record_item_goods_price);
			holder.tv_return_record_item_goods_num = (TextView) view.findViewById(R.id.tv_return_record_item_goods_num);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 退款商品图片
		MyApplication.loader.displayImage(reFundGoodsDetailList.get(position).sGoodsImg,
				holder.iv_return_record_item_goods_icon);

		// 商品活动标签
		holder.iv_return_record_item_goods_icon_type.setVisibility(View.VISIBLE);
		// The tag is made VISIBLE just above because a reused row may have been GONE for an item
		// with no activity. A value of 0 hides it again, and 1 or 2 sets the discount or
		// full-reduction background.
		if (reFundGoodsDetailList.get(position).iActivityWay == 0) {
			holder.iv_return_record_item_goods_icon_type.setVisibility(View.GONE);
		} else if (reFundGoodsDetailList.get(position).iActivityWay == 1) {
			// 折扣
			holder.iv_return_record_item_goods_icon_type
					.setBackground(context.getResources().getDrawable(R.drawable.img_discount));
		} else if (reFundGoodsDetailList.get(position).iActivityWay == 2) {
			// 满减
			holder.iv_return_record_item_goods_icon_type
					.setBackground(context.getResources().getDrawable(R.drawable.img_manjian));
		}

		// 商品标题
		holder.tv_return_record_item_goods_title.setText(reFundGoodsDetailList.get(position).sGoodsName);
		// 设置商品规格
		holder.tv_return_record_item_goods_type.setVisibility(View.VISIBLE);
		// The line is shown again first in case a reused row left it INVISIBLE. Values appear up
		// to the first empty one: White and M with an empty third value give 規格-style text
		// 规格：White/M, an empty second value drops any third, and an empty first value hides the
		// line.
		if (Utils.isEmpty(reFundGoodsDetailList.get(position).sStandardValue1)) {
			holder.tv_return_record_item_goods_type.setVisibility(View.INVISIBLE);
		} else if (Utils.isEmpty(reFundGoodsDetailList.get(position).sStandardValue2)) {
			holder.tv_return_record_item_goods_type
					.setText("规格：" + "" + reFundGoodsDetailList.get(position).sStandardValue1 + "");
		} else if (Utils.isEmpty(reFundGoodsDetailList.get(position).sStandardValue3)) {
			holder.tv_return_record_item_goods_type.setText("规格：" + "" + reFundGoodsDetailList.get(position).sStandardValue1
					+ "/" + reFundGoodsDetailList.get(position).sStandardValue2 + "");
		} else {
			holder.tv_return_record_item_goods_type.setText("规格：" + "" + reFundGoodsDetailList.get(position).sStandardValue1
					+ "/" + reFundGoodsDetailList.get(position).sStandardValue2 + "/"
					+ reFundGoodsDetailList.get(position).sStandardValue3 + "");
		}

		// 商品单价
		holder.tv_return_record_item_goods_price.setText("¥" + reFundGoodsDetailList.get(position).dPrice);

		// 商品数量
		holder.tv_return_record_item_goods_num.setText("x" + reFundGoodsDetailList.get(position).sGoodsNum);

		// The same view is handed back whether it was inflated here or recycled, now fully rebound
		// to this position.
		return view;
	}

	/**
	 * Holds the child views found at inflation so reuse only rewrites data.
	 */
	private class ViewHolder {
		private ImageView iv_return_record_item_goods_icon;
		private ImageView iv_return_record_item_goods_icon_type;
		private TextView tv_return_record_item_goods_title;
		private TextView tv_return_record_item_goods_type;
		private TextView tv_return_record_item_goods_price;
		private TextView tv_return_record_item_goods_num;
	}
}
