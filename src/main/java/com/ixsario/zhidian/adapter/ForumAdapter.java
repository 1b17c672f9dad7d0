/*
 * Builds forum post rows for a list view from a List<Forum>, filling in the avatar, author, date,
 * title, text, and like and comment counts. It shows or hides the recommend, platform, block and
 * report views from flags on each post. Taps on block and report are not handled here: they pass
 * the row position to a ForumCallBack supplied by the caller, which looks the post up in the same
 * list. Every getView call inflates a fresh row, so no view state from an earlier row carries into
 * a new one.
 */
package com.ixsario.zhidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.Forum;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.GlideCircleTransform;

import java.util.List;

/**
 * 社区适配器
 */
public class ForumAdapter extends BaseAdapter {

	/**
	 * Receives the block and report taps, called with list positions rather than Forum objects.
	 */
	private ForumCallBack callBack;
	/**
	 * Reassigned to Glide.with(context) on every getView call and used only for the avatar load.
	 */
	private RequestManager glideRequest;
	private Context context;
	/**
	 * Not copied, so getCount and getView read whatever the caller's list holds at the time; there
	 * is no null check, so the list passed in must be non-null.
	 */
	private List<Forum> forumLists;

	public ForumAdapter(Context context, List<Forum> forumLists,ForumCallBack callBack) {
		this.context = context;
		this.forumLists = forumLists;
		this.callBack = callBack;
	}
	@Override
	public int getCount() {
		return forumLists.size();
	}

	@Override
	public Object getItem(int position) {
		return forumLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		this.glideRequest = Glide.with(context);
		// A new holder and a new inflated view are made on every call and convertView is
		// overwritten, so the visibility changes below always start from the layout's own state
		// rather than from a recycled row.
		final ViewHolder holder = new ViewHolder();;
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_forum, null);
		holder.iv_forum_headview = (ImageView) convertView
				.findViewById(R.id.iv_forum_headview);
		holder.tv_forum_name = (TextView) convertView
				.findViewById(R.id.tv_forum_name);
		holder.tv_forum_time = (TextView) convertView
				.findViewById(R.id.tv_forum_time);
		holder.iv_forum_pingtaitie = (ImageView) convertView
				.findViewById(R.id.iv_forum_pingtaitie);
		holder.iv_forum_recommend = (ImageView) convertView
				.findViewById(R.id.iv_forum_recommend);
		holder.tv_forum_title = (TextView) convertView
				.findViewById(R.id.tv_forum_title);
		holder.tv_forum_content = (TextView) convertView
				.findViewById(R.id.tv_forum_content);
		holder.tv_forum_pull_black = (TextView) convertView
				.findViewById(R.id.tv_forum_pull_black);
		holder.tv_forum_report = (TextView) convertView
				.findViewById(R.id.tv_forum_report);
		holder.iv_forum_zan = (ImageView) convertView
				.findViewById(R.id.iv_forum_zan);
		holder.tv_forum_zan = (TextView) convertView
				.findViewById(R.id.tv_forum_zan);
		holder.tv_forum_comment = (TextView) convertView
				.findViewById(R.id.tv_forum_comment);
			//设置内容
			if(Utils.isEmpty(forumLists.get(position).sHeadImg)){
				holder.iv_forum_headview.setImageResource(R.drawable.img_comment_icon);
			}else{
				glideRequest.load(forumLists.get(position).sHeadImg).
				transform(new GlideCircleTransform(context))
				.error(R.drawable.img_comment_icon).
				into(holder.iv_forum_headview);
			}
			
			holder.tv_forum_name.setText(forumLists.get(position).sNickName);
			// Shows only the first ten characters of dCreatTime, so "YYYY-MM-DD hh:mm" becomes
			// "YYYY-MM-DD"; a value shorter than ten characters makes substring throw.
			holder.tv_forum_time.setText(forumLists.get(position).dCreatTime.substring(0, 10));
			holder.tv_forum_content.setText(forumLists.get(position).sContentNoHtml);
			holder.tv_forum_title.setText(forumLists.get(position).sTitle);
			//设置推荐和平台图标
			if(forumLists.get(position).bIsRecommended){
				holder.iv_forum_recommend.setVisibility(View.VISIBLE);
			}
			// Posts with iType 1 show the platform badge and offer neither block nor report.
			if(forumLists.get(position).iType == 1){
				holder.iv_forum_pingtaitie.setVisibility(View.VISIBLE);
				
				holder.tv_forum_pull_black.setVisibility(View.GONE);
				holder.tv_forum_report.setVisibility(View.GONE);
			}
			// Concatenating with "" turns the int count into text, so setText receives a String
			// and does not take the number as a resource id.
			holder.tv_forum_zan.setText(""+ forumLists.get(position).iDianZanNum);
			holder.tv_forum_comment.setText("" + forumLists.get(position).iPinglunNum);
			
			//拉黑和举报按钮
			if(forumLists.get(position).bIsSelf == 1){
				holder.tv_forum_pull_black.setVisibility(View.GONE);
				holder.tv_forum_report.setVisibility(View.GONE);
			}
			// An already reported post keeps its report view but shows "已举报" with no background
			// and black text.
			if(forumLists.get(position).bIsJuBao == 1){
				holder.tv_forum_report.setText("已举报");
				holder.tv_forum_report.setBackground(null);
				holder.tv_forum_report.setTextColor(context.getResources().getColor(R.color.text_black));
			}
			if(forumLists.get(position).bIsDianZan == 1){
				holder.iv_forum_zan.setImageResource(R.drawable.img_forum_zan_pink);
			}
			
			//拉黑
			holder.tv_forum_pull_black.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						callBack.pullBlack(position);
					}
				});
			//举报
			holder.tv_forum_report.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// For an already reported post the tap only makes the view non-clickable
						// and non-focusable; only an unreported post reaches callBack.report.
						if(forumLists.get(position).bIsJuBao == 1){
							holder.tv_forum_report.setClickable(false);
							holder.tv_forum_report.setFocusable(false);
						}else{
							callBack.report(position);
						}
					}
				});
		return convertView;
	}
	
	private class ViewHolder{
		private ImageView iv_forum_headview;
		private TextView tv_forum_name;
		private TextView tv_forum_time;
		private ImageView iv_forum_pingtaitie;
		private ImageView iv_forum_recommend;
		private TextView tv_forum_title;
		private TextView tv_forum_content;
		private TextView tv_forum_pull_black;
		private TextView tv_forum_report;
		private ImageView iv_forum_zan;
		private TextView tv_forum_zan;
		private TextView tv_forum_comment;
	}
	/**
	 * Implemented by the screen that owns the list; both methods get the tapped row's index in
	 * forumLists.
	 */
	public interface ForumCallBack{
		void report(int position);
		void pullBlack(int position);
	}
}
