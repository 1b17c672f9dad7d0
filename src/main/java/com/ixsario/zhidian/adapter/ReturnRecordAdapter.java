/*
 * Lists refund records. Each row shows the refund number, a status label from iState, the order
 * number and the refund amount, plus a nested list of the refunded goods. Rows are recycled
 * through a view holder, and the nested list gets a newly built ItemRerurnRecordAdapter on every
 * bind.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.ReFund;
import com.ixsario.zhidian.widget.NoScrollListView;

import java.util.List;

public class ReturnRecordAdapter extends BaseAdapter {
    private Context context;
    private List<ReFund> reFundLists;
    /**
     * Overwritten on every getView, so it only ever refers to the nested adapter of the row bound
     * last.
     */
    private ItemRerurnRecordAdapter adapter;

    public ReturnRecordAdapter(Context context, List<ReFund> reFundLists) {
        this.context = context;
        this.reFundLists = reFundLists;
    }

    @Override
    public int getCount() {
        return reFundLists.size();
    }

    @Override
    public Object getItem(int position) {
        return reFundLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first bind inflates the row and caches its five views. Recycled rows reuse them from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_return_record, null);
            holder.tv_return_record_goods_num = (TextView) convertView.findViewById(R.id.tv_return_record_goods_num);
            holder.tv_return_record_style = (TextView) convertView.findViewById(R.id.tv_return_record_style);
            holder.tv_return_record_from_num = (TextView) convertView.findViewById(R.id.tv_return_record_from_num);
            holder.tv_return_record_price = (TextView) convertView.findViewById(R.id.tv_return_record_price);
            holder.nslv_return_record = (NoScrollListView) convertView.findViewById(R.id.nslv_return_record);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_return_record_goods_num.setText(reFundLists.get(position).sRefundNo);

        // iState values 0 through 3 map to four status labels. Any other value sets no text, so
        // the label keeps whatever the view showed before.
        if (reFundLists.get(position).iState == 0) {
            holder.tv_return_record_style.setText("待审核");
        } else if (reFundLists.get(position).iState == 1) {
            holder.tv_return_record_style.setText("已拒绝");
        } else if (reFundLists.get(position).iState == 2) {
            holder.tv_return_record_style.setText("已同意");
        } else if (reFundLists.get(position).iState == 3) {
            holder.tv_return_record_style.setText("已完成");
        }

        holder.tv_return_record_from_num.setText(reFundLists.get(position).sOrderNo);
        holder.tv_return_record_price.setText("退款金额：\u00a5" + reFundLists.get(position).dRefundMoney);
        // A new nested adapter over this record's reFundGoodsDetailLists is set on every bind, so
        // a recycled row never keeps the previous record's goods.
        adapter = new ItemRerurnRecordAdapter(context, reFundLists.get(position).reFundGoodsDetailLists);
        holder.nslv_return_record.setAdapter(adapter);
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_return_record_goods_num;
        private TextView tv_return_record_style;
        private TextView tv_return_record_from_num;
        private TextView tv_return_record_price;
        private NoScrollListView nslv_return_record;
    }
}
