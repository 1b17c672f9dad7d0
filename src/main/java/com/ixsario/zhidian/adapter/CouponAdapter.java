/*
 * Fills coupon rows from a list of Coupon entries. Each row gets a background image loaded with
 * Glide, a checkbox image that reflects isSelected, the price, name and founder name, and a
 * validity range. Views are inflated only when no recycled row is given, and their children are
 * found again through ViewHolder tags.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.Coupon;
import com.ixsario.zhidian.utils.Utils;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, and isSelected is read from these entries on each bind, so changing it
     * and refreshing the adapter changes the checkbox image.
     */
    private List<Coupon> couponLists;
    public CouponAdapter(Context context,List<Coupon> couponList){
        this.context = context;
        this.couponLists = couponList;
    }
    @Override
    public int getCount() {
        return couponLists.size();
    }

    @Override
    public Object getItem(int position) {
        return couponLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon,null);
            holder.img_coupon_bg = (ImageView) convertView.findViewById(R.id.img_coupon_bg);
            holder.img_coupon_select = (ImageView) convertView.findViewById(R.id.img_coupon_select);
            holder.tv_coupon_price = (TextView) convertView.findViewById(R.id.tv_coupon_price);
            holder.tv_coupon_name = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            holder.tv_coupon_time = (TextView) convertView.findViewById(R.id.tv_coupon_time);
            holder.tv_coupon_shop = (TextView) convertView.findViewById(R.id.tv_coupon_shop);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The choice between img_cb_click and img_cb_unclick is made on every bind, so a recycled
        // row never keeps a previous row's selection image.
        if(couponLists.get(position).isSelected){
            holder.img_coupon_select.setImageResource(R.drawable.img_cb_click);
        }else{
            holder.img_coupon_select.setImageResource(R.drawable.img_cb_unclick);
        }
        // Glide is asked to load only when dNotOverdueImg is non-empty; a failed load shows
        // img_coupon_bg instead.
        if(!Utils.isEmpty(couponLists.get(position).dNotOverdueImg)) {
            Glide.with(context).load(couponLists.get(position).dNotOverdueImg)
                    .error(R.drawable.img_coupon_bg).into(holder.img_coupon_bg);
        }

        holder.tv_coupon_price.setText(couponLists.get(position).dPrice);
        holder.tv_coupon_name.setText(couponLists.get(position).sName);

        // Only the text before the first space of dStartTime and dEndTime is kept, so a date-time
        // value shows just its date part and a value with no space shows whole; the two are joined
        // as start~end.
        String startTime = couponLists.get(position).dStartTime;
        String[] strTimes = startTime.split(" ");
        startTime = strTimes[0];
        String endTime = couponLists.get(position).dEndTime;
        String[] endTimes = endTime.split(" ");
        endTime = endTimes[0];
        holder.tv_coupon_time.setText(startTime + "~" + endTime);

        holder.tv_coupon_shop.setText(couponLists.get(position).sFounderName);
        return convertView;
    }

    /**
     * Child views are cached per row and stored as the row's tag for reuse by recycled rows.
     */
    class  ViewHolder{
        ImageView img_coupon_bg;//背景图
        ImageView img_coupon_select;//选择
        TextView tv_coupon_price;//价格
        TextView tv_coupon_name;//名称
        TextView tv_coupon_time;//时间
        TextView tv_coupon_shop;//商家
    }
}
