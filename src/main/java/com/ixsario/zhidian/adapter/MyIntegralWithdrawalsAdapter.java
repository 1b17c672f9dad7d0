/*
 * Binds a list of withdrawal records to list rows, reusing recycled rows through a holder kept in
 * each row's tag. getView turns each record's numeric state and draw way into fixed labels, passes
 * the drawn amount through Utils.doubleTwo, and shows the creation time as given. The adapter
 * keeps the caller's list reference, so changes to that list appear once the owning view
 * refreshes.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.WithdrawalsIntegral;
import com.ixsario.zhidian.utils.Utils;

import java.util.List;

public class MyIntegralWithdrawalsAdapter extends BaseAdapter {

    private Context context;

    /**
     * Read on every getCount and getView call, so it must be non-null; an empty list gives no
     * rows.
     */
    private List<WithdrawalsIntegral> integralList;

    public MyIntegralWithdrawalsAdapter(Context context, List<WithdrawalsIntegral> integralList) {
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
        // Ids are plain positions, so an id does not stay with its record if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no row to recycle, the layout is inflated without a parent and its four text views
        // are cached in a holder stored as the tag. Later reuse then reads the holder instead of
        // repeating the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_integral, null);
            holder.tv_my_integral_income_style = (TextView) convertView.findViewById(R.id.tv_my_integral_income_style);
            holder.tv_my_integral_order_num = (TextView) convertView.findViewById(R.id.tv_my_integral_order_num);
            holder.tv_my_integral_income_time = (TextView) convertView.findViewById(R.id.tv_my_integral_income_time);
            holder.tv_my_integral_income_price = (TextView) convertView.findViewById(R.id.tv_my_integral_income_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // States 0 to 3 map to pending, approved, rejected and completed labels. The state text
        // goes into the view whose id names an order number.
        if (integralList.get(position).iState == 0) {
            holder.tv_my_integral_order_num.setText("待审核");
        } else if (integralList.get(position).iState == 1) {
            holder.tv_my_integral_order_num.setText("已通过");
        } else if (integralList.get(position).iState == 2) {
            holder.tv_my_integral_order_num.setText("已拒绝");
        } else if (integralList.get(position).iState == 3) {
            holder.tv_my_integral_order_num.setText("已完成");
        }
        // Draw ways 0, 1 and 2 each get a fixed payout-channel label.
        if (integralList.get(position).sDrawWay == 0) {
            holder.tv_my_integral_income_style.setText("支付宝");
        } else if (integralList.get(position).sDrawWay == 1) {
            holder.tv_my_integral_income_style.setText("微信支付");
        } else if (integralList.get(position).sDrawWay == 2) {
            holder.tv_my_integral_income_style.setText("银行卡");
        }
        // Appending an empty string makes the argument a String, so the text overload of setText
        // is chosen whatever type Utils.doubleTwo returns.
        holder.tv_my_integral_income_price.setText(Utils.doubleTwo(integralList.get(position).iDrawIntegral) + "");
        holder.tv_my_integral_income_time.setText(integralList.get(position).dCreatTime);
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_my_integral_income_style, tv_my_integral_order_num, tv_my_integral_income_time, tv_my_integral_income_price;
    }
}
