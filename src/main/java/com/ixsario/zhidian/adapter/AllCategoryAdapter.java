/*
 * Shows each top-level OtherCategory as a row with a round icon, its name and a grid of its child
 * categories. Each bind builds a fresh CategoryAdapter over that category's childrenLists. It also
 * wires the grid's item clicks to CategoryCallBack, so a tap on a child reports that child's sId
 * to the host. Icons load through one Glide request manager made from the adapter's context.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.OtherCategory;
import com.ixsario.zhidian.widget.GlideCircleTransform;
import com.ixsario.zhidian.widget.NoScrollGridView;

import java.util.List;

/**
 * 全部主分类适配器
 */
public class AllCategoryAdapter extends BaseAdapter {
	private Context context;
	private List<OtherCategory> otherCategorieLists;
	private RequestManager glideRequest;
	private CategoryCallBack callBack;

	public AllCategoryAdapter(Context context, List<OtherCategory> otherCategorieLists, CategoryCallBack callBack) {
		this.context = context;
		this.otherCategorieLists = otherCategorieLists;
		this.callBack = callBack;
		// One request manager from Glide.with(context) serves every row's image loads.
		glideRequest = Glide.with(context);
	}

	@Override
	public int getCount() {
		return otherCategorieLists.size();
	}

	@Override
	public Object getItem(int position) {
		return otherCategorieLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_all_category, null);
			holder.img_fl_icon = (ImageView) convertView.findViewById(R.id.img_fl_icon);
			holder.tv_fl_name = (TextView) convertView.findViewById(R.id.tv_fl_name);
			holder.nsgv_fl = (NoScrollGridView) convertView.findViewById(R.id.nsgv_fl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_fl_name.setText(otherCategorieLists.get(position).sName);

		// Only an exact empty string picks the bundled fl_hot icon; any other value, null
		// included, goes to the URL load. Both paths apply GlideCircleTransform.
		if ("".equals(otherCategorieLists.get(position).sImg)) {
			glideRequest.load(R.drawable.fl_hot).transform(new BitmapTransformation[]{new GlideCircleTransform(context)}).into(holder.img_fl_icon);
		} else {
			glideRequest.load(otherCategorieLists.get(position).sImg).transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
					.into(holder.img_fl_icon);
		}

		// A new child adapter on each bind means the nested grid always reflects the childrenLists
		// of the category now in this row, even when the view is recycled.
		final CategoryAdapter adapter = new CategoryAdapter(context, otherCategorieLists.get(position).childrenLists);
		holder.nsgv_fl.setAdapter(adapter);
		holder.nsgv_fl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
				// The grid position indexes the same childrenLists handed to the child adapter, so
				// grid position 2 in row 1 reports
				// otherCategorieLists.get(1).childrenLists.get(2).sId.
				callBack.selectCategory(otherCategorieLists.get(position).childrenLists.get(childPosition).sId);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img_fl_icon;
		TextView tv_fl_name;
		NoScrollGridView nsgv_fl;
	}

	public interface CategoryCallBack {
		void selectCategory(String sId);
	}

}
