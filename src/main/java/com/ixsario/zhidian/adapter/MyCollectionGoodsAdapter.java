/*
 * Lists favourited goods in item_my_collection rows, each with a selection marker whose taps are
 * reported to a MyCollectionGoodsListener. getView reuses recycled rows through a ViewHolder tag,
 * draws the marker from each item's isSelect flag, loads the picture with Glide and shows an
 * activity tag. The adapter never writes isSelect itself; it only passes the tapped position to
 * the listener.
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
import com.ixsario.zhidian.entity.CollectionGood;

import java.util.List;

/**
 * 我的收藏适配器
 */
public class MyCollectionGoodsAdapter extends BaseAdapter {

	private List<CollectionGood> goods;
	private Context context;
	/**
	 * 我的收藏item监听事件
	 */
	private MyCollectionGoodsListener myCollectionGoodsListener;

	public MyCollectionGoodsAdapter(Context context, List<CollectionGood> goods,
			MyCollectionGoodsListener myCollectionGoodsListener) {
		super();
		this.context = context;
		this.goods = goods;
		this.myCollectionGoodsListener = myCollectionGoodsListener;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return goods != null ? goods.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_my_collection, null);
			holder.cb_my_collection_select = (ImageView) view.findViewById(R.id.cb_my_collection_select);
			holder.tv_my_collection_name = (TextView) view.findViewById(R.id.tv_my_collection_name);
			holder.img_my_collection_icon = (ImageView) view.findViewById(R.id.img_my_collection_icon);
			holder.img_my_collection_type = (ImageView) view.findViewById(R.id.img_my_collection_type);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The marker's selected state is set on every bind, so a reused row never keeps the
		// selection of another item.
		holder.cb_my_collection_select.setSelected(goods.get(position).isSelect);
		holder.tv_my_collection_name.setText(goods.get(position).sGoodsName);
		// 商品图片
		Glide.with(context).load(goods.get(position).sGoodsADImg).placeholder(R.drawable.img_default_h).error(R.drawable.img_default_h).into(holder.img_my_collection_icon);
		// A value of 0 hides the tag but keeps its space, 1 shows discount, and any other value,
		// not only 2, shows full reduction.
		if (goods.get(position).iActivityWay == 0) {// 无活动
			holder.img_my_collection_type.setVisibility(View.INVISIBLE);
		} else if (goods.get(position).iActivityWay == 1) {// 折扣
			holder.img_my_collection_type.setVisibility(View.VISIBLE);
			holder.img_my_collection_type.setImageResource(R.drawable.img_discount);
		} else {// 满减
			holder.img_my_collection_type.setVisibility(View.VISIBLE);
			holder.img_my_collection_type.setImageResource(R.drawable.img_manjian);
		}

		// The listener is attached again on each bind so a reused row reports its current
		// position; a tap calls the listener given to the constructor, so that listener must not
		// be null.
		holder.cb_my_collection_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myCollectionGoodsListener.selectOnClick(position);

			}
		});
		return view;
	}

	private class ViewHolder {
		private ImageView cb_my_collection_select;
		private TextView tv_my_collection_name;
		private ImageView img_my_collection_icon;
		private ImageView img_my_collection_type;
	}

	/**
	 * Callback through which the host learns which row's selection marker was tapped.
	 */
	public interface MyCollectionGoodsListener {
		void selectOnClick(int position);
	}

}
