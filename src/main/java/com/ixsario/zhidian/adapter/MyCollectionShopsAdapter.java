/*
 * Binds favourited merchants to rows showing a select marker, name, logo, star rating, score and
 * address for the edit mode of the saved-shops list. getView reuses rows through a ViewHolder kept
 * as the view tag and refills every field from the CollectionBusiness at that position. Taps on
 * the marker are passed out by position to the constructor's MyCollectionShopListener. The adapter
 * never changes isSelect itself, so the listener's owner must update the item and refresh the
 * adapter before the marker changes.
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
import com.ixsario.zhidian.entity.CollectionBusiness;

import java.util.List;

public class MyCollectionShopsAdapter extends BaseAdapter {
	
	private Context context;
	private List<CollectionBusiness> businesses;
	private MyCollectionShopListener myCollectionShopListener;
	
	public MyCollectionShopsAdapter(Context context, List<CollectionBusiness> businesses, MyCollectionShopListener myCollectionShopListener) {
		this.context = context;
		this.businesses = businesses;
		this.myCollectionShopListener = myCollectionShopListener;
	}
	
	@Override
	public int getCount() {
		// A null list shows as an empty list rather than failing.
		return businesses != null ? businesses.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return businesses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_collection_shop, null);
			vh.cb_shop_select = (ImageView) convertView.findViewById(R.id.cb_shop_select);
			vh.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			vh.img_shop_icon = (ImageView) convertView.findViewById(R.id.img_shop_icon);
			vh.img_shop_type = (ImageView) convertView.findViewById(R.id.img_shop_type);
			vh.rb_shop_code = (RatingBar) convertView.findViewById(R.id.rb_shop_code);
			vh.tv_shop_code = (TextView) convertView.findViewById(R.id.tv_shop_code);
			vh.tv_shop_address = (TextView) convertView.findViewById(R.id.tv_shop_address);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 编辑商家列表时
		vh.cb_shop_select.setSelected(businesses.get(position).isSelect);
		vh.tv_shop_name.setText(businesses.get(position).sStoreName);
		// INVISIBLE rather than GONE, so the row still keeps the type icon's space.
		vh.img_shop_type.setVisibility(View.INVISIBLE);
		// 几颗星
		vh.tv_shop_code.setText(businesses.get(position).ComprehensiveScore + "分");
		vh.tv_shop_address.setText("商家地址：" + businesses.get(position).Address);
		// Rounds the score up to whole stars: a score of 3.2 shows 4 stars, while the text above
		// shows "3.2分".
		vh.rb_shop_code.setRating((float) Math.ceil(businesses.get(position).ComprehensiveScore));
		Glide.with(context)
				.load(businesses.get(position).sStoreLogo)
				.placeholder(R.drawable.img_default_h)
				.error(R.drawable.img_default_h)
				.into(vh.img_shop_icon);
		// The listener is replaced on every bind so that its captured position matches the row's
		// current item, not the item the recycled view was first built for.
		vh.cb_shop_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myCollectionShopListener.selectOnClick(position);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView cb_shop_select;
		private TextView tv_shop_name;
		private ImageView img_shop_icon;
		private ImageView img_shop_type;
		private RatingBar rb_shop_code;
		private TextView tv_shop_code;
		private TextView tv_shop_address;
	}

	// 我的收藏商家编辑模式下
	public interface MyCollectionShopListener {
		// 点击选中事件
		void selectOnClick(int position);
	}
}
