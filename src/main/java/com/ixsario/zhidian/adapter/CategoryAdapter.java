/*
 * Shows each CategoryChildren entry's sName as a single text row; getItem and getItemId return the
 * entry and its position.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.CategoryChildren;

import java.util.List;

/**
 * 分类
 */
public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private List<CategoryChildren> childrenLists;
    public CategoryAdapter(Context context,List<CategoryChildren> childrenLists){
        this.context = context;
        this.childrenLists = childrenLists;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving zero rows instead of failing.
        return childrenLists != null ? childrenLists.size():0;
    }

    @Override
    public Object getItem(int position) {
        return childrenLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new item_catefory view is inflated on every call and convertView is not reused, so
        // rows are never recycled.
        View view = LayoutInflater.from(context).inflate(R.layout.item_catefory,null);
        TextView tv_category_name = (TextView) view.findViewById(R.id.tv_category_name);
        tv_category_name.setText(childrenLists.get(position).sName);

        return view;
    }
}
