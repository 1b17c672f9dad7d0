/*
 * Draws a vertical timeline of WuLiuEntity steps, one item_wuliu row per step, each with a dot
 * (image) and two connector views, view0 and view2. Steps that have a time are drawn green and
 * steps without one are gray. Each timed row looks at the next entry to colour its view2, so the
 * colour change falls exactly between the last timed step and the first untimed one.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.WuLiuEntity;
import com.ixsario.zhidian.utils.Utils;

import java.util.List;

public class WuLiuAdapter extends BaseAdapter {
	private Context context;
	private List<WuLiuEntity> wuLiuEntities;

	public WuLiuAdapter(Context context, List<WuLiuEntity> wuLiuEntities) {
		this.context = context;
		this.wuLiuEntities = wuLiuEntities;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return  wuLiuEntities!=null?wuLiuEntities.size():0;
	}

	@Override
	public Object getItem(int position) {
		return wuLiuEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_wuliu, null);
			holder.itme_wuliu_title = (TextView) convertView.findViewById(R.id.itme_wuliu_title);
			holder.itme_wuliu_time = (TextView) convertView.findViewById(R.id.itme_wuliu_time);
			holder.image = (View) convertView.findViewById(R.id.image);
			holder.view0 = (View) convertView.findViewById(R.id.view_0);
			holder.view2 = (View) convertView.findViewById(R.id.view_2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.itme_wuliu_title.setText(wuLiuEntities.get(position).strMiaoSu);
		holder.itme_wuliu_time.setText(Utils.isEmpty(wuLiuEntities.get(position).strTime)?"":wuLiuEntities.get(position).strTime);
		// view0 is hidden on the first row and view2 on the last, so no connector runs past either
		// end of the timeline.
		if(position==0){
			holder.view0.setVisibility(View.INVISIBLE);
		}else{
			holder.view0.setVisibility(View.VISIBLE);
		}
		if(Utils.isEmpty(wuLiuEntities.get(position).strTime)){
			holder.itme_wuliu_title.setTextColor(0xFF999999);
			holder.itme_wuliu_time.setVisibility(View.GONE);
			holder.view0.setBackgroundResource(R.color.gray_line);
			holder.view2.setBackgroundResource(R.color.gray_line);
			holder.image.setBackgroundResource(R.drawable.shape_yuan_gray);
		}else{
			holder.itme_wuliu_title.setTextColor(0xFF0DDA73);
			holder.itme_wuliu_time.setVisibility(View.VISIBLE);
			holder.view0.setBackgroundResource(R.color.green);
			holder.image.setBackgroundResource(R.drawable.shape_yuan_green);
			//判断有没有下一条数据，以及有没有订单状态
			if(position<wuLiuEntities.size()-1&&Utils.isEmpty(wuLiuEntities.get(position+1).strTime)){
				holder.view2.setBackgroundResource(R.color.gray_line);
			}else{
				holder.view2.setBackgroundResource(R.color.green);
			}
		}
		if(position==wuLiuEntities.size()-1){
			holder.view2.setVisibility(View.INVISIBLE);
		}else{
			holder.view2.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView itme_wuliu_title;
		// 显示时间
		private TextView itme_wuliu_time;
		private View view0;
		private View image;
		private View view2;
	}
}
