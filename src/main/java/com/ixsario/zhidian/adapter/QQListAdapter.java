/*
 * Lists customer-service entries by their sServiceName. It uses the standard view-holder pattern:
 * a row is inflated once and reused for later positions.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.ServiceQQ;

import java.util.List;

public class QQListAdapter extends BaseAdapter {
    private Context context;
    private List<ServiceQQ> serviceQQLists;

    public QQListAdapter(Context context, List<ServiceQQ> serviceQQLists) {
        this.context = context;
        this.serviceQQLists = serviceQQLists;
    }

    @Override
    public int getCount() {
        // Unlike some sibling adapters, this has no null check, so the list passed to the
        // constructor must not be null.
        return serviceQQLists.size();
    }

    @Override
    public Object getItem(int position) {
        return serviceQQLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first use the row is inflated and its TextView cached in a holder tag. A recycled row
        // returns that holder via getTag, which skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qq_zx, null);
            holder.tv_qq_zx = (TextView) convertView.findViewById(R.id.tv_qq_zx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled row still holds the previous entry's name.
        holder.tv_qq_zx.setText(serviceQQLists.get(position).sServiceName);
        return convertView;
    }

    class ViewHolder {
        TextView tv_qq_zx;
    }
}
