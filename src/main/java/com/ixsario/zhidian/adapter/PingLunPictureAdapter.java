package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.ui.ImagePagerActivity;

import java.util.ArrayList;

/**
 * Comment picture grid that opens the pager viewer on tap, using a fixed URL list built in the
 * constructor.
 */
public class PingLunPictureAdapter extends BaseAdapter {
	
	private Context context;
	private Intent intent;
	private ArrayList<String> pictureUrl;

	public PingLunPictureAdapter(Context context) {
		super();
		this.context = context;
		// One intent is built here and reused for every tap. Its extras are overwritten on each
		// click.
		intent = new Intent(context, ImagePagerActivity.class);
		pictureUrl = new ArrayList<String>();
		pictureUrl.add("http://pic1.win4000.com/wallpaper/a/595b27a628a22.jpg");
		pictureUrl.add("http://imgsrc.baidu.com/imgad/pic/item/574e9258d109b3deb13fbe4cc6bf6c81800a4c15.jpg");
		pictureUrl.add("http://tupian.enterdesk.com/2013/mxy/12/11/4/4.jpg");
		pictureUrl.add("http://dl.bizhi.sogou.com/images/2014/12/25/1017415.jpg");
		pictureUrl.add("http://365jia.cn/uploads/11/0110/4d29f11c2ad70.jpg");
		pictureUrl.add("http://dl.bizhi.sogou.com/images/2012/03/04/53601.jpg");
		pictureUrl.add("http://img.redocn.com/sheji/20150925/bentengX80qicheguanggaomoban_5023836.jpg");
		pictureUrl.add("http://image.tianjimedia.com/uploadImages/2015/215/16/15ZVS9ZQQ818.jpg");
		pictureUrl.add("http://www.pp3.cn/uploads/201410/2014102406.jpg");
	}

	@Override
	public int getCount() {
		// The row count is fixed at 5, independent of the nine URLs in the list.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed. Callers get null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_pl_picture, null);
		holder.iv_itme_pl_picture = (ImageView) itemView.findViewById(R.id.iv_itme_pl_picture);
		
		
		itemView.setTag(holder);
		
		holder.iv_itme_pl_picture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The viewer receives the whole URL list, and image_index selects the tapped
				// position within it.
				intent.putStringArrayListExtra("image_urls", pictureUrl);
				intent.putExtra("image_index", position);
				
				context.startActivity(intent);
			}
		});
		
		return itemView;
	}

	private class ViewHolder {
		
		private ImageView iv_itme_pl_picture;
	}

}
