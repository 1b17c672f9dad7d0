/*
 * Renders recommended shops with logo, name, distance, main products, a numeric score and a star
 * rating. Rows are recycled through a view holder, and every field is rewritten on each bind so
 * recycled rows hold no stale data.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.RecommendDetail;

import java.util.List;

public class RecommendShopAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendDetail> recommendShopLists;

    public RecommendShopAdapter(Context context, List<RecommendDetail> recommendShopLists) {
        this.context = context;
        this.recommendShopLists = recommendShopLists;
    }

    @Override
    public int getCount() {
        return recommendShopLists.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendShopLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first bind inflates the layout and caches its six views in the holder. Later binds
        // reuse the recycled view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recomend_shop, null);
            holder.img_recommend_shop_icon = (ImageView) convertView.findViewById(R.id.img_recommend_shop_icon);
            holder.tv_recommend_shop_distance = (TextView) convertView.findViewById(R.id.tv_recommend_shop_distance);
            holder.tv_recommend_shop_name = (TextView) convertView.findViewById(R.id.tv_recommend_shop_name);
            holder.tv_recommend_shop_des = (TextView) convertView.findViewById(R.id.tv_recommend_shop_des);
            holder.tv_recommend_shop_score = (TextView) convertView.findViewById(R.id.tv_recommend_shop_score);
            holder.rb_recommend_shop = (RatingBar) convertView.findViewById(R.id.rb_recommend_shop);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A new Glide load is issued for each bind, and it targets the recycled ImageView so the
        // new shop's logo replaces the old one.
        Glide.with(context).load(recommendShopLists.get(position).sStoreLogo).into(holder.img_recommend_shop_icon);
        holder.tv_recommend_shop_name.setText(recommendShopLists.get(position).sStoreName);
        // String concatenation prints the raw distance value, so 1.5 displays as "1.5km".
        holder.tv_recommend_shop_distance.setText(recommendShopLists.get(position).distance + "km");
        holder.tv_recommend_shop_des.setText(recommendShopLists.get(position).sMainProducts);
        // Likewise, a score of 4.2 displays as "4.2分".
        holder.tv_recommend_shop_score.setText(recommendShopLists.get(position).score + "分");
        // The star rating rounds the score up. A score of 4.2 gives Math.ceil 5.0, so it shows
        // five stars, while 4.0 stays at four.
        holder.rb_recommend_shop.setRating((float) Math.ceil(recommendShopLists.get(position).score));
        return convertView;
    }

    class ViewHolder {
        ImageView img_recommend_shop_icon;
        TextView tv_recommend_shop_distance;
        TextView tv_recommend_shop_name;
        TextView tv_recommend_shop_des;
        TextView tv_recommend_shop_score;
        RatingBar rb_recommend_shop;
    }
}
