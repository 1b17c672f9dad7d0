/*
 * Backs a picture-picker grid. Each string in the list is either an image URL, loaded with Glide
 * after Utils.replaceImgUrl, or the marker "addpic", which shows the add-picture tile without a
 * delete button. Every getView ignores convertView and inflates a fresh row, so no visibility or
 * scale state carries over from other rows. Taps on the picture and on the delete icon go to
 * OnDeleteClickLister with the row position, and the adapter never changes the list itself.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.utils.Utils;

import java.util.List;

public class Picture2Adapter extends BaseAdapter {

	private List<String> pitureUrl;
	private Context context;
	private OnDeleteClickLister lister;

	public Picture2Adapter(List<String> pitureUrl, Context context,
			OnDeleteClickLister lister) {
		super();
		this.pitureUrl = pitureUrl;
		this.context = context;
		this.lister = lister;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for one.
		return pitureUrl != null ? pitureUrl.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return pitureUrl.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, trading speed for never
		// having to reset a recycled row.
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.item_picture,
				null);
		holder.iv_item_picture_select = (ImageView) view
				.findViewById(R.id.iv_item_picture_select);
		holder.iv_item_picture_delete = (ImageView) view
				.findViewById(R.id.iv_item_picture_delete);
		view.setTag(holder);

		// The marker must be exactly "addpic" for equals to match; its tile is stretched with
		// FIT_XY, while photos are cropped to fill with CENTER_CROP.
		if (pitureUrl.get(position).equals("addpic")) {
			holder.iv_item_picture_select
					.setImageResource(R.drawable.img_post_select);
			holder.iv_item_picture_select.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.iv_item_picture_delete.setVisibility(View.INVISIBLE);
		} else {
			holder.iv_item_picture_select.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(context)
					.load(Utils.replaceImgUrl(pitureUrl.get(position)))
					.placeholder(R.drawable.img_consult_default)
					.into(holder.iv_item_picture_select);
			holder.iv_item_picture_delete.setVisibility(View.VISIBLE);
		}

		holder.iv_item_picture_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lister.onDeleteClick(position);
			}
		});

		// onAddClick fires for photo tiles as well as the add tile; telling them apart by the
		// entry at that position is left to the listener.
		holder.iv_item_picture_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lister.onAddClick(position);
			}
		});

		return view;
	}

	private class ViewHolder {
		private ImageView iv_item_picture_select;
		private ImageView iv_item_picture_delete;
	}

	/**
	 * Implemented by the adapter's creator to react to taps; both methods receive an index into
	 * the URL list passed to the constructor.
	 */
	public interface OnDeleteClickLister {
		public void onDeleteClick(int poistion);

		public void onAddClick(int position);// 选择图片
	}
}
