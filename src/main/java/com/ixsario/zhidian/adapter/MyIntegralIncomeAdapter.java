/*
 * Lists points-account records as rows showing a source label, source text, time and amount.
 * getView inflates a row once, keeps its four text views in a ViewHolder stored as the view tag,
 * and refills them from the IncomeIntegral at that position. The source label comes from mapping
 * the numeric iSource code to a fixed Chinese phrase. The amount is formatted with Utils.doubleTwo
 * and gets a plus sign when positive.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.IncomeIntegral;
import com.ixsario.zhidian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyIntegralIncomeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Replaced by the constructor's list. The adapter reads that list on every call, so changes to
	 * it appear once the owner refreshes the adapter.
	 */
	private List<IncomeIntegral> integralList = new ArrayList<IncomeIntegral>();

	public MyIntegralIncomeAdapter(Context context, List<IncomeIntegral> integralList) {
		this.context = context;
		this.integralList = integralList;
	}

	@Override
	public int getCount() {
		return integralList.size();
	}

	@Override
	public Object getItem(int position) {
		return integralList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_integral, null);
			vh.tv_my_integral_income_style = (TextView) convertView.findViewById(R.id.tv_my_integral_income_style);
			vh.tv_my_integral_order_num = (TextView) convertView.findViewById(R.id.tv_my_integral_order_num);
			vh.tv_my_integral_income_time = (TextView) convertView.findViewById(R.id.tv_my_integral_income_time);
			vh.tv_my_integral_income_price = (TextView) convertView.findViewById(R.id.tv_my_integral_income_price);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Codes 0 to 12 map in order to: order reward, cancelled order, return, points payment,
		// top-up, withdrawal, platform gift, merchant gift, member registration, dry-cleaning
		// gift, dry-cleaning membership purchase gift, dry-cleaning coupon purchase gift and
		// invited friend. Every branch also shows sSourceText. For a code outside 0 to 12, neither
		// view is set here, so the row keeps whatever text it last held.
		if (integralList.get(position).iSource == 0) {
			vh.tv_my_integral_income_style.setText("订单赠送");
			vh.tv_my_integral_order_num.setText(integralList.get(position).sSourceText);
		} else if (integralList.get(position).iSource == 1) {
			vh.tv_my_integral_income_style.setText("取消订单");
			vh.tv_my_integral_order_num.setText(integralList.get(position).sSourceText);
		} else if (integralList.get(position).iSource == 2) {
			vh.tv_my_integral_income_style.setText("退货");
			vh.tv_my_integral_order_num.setText(integralList.get(position).sSourceText);
		} else if (integralList.get(position).iSource == 3) {
			vh.tv_my_integral_income_style.setText("积分支付");
			vh.tv_my_integral_order_num.setText(integralList.get(position).sSourceText);
		} else if (integralList.get(position).iSource == 4) {
			vh.tv_my_integral_income_style.setText("充值");
			vh.tv_my_integral_order_num.setText(integralList.get(position).sSourceText);
		} else if (integralList.get(position).iSource == 5) {
			vh.tv_my_integral_income_style.setText("提现");
			vh.tv_my_integral_order_num.setText(integralList.get(position).sSourceText);
		} else if (integralList.get(position).iSource == 6) {
			vh.tv_my_integral_income_style.setText("平台赠送");
			vh.tv_my_integral_order_num.setText(integralList.get(position).sSourceText);
		} else if (integralList.get(position).iSource == 7) {
			vh.tv_my_integral_income_style.setText("商家赠送");
			vh.tv_my_integral_order_num.setText(integralList.get(position).sSourceText);
		} else if (integralList.get(position).iSource == 8) {
			vh.tv_my_integral_income_style.setText("会员注册");
			vh.tv_my_integral_order_num.setText(integralList.get(position).sSourceText);
		} else if (integralList.get(position).iSource == 9) {
			vh.tv_my_integral_income_style.setText("干洗赠送");
			vh.tv_my_integral_order_num.setText(integralList.get(position).sSourceText);
		} else if (integralList.get(position).iSource == 10) {
			vh.tv_my_integral_income_style.setText("购买干洗会员赠送");
			vh.tv_my_integral_order_num.setText(integralList.get(position).sSourceText);
		} else if (integralList.get(position).iSource == 11) {
			vh.tv_my_integral_income_style.setText("购买干洗券赠送");
			vh.tv_my_integral_order_num.setText(integralList.get(position).sSourceText);
		} else if (integralList.get(position).iSource == 12) {
			vh.tv_my_integral_income_style.setText("邀请好友");
			vh.tv_my_integral_order_num.setText(integralList.get(position).sSourceText);
		}
		// Only amounts above zero get an added "+". Zero and negative amounts are shown exactly as
		// doubleTwo formats them; for example, 5 shows as "+" followed by doubleTwo(5).
		if (integralList.get(position).dOptionIntegral > 0) {
			vh.tv_my_integral_income_price.setText("+" + Utils.doubleTwo(integralList.get(position).dOptionIntegral));
		} else {
			vh.tv_my_integral_income_price.setText(Utils.doubleTwo(integralList.get(position).dOptionIntegral) + "");
		}
		// dCreateTime is shown as received, with no reformatting.
		vh.tv_my_integral_income_time.setText(integralList.get(position).dCreateTime);
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_my_integral_income_style;
		private TextView tv_my_integral_order_num;
		private TextView tv_my_integral_income_time;
		private TextView tv_my_integral_income_price;
	}
}
