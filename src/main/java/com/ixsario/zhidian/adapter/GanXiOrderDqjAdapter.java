/*
 * Shows dry-cleaning orders as list rows, each with the order number, total price, a status line,
 * up to two action buttons and one sub-row per cleaned item. orderType is fixed at construction
 * and selects the layout every row uses: pending pickup (0), completed (2), or in cleaning (any
 * other value). Rows are recycled through a ViewHolder stored in the view's tag, so each bind
 * resets the visibilities and rebuilds the item sub-rows. Button taps go to
 * GanXiOnClickListenerCallBack with the row position, and the adapter attaches no meaning to them
 * beyond their labels.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.GanXiOrderEntity;
import com.ixsario.zhidian.entity.OrdereGanXiEntity;
import com.ixsario.zhidian.utils.Utils;

import java.util.List;

public class GanXiOrderDqjAdapter extends BaseAdapter {

	private Context context;
	private List<OrdereGanXiEntity> ordereGanXiEntities;
	private GanXiOnClickListenerCallBack ganXiOnClickListenerCallBack;
	/**
	 * Set once in the constructor. Only 0 and 2 are tested by value, and any other number falls to
	 * the in-cleaning branch.
	 */
	private int orderType;

	public GanXiOrderDqjAdapter(Context context, int orderType,
			List<OrdereGanXiEntity> ordereGanXiEntities,
			GanXiOnClickListenerCallBack ganXiOnClickListenerCallBack) {
		this.context = context;
		this.orderType = orderType;
		this.ordereGanXiEntities = ordereGanXiEntities;
		this.ganXiOnClickListenerCallBack = ganXiOnClickListenerCallBack;
	}

	@Override
	public int getCount() {
		return ordereGanXiEntities != null ? ordereGanXiEntities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return ordereGanXiEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the row and looks up its views only when no recycled row is given; otherwise it
		// reuses the holder saved in the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gxdd_dqj, null);
			holder.ll_item_gxdd_goods = (LinearLayout) convertView
					.findViewById(R.id.ll_item_gxdd_goods);
			holder.tv_itme_gxdd_ordernum = (TextView) convertView
					.findViewById(R.id.tv_itme_gxdd_ordernum);
			holder.tv_itme_gxdd_ordertype = (TextView) convertView
					.findViewById(R.id.tv_itme_gxdd_ordertype);
			holder.tv_itme_gxdd_orderprice = (TextView) convertView
					.findViewById(R.id.tv_itme_gxdd_orderprice);
			holder.tv_item_gxdd_rightaction = (TextView) convertView
					.findViewById(R.id.tv_item_gxdd_rightaction);
			holder.tv_item_gxdd_leftaction = (TextView) convertView
					.findViewById(R.id.tv_item_gxdd_leftaction);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled row may carry another order's state, so each branch sets the visibility of
		// both action views and of the status line explicitly.
		if (orderType == 0) {
			// 待取件
			holder.tv_item_gxdd_rightaction.setVisibility(View.GONE);
			holder.tv_item_gxdd_leftaction.setVisibility(View.VISIBLE);
			holder.tv_itme_gxdd_ordertype.setVisibility(View.VISIBLE);
			holder.tv_item_gxdd_leftaction.setText("取消订单");
			// iOrderState 1 and 2 each select a status text and colour; other values set neither.
			if (ordereGanXiEntities.get(postion).iOrderState == 1) {
				holder.tv_itme_gxdd_ordertype.setText("取件员未确认");
				holder.tv_itme_gxdd_ordertype.setTextColor(0xffffb319);
			} else if (ordereGanXiEntities.get(postion).iOrderState == 2) {
				holder.tv_itme_gxdd_ordertype.setText("取件员已确认");
				holder.tv_itme_gxdd_ordertype.setTextColor(0xff666666);
			}
		} else if (orderType == 2) {
			// 已完成
			holder.tv_item_gxdd_rightaction.setVisibility(View.VISIBLE);
			holder.tv_item_gxdd_leftaction.setVisibility(View.VISIBLE);
			holder.tv_itme_gxdd_ordertype.setVisibility(View.GONE);
			holder.tv_item_gxdd_leftaction.setText("投诉");
			holder.tv_item_gxdd_rightaction.setText("评论");
		} else {
			// 干洗中
			holder.tv_item_gxdd_rightaction.setVisibility(View.GONE);
			holder.tv_item_gxdd_leftaction.setVisibility(View.GONE);
			holder.tv_itme_gxdd_ordertype.setVisibility(View.VISIBLE);
			if (ordereGanXiEntities.get(postion).iOrderState == 3) {
				holder.tv_itme_gxdd_ordertype.setText("干洗未完成");
				holder.tv_itme_gxdd_ordertype.setTextColor(0xffffb319);
			} else if (ordereGanXiEntities.get(postion).iOrderState == 4) {
				holder.tv_itme_gxdd_ordertype.setText("干洗已完成");
				holder.tv_itme_gxdd_ordertype.setTextColor(0xff666666);
			}
		}
		// The sub-rows are rebuilt from this order's ganXiOrderEntities on every bind.
		addGoodsView(holder.ll_item_gxdd_goods,
				ordereGanXiEntities.get(postion).ganXiOrderEntities);
		holder.tv_itme_gxdd_ordernum.setText("订单编号："
				+ ordereGanXiEntities.get(postion).sOrderNO);
		// The price text is "订单金额：￥" followed by Utils.doubleTwo of dPrice.
		holder.tv_itme_gxdd_orderprice.setText("订单金额："
				+ "￥"
				+ Utils.doubleTwo(ordereGanXiEntities.get(postion).dPrice));
		setOnClickView(holder, postion);
		return convertView;
	}

	/**
	 * Listeners are set again on each bind so they capture the current position, not the one the
	 * recycled view was first built for.
	 */
	private void setOnClickView(ViewHolder holder, final int postion) {
		holder.tv_item_gxdd_leftaction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ganXiOnClickListenerCallBack.actionLeft(postion);
			}
		});
		holder.tv_item_gxdd_rightaction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ganXiOnClickListenerCallBack.actionRight(postion);
			}
		});
	}

	// 添加订单商品
	private void addGoodsView(LinearLayout ll_item_gxdd_goods,
			List<GanXiOrderEntity> ganXiOrderEntities) {
		// Clearing first stops a recycled row from piling up sub-rows of earlier orders; an empty
		// list leaves the container empty.
		ll_item_gxdd_goods.removeAllViews();
		for (int i = 0; i < ganXiOrderEntities.size(); i++) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.itme_ganxi_good, null);
			TextView tv_item_gxlx = (TextView) view
					.findViewById(R.id.tv_item_gxlx);
			TextView tv_item_gxdj = (TextView) view
					.findViewById(R.id.tv_item_gxdj);
			TextView tv_item_gxsl = (TextView) view
					.findViewById(R.id.tv_item_gxsl);
			tv_item_gxlx.setText(ganXiOrderEntities.get(i).sCleanTypeName);
			tv_item_gxdj.setText("￥"
					+ Utils.doubleTwo(ganXiOrderEntities.get(i).dPrice));
			// The quantity shows as "X" plus iCount, so iCount 3 gives "X3".
			tv_item_gxsl.setText("X" + ganXiOrderEntities.get(i).iCount);
			ll_item_gxdd_goods.addView(view);
		}
	}

	private class ViewHolder {
		private LinearLayout ll_item_gxdd_goods;
		private TextView tv_itme_gxdd_ordernum;
		private TextView tv_itme_gxdd_ordertype;
		private TextView tv_itme_gxdd_orderprice;
		private TextView tv_item_gxdd_rightaction;
		private TextView tv_item_gxdd_leftaction;
	}

	/**
	 * actionLeft means cancel in pending mode and complaint in completed mode; actionRight is
	 * shown only in completed mode, labelled comment. Both get the row's index in
	 * ordereGanXiEntities.
	 */
	public interface GanXiOnClickListenerCallBack {
		public void actionLeft(int position);

		public void actionRight(int position);
	}

}
