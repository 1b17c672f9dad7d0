/*
 * Shows each province's name as one text row. The adapter tolerates a null list by reporting zero
 * rows.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.ProvinceEntity;

import java.util.List;

public class ProvinceAdapter extends BaseAdapter {

    private Context context;
    private List<ProvinceEntity> provinceEntities;

    public ProvinceAdapter(Context context, List<ProvinceEntity> provinceEntities) {
        this.context = context;
        this.provinceEntities = provinceEntities;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never calls getItem or getView and their
        // unguarded get calls stay unreached.
        return provinceEntities != null ? provinceEntities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return provinceEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call instead of reusing convertView, so each province name
        // is set on a fresh TextView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_city, null);
        TextView tv_city_province = (TextView) view.findViewById(R.id.tv_city_province);
        tv_city_province.setText(provinceEntities.get(position).province);
        return view;
    }
}
