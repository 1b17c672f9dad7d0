/*
 * Lists selectable areas as text rows and underlines and recolors the one whose isSelect flag is
 * set. Each holder records the TextView's original paint flags and colors when it is created, so
 * unselected rows can be restored after a recycled view showed a selection.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.Area;

import java.util.List;

public class SelectAreaAdpter extends BaseAdapter {
    private Context context;
    private List<Area> areaLists;

    public SelectAreaAdpter(Context context, List<Area> areaLists) {
        this.context = context;
        this.areaLists = areaLists;
    }

    @Override
    public int getCount() {
        return areaLists.size();
    }

    @Override
    public Object getItem(int position) {
        return areaLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_area, null);
            holder.tv_select_area = (TextView) convertView.findViewById(R.id.tv_select_area);
            // Captured right after inflation, before any selection styling, so these are the
            // layout's own defaults and can be put back on recycled rows.
            holder.defaultFlags = holder.tv_select_area.getPaint().getFlags();
            holder.defaultColors = holder.tv_select_area.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_select_area.setText(areaLists.get(position).text);
        // Both branches set flags and color on every bind. Skipping the else branch would leave a
        // recycled, previously selected row still underlined.
        if (areaLists.get(position).isSelect) {
            // Paint.setFlags replaces the whole flag set, so a selected row has only the underline
            // flag and loses any defaults such as anti-aliasing until the else branch restores
            // them.
            holder.tv_select_area.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // A fixed opaque ARGB color for the selected row, which overrides the ColorStateList
            // saved in the holder.
            holder.tv_select_area.setTextColor(0xffffb319);
        } else {
            holder.tv_select_area.getPaint().setFlags(holder.defaultFlags);
            holder.tv_select_area.setTextColor(holder.defaultColors);
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_select_area;
        int defaultFlags;
        ColorStateList defaultColors;
    }
}
