/*
 * Binds the user's forum posts, one row per MyPost, showing title, creation time, plain-text
 * content and a review-state label. Rows are recycled through a ViewHolder in the view tag, so
 * each bind first hides the pass bar and colours the state pink before the state branch adjusts
 * them. Only approved posts show the comment and like counts, and the like icon follows
 * bIsDianZan. The delete icon only reports the row position to DelMyPostDataCallBack; removing the
 * post and refreshing the list are left to the implementer.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.MyPost;

import java.util.List;

public class MyPostAdapter extends BaseAdapter {

	private List<MyPost> myPostList;
	private Context context;
	private DelMyPostDataCallBack callBack;
	
	public MyPostAdapter(Context context,List<MyPost> myPostList,DelMyPostDataCallBack callBack) {
		super();
		this.context = context;
		this.myPostList = myPostList;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		return myPostList.size();
	}

	@Override
	public Object getItem(int position) {
		return myPostList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_post, null);
			holder.tv_my_post_title = (TextView) convertView.findViewById(R.id.tv_my_post_title);
			holder.tv_my_post_time = (TextView) convertView.findViewById(R.id.tv_my_post_time);
			holder.tv_my_post_state = (TextView) convertView.findViewById(R.id.tv_my_post_state);
			holder.iv_my_post_delete = (ImageView) convertView.findViewById(R.id.iv_my_post_delete);
			holder.tv_my_post_content = (TextView) convertView.findViewById(R.id.tv_my_post_content);
			holder.ll_my_post_pass = (RelativeLayout) convertView.findViewById(R.id.ll_my_post_pass);
			holder.tv_my_post_comment = (TextView) convertView.findViewById(R.id.tv_my_post_comment);
			holder.tv_my_post_zan = (TextView) convertView.findViewById(R.id.tv_my_post_zan);
			holder.iv_my_post_zan = (ImageView) convertView.findViewById(R.id.iv_my_post_zan);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_my_post_title.setText(myPostList.get(position).sTitle);
		holder.tv_my_post_time.setText(myPostList.get(position).dCreatTime);
		holder.tv_my_post_content.setText(myPostList.get(position).sContentNoHtml);
		// These are the defaults for a recycled row, so a row that last showed an approved post
		// does not keep its counts bar, and one that showed a rejected post does not stay gray.
		holder.ll_my_post_pass.setVisibility(View.GONE);
		holder.tv_my_post_state.setTextColor(context.getResources().getColor(R.color.pink));
		// iState 1 shows the counts, 0 keeps the default pink, and 2 switches to gray; for any
		// other value the state text is not written and keeps its previous content.
		if(myPostList.get(position).iState==1){// 已通过
			holder.tv_my_post_state.setText("已通过");
			holder.ll_my_post_pass.setVisibility(View.VISIBLE);
			// Prefixing "" turns the count into a String; setText(int) would treat the number as a
			// string resource id, so a count of 3 must go in as "3".
			holder.tv_my_post_comment.setText(""+myPostList.get(position).iPinglunNum);
			holder.tv_my_post_zan.setText(""+myPostList.get(position).iDianZanNum);
		}else if(myPostList.get(position).iState==0){// 审核中
			holder.tv_my_post_state.setText("审核中");
		}else if(myPostList.get(position).iState==2){// 已拒绝
			holder.tv_my_post_state.setText("已拒绝");
			holder.tv_my_post_state.setTextColor(context.getResources().getColor(R.color.text_gray));
		}
		
		// Only the value 1 selects the pink icon; 0 or any other value shows the plain one.
		if(myPostList.get(position).bIsDianZan==1){// 已点赞
			holder.iv_my_post_zan.setImageResource(R.drawable.img_forum_zan_pink);
		}else{// 未点赞
			holder.iv_my_post_zan.setImageResource(R.drawable.img_forum_zan);
		}
		
		holder.iv_my_post_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports the position captured at bind time; the callback decides what to delete
				// and must refresh the adapter itself.
				callBack.DelMyPost(position);
			}
		});
		
		return convertView;
	}

	/**
	 * Holds the row's child views, looked up once at inflation and reused on every later bind.
	 */
	private class ViewHolder {
		
		private TextView tv_my_post_title;// 标题
		private TextView tv_my_post_time;// 发帖时间
		private TextView tv_my_post_state;// 审核状态
		private ImageView iv_my_post_delete;// 删帖按钮
		private TextView tv_my_post_content;// 文章内容
		private RelativeLayout ll_my_post_pass;// 通过
		private TextView tv_my_post_comment;// 评论数
		private TextView tv_my_post_zan;// 点赞数
		private ImageView iv_my_post_zan;// 点赞图标
	}

	/**
	 * Implemented by whoever creates the adapter; DelMyPost receives the tapped row's index into
	 * the list given to the constructor.
	 */
	public interface DelMyPostDataCallBack{
		public void DelMyPost(int position);
	}
}
