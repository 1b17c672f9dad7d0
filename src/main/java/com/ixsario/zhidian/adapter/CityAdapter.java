/*
 * Lists CityEntity items as item_city rows that show only city_name.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.CityEntity;

import java.util.List;

/**
 * Lists the cities of one province using the item_city row layout, showing only the city name.
 */
public class CityAdapter extends BaseAdapter {

    private Context context;
    private List<CityEntity> cityEntities;

    public CityAdapter(Context context, List<CityEntity> cityEntities) {
        this.context = context;
        this.cityEntities = cityEntities;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. The view then asks for no rows, and getItem and getView are
        // never reached.
        return cityEntities != null ? cityEntities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return cityEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored. Every call inflates a new row and looks up its TextView again.
        View view = LayoutInflater.from(context).inflate(R.layout.item_city, null);
        TextView tv_city_province = (TextView) view.findViewById(R.id.tv_city_province);
        tv_city_province.setText(cityEntities.get(position).city_name);
        return view;
    }
}
