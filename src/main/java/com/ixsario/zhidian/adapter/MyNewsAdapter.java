/*
 * Shows message records as list rows and hides the unread marker for items already read. Delete
 * taps are reported by row position to a DeleteCallback supplied by the owner. The adapter never
 * removes entries itself: the callback's owner changes the shared list and refreshes the view.
 * Rows are recycled through a holder kept in each row's tag.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.News;

import java.util.List;

public class MyNewsAdapter extends BaseAdapter {

    private Context context;

    private List<News> newsLists;
    /**
     * Must be non-null before any delete tap, because the click handler calls it directly.
     */
    private DeleteCallback callback;

    public MyNewsAdapter(Context context, List<News> newsLists, DeleteCallback callback) {
        this.context = context;
        this.newsLists = newsLists;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return newsLists.size();
    }

    @Override
    public Object getItem(int position) {
        return newsLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row: the layout is inflated and its five text views are
        // cached in a holder set as the tag, so recycled rows skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_news, null);
            holder.tv_my_news_title = (TextView) convertView.findViewById(R.id.tv_my_news_title);
            holder.tv_my_news_type = (TextView) convertView.findViewById(R.id.tv_my_news_type);
            holder.tv_my_news_delete = (TextView) convertView.findViewById(R.id.tv_my_news_delete);
            holder.tv_my_news_time = (TextView) convertView.findViewById(R.id.tv_my_news_time);
            holder.tv_my_news_content = (TextView) convertView.findViewById(R.id.tv_my_news_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set visibility because a recycled row may carry the other state. INVISIBLE
        // keeps the marker's space in the layout while hiding it.
        if (newsLists.get(position).bIsRead) {
            holder.tv_my_news_type.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_my_news_type.setVisibility(View.VISIBLE);
        }
        holder.tv_my_news_title.setText(newsLists.get(position).sTitle);
        holder.tv_my_news_time.setText(newsLists.get(position).dCreatTime);
        holder.tv_my_news_content.setText(newsLists.get(position).sContent);
        // A new listener is attached on every bind, so the captured position is the row's current
        // one and not that of the record the recycled view showed before.
        holder.tv_my_news_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.delNews(position);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_my_news_title, tv_my_news_type, tv_my_news_content, tv_my_news_time, tv_my_news_delete;
    }

    /**
     * Implemented by the list's owner. The position passed is an index into the list given to the
     * constructor, read when the tap happens.
     */
    public interface DeleteCallback {
        void delNews(int position);
    }
}
