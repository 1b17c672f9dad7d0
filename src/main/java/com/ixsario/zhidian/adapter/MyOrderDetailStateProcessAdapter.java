/*
 * Lists an order's state history, one row per state change, as a title and a creation time. The
 * numeric iOrderState of each entry is mapped to a Chinese title. iSendType is fixed for the whole
 * list at construction and only decides the title of state 2.
 */
package com.ixsario.zhidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.MyOrderDetailStateProcess;

import java.util.List;

/**
 * 订单明细状态
 */
public class MyOrderDetailStateProcessAdapter extends BaseAdapter {

	private List<MyOrderDetailStateProcess> myOrderDetailStateProcessLists;
	/**
	 * This is the order's send type, applied to every row. 0 selects the in-store title for state
	 * 2, and any other value selects the dispatch title.
	 */
	private int iSendType;
	private Context context;

	public MyOrderDetailStateProcessAdapter(Context context,
			List<MyOrderDetailStateProcess> myOrderDetailStateProcessLists,
			int iSendType) {
		this.context = context;
		this.myOrderDetailStateProcessLists = myOrderDetailStateProcessLists;
		this.iSendType = iSendType;
	}

	@Override
	public int getCount() {
		return myOrderDetailStateProcessLists.size();
	}

	@Override
	public Object getItem(int position) {
		return myOrderDetailStateProcessLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its two text views cached in a holder. A recycled row takes
		// the holder back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_order_state_process, null);
			holder.tv_order_state_process_state = (TextView) convertView
					.findViewById(R.id.tv_order_detail_state_process_title);
			holder.tv_order_state_process_time = (TextView) convertView
					.findViewById(R.id.tv_order_detail_state_process_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int iOrderState = myOrderDetailStateProcessLists.get(position).iOrderState;
		// The initial title is also the result for any state outside 0 to 12, because no branch of
		// the chain below matches it.
		String iOrderStateTitle = "待付款";
		// For example, state 2 with iSendType 0 gives "待消费" and with iSendType 1 gives "待派单",
		// while state 8 gives "已完成" whatever the send type.
		if (iOrderState == 0) {
			iOrderStateTitle = "待付款";
		} else if (iOrderState == 1) {
			iOrderStateTitle = "待商家接单";
		} else if (iOrderState == 2) {
			if (iSendType == 0) {
				iOrderStateTitle = "待消费";
			} else {
				iOrderStateTitle = "待派单";
			}
		} else if (iOrderState == 3) {
			iOrderStateTitle = "待骑手接单";
		} else if (iOrderState == 4) {
			iOrderStateTitle = "待骑手到店";
		} else if (iOrderState == 5) {
			iOrderStateTitle = "待骑手取件";
		} else if (iOrderState == 6) {
			iOrderStateTitle = "骑手已取件";
		} else if (iOrderState == 7) {
			iOrderStateTitle = "待评论";
		} else if (iOrderState == 8) {
			iOrderStateTitle = "已完成";
		} else if (iOrderState == 9) {
			iOrderStateTitle = "已拒单";
		} else if (iOrderState == 10) {
			iOrderStateTitle = " 待转派";
		} else if (iOrderState == 11) {
			iOrderStateTitle = "已退款";
		} else if (iOrderState == 12){
			iOrderStateTitle = "已关闭";
		}

		holder.tv_order_state_process_state.setText(iOrderStateTitle);
		// The creation time is shown exactly as it is stored on the entry, with no formatting
		// here.
		holder.tv_order_state_process_time.setText(myOrderDetailStateProcessLists.get(position).dCreatTime);

		return convertView;
	}

	/**
	 * Caches the title and time views of one row for reuse on recycling.
	 */
	private class ViewHolder {
		private TextView tv_order_state_process_state; // 状态
		private TextView tv_order_state_process_time; // 时间
	}
}
