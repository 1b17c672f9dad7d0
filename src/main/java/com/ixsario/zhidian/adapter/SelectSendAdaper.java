/*
 * Lists goods chosen for sending, with image, name, quantity, pay amount and the chosen
 * specification text. Rows are recycled through a view holder. getGuiGe builds the specification
 * string by finding the entry in goodsStandards whose sId equals goodsStandardId and joining its
 * up to three values.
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
import com.ixsario.zhidian.entity.GoodsStandard;
import com.ixsario.zhidian.entity.ShopGoodsEntity;
import com.ixsario.zhidian.utils.Utils;

import java.util.List;

public class SelectSendAdaper extends BaseAdapter {

    private Context context;
    private List<ShopGoodsEntity> shopGoodsEntities;

    public SelectSendAdaper(Context context, List<ShopGoodsEntity> shopGoodsEntities) {
        this.context = context;
        this.shopGoodsEntities = shopGoodsEntities;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never asked for a position.
        return shopGoodsEntities != null ? shopGoodsEntities.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return shopGoodsEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First use inflates the row and caches five views in the holder. Recycled rows fetch the
        // holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_send_goods, null);
            holder.iv_item_icon = (ImageView) convertView.findViewById(R.id.iv_item_icon);
            holder.tv_item_goodsname = (TextView) convertView.findViewById(R.id.tv_item_goodsname);
            holder.tv_item_goods_guige = (TextView) convertView.findViewById(R.id.tv_item_goods_guige);
            holder.tv_item_goods_money = (TextView) convertView.findViewById(R.id.tv_item_goods_money);
            holder.tv_item_goods_num = (TextView) convertView.findViewById(R.id.tv_item_goods_num);
            convertView.setTag(holder);
        } else {
            holder= (ViewHolder) convertView.getTag();
        }

        // If Glide fails to load sGoodsADImg, the error drawable shows in its place.
        Glide.with(context).load(shopGoodsEntities.get(position).sGoodsADImg).error(R.drawable.img_default_h)
                .into(holder.iv_item_icon);
        holder.tv_item_goodsname.setText(shopGoodsEntities.get(position).sGoodsName);
        // A quantity of 2 displays as "x2".
        holder.tv_item_goods_num.setText("x" + shopGoodsEntities.get(position).num);
        // The amount passes through Utils.doubleTwo before the currency sign is prefixed.
        holder.tv_item_goods_money.setText("￥" + Utils.doubleTwo(shopGoodsEntities.get(position).payMoney));
        holder.tv_item_goods_guige.setText(getGuiGe(shopGoodsEntities.get(position)));
        return convertView;
    }

    /**
     * Scans goodsStandards in order and takes the first entry whose sId equals goodsStandardId. If
     * nothing matches, it returns the empty string. Otherwise it appends each non-empty value,
     * putting a comma before the second and third. Values "Red", "", "L" give "Red,L". An empty
     * first value with "L" second gives ",L", because the comma is added whenever the later value
     * is non-empty.
     */
    private String getGuiGe(ShopGoodsEntity shopGoodsEntity) {
        String result = "";
        GoodsStandard chooseGiodStandard = null;
        for (int i = 0; i < shopGoodsEntity.goodsStandards.size(); i++) {
            if (shopGoodsEntity.goodsStandardId.equals(shopGoodsEntity.goodsStandards.get(i).sId)) {
                chooseGiodStandard = shopGoodsEntity.goodsStandards.get(i);
                break;
            }
        }
        // No matching standard means no specification text, so the row shows an empty line.
        if (chooseGiodStandard == null) {
            return "";
        }
        if (!Utils.isEmpty(chooseGiodStandard.sStandardValue1)) {
            result = chooseGiodStandard.sStandardValue1;
        }
        if (!Utils.isEmpty(chooseGiodStandard.sStandardValue2)) {
            result += "," + chooseGiodStandard.sStandardValue2;
        }
        if (!Utils.isEmpty(chooseGiodStandard.sStandardValue3)) {
            result += "," + chooseGiodStandard.sStandardValue3;
        }
        return result;
    }

    class ViewHolder {
        private ImageView iv_item_icon;
        private TextView tv_item_goodsname;
        private TextView tv_item_goods_guige;
        private TextView tv_item_goods_money;
        private TextView tv_item_goods_num;
    }
}
