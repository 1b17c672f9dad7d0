/*
 * Supplies one page of a paged grid of home categories. Page mIndex shows at most mPagerSize
 * entries of the shared category list, starting at mIndex * mPagerSize. Each cell shows the
 * category name and a circle-cropped icon, loaded through one Glide request manager created from
 * the constructor's context.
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
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.HomeCategory;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.GlideCircleTransform;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<HomeCategory> categoryLists;
	private  int mIndex;
	private  int mPagerSize;
	
	private RequestManager glideRequest;
	
	
	public  MyGridViewAdapter(Context context, List<HomeCategory> mDatas,
	              int pIndex, int pagerSize) {
	    this.context = context;
	    this.categoryLists = mDatas;
	    this.mIndex = pIndex;
	    this.mPagerSize = pagerSize;
	    
	    this.glideRequest = Glide.with(context);
	}
	
	@Override
	public int getCount() {
		// Gives a full page when items remain beyond this page, and otherwise the remainder. With
		// 10 categories and a page size of 8, page 0 has 8 cells and page 1 has 10 − 8 = 2.
		return categoryLists.size() > (mIndex + 1) * mPagerSize ? mPagerSize : (categoryLists.size() - mIndex * mPagerSize) ;
	}

	@Override
	public Object getItem(int position) {
		// Position is relative to the page, so the page offset is added; getItemId and getView add
		// the same offset.
		return this.categoryLists.get(mIndex * mPagerSize + position);
	}

	@Override
	public long getItemId(int position) {
		return mIndex * mPagerSize + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		if(convertView == null){
			 convertView = LayoutInflater.from(context).inflate(R.layout.item_pager_gridview, parent, false);
			 
			 holder = new ViewHolder();
			 holder.proName = (TextView) convertView.findViewById(R.id.proName);
			 holder.imgUrl = (ImageView) convertView.findViewById(R.id.imgUrl);
			 
			 convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		int pos = position + mIndex * mPagerSize;
        HomeCategory bean = this.categoryLists.get(pos);
        holder.proName.setText(bean.sName);
        
        // With no image URL, a bundled category icon is loaded instead with the same circular
        // crop, so a recycled cell never keeps another category's icon.
        if (!Utils.isEmpty(bean.sImg)) {
					glideRequest.load(bean.sImg)
							.transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
							.into(holder.imgUrl);
        }
        else {
        	glideRequest.load(Integer.valueOf(R.drawable.category_life))
	        			.transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
	        			.into(holder.imgUrl);
        }
				
		return convertView;
	}
	
    class ViewHolder {
        private TextView proName;
        private ImageView imgUrl;
    }

}
