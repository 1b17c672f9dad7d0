/*
 * Renders a list of Comment entries as item_goods_comment rows. Each row has a circular avatar,
 * nickname, date, star rating, text, an optional customer-service reply and up to three attached
 * pictures. Rows are recycled through a ViewHolder kept in the view's tag, so every bind resets
 * visibility and click listeners for the current entry. Tapping a picture opens nothing here: it
 * reports the comment position, the picture slot and the comment's full picture list to the
 * LookPictureCallback supplied by the owner.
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
import com.bumptech.glide.RequestManager;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.Comment;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.GlideCircleTransform;

import java.util.ArrayList;

public class UserCommentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Comment> commentLists;
	private LookPictureCallback callback;
	/**
	 * Created once from the constructor's context and reused for every avatar load, while the
	 * attached pictures go through Glide.with(context) on each load.
	 */
	private RequestManager glideRequest;
	public UserCommentAdapter(Context context,
			ArrayList<Comment> BannerLists,LookPictureCallback callback) {
		this.context = context;
		this.commentLists = BannerLists;
		this.callback=callback;
		glideRequest = Glide.with(context);
	}

	@Override
	public int getCount() {
		return commentLists.size();
	}

	@Override
	public Object getItem(int position) {
		return commentLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is final because the picture click listeners capture it. Each bind replaces those
	 * listeners, so a recycled row reports the entry it currently shows.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_goods_comment, null);
			holder.img_comment_photo = (ImageView)convertView.findViewById(R.id.img_comment_photo);
			holder.img_comment_pic_one = (ImageView)convertView.findViewById(R.id.img_comment_pic_one);
			holder.img_comment_pic_two = (ImageView)convertView.findViewById(R.id.img_comment_pic_two);
			holder.img_comment_pic_three = (ImageView)convertView.findViewById(R.id.img_comment_pic_three);
			holder.tv_comment_nickname = (TextView)convertView.findViewById(R.id.tv_comment_nickname);
			holder.tv_comment_time = (TextView)convertView.findViewById(R.id.tv_comment_time);
			holder.tv_comment_content = (TextView)convertView.findViewById(R.id.tv_comment_content);
			holder.tv_comment_reply = (TextView)convertView.findViewById(R.id.tv_comment_reply);
			holder.rb_comment_star = (RatingBar)convertView.findViewById(R.id.rb_comment_star);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set visibility because a recycled row may still show the reply of an
		// earlier comment.
		if(Utils.isEmpty(commentLists.get(position).sReplyContent)){
			holder.tv_comment_reply.setVisibility(View.GONE);
		}else{
			holder.tv_comment_reply.setVisibility(View.VISIBLE);
			holder.tv_comment_reply.setText("客服回复："+commentLists.get(position).sReplyContent);
		}
		
		glideRequest
				.load(commentLists.get(position).sHeadImg)
				.error(R.drawable.img_comment_icon)
				.transform(new GlideCircleTransform(context))
				.into(holder.img_comment_photo);
		// 只显示日期部分
		String time = commentLists.get(position).dCreatTime
				.split(" ")[0];
		// Only the text before the first space of dCreatTime is kept. A value with no space is
		// shown whole.
		holder.tv_comment_time.setText(time);
		holder.tv_comment_nickname.setText(commentLists.get(position).sName);
		holder.tv_comment_content.setText(commentLists.get(position).sContent);
		// The score is rounded up to a whole number with Math.ceil before it is passed to the
		// rating bar.
		float c = (float)Math.ceil(commentLists.get(position).iScore);
		holder.rb_comment_star.setRating(c);
		// The four size checks run in order, and each later one overrides the visibility set by
		// the earlier ones, so the final state matches the picture count. A count of 0 hides all
		// slots, 1 shows the first slot, 2 shows the first two, and 3 or more shows all three.
		// Pictures beyond the third are never shown.
		if(commentLists.get(position).picLists.size()==0){
			holder.img_comment_pic_one.setVisibility(View.GONE);
			holder.img_comment_pic_two.setVisibility(View.GONE);
			holder.img_comment_pic_three.setVisibility(View.GONE);
		}
		if (commentLists.get(position).picLists.size() > 0) {
            Glide.with(context)
                    .load(commentLists.get(position).picLists.get(0))
                    .placeholder(R.drawable.img_loading)
                   .error(R.drawable.img_load_fail)
                    .into(holder.img_comment_pic_one);
            holder.img_comment_pic_one.setVisibility(View.VISIBLE);
            holder.img_comment_pic_two.setVisibility(View.GONE);
			holder.img_comment_pic_three.setVisibility(View.GONE);
        }
        if (commentLists.get(position).picLists.size() > 1) {
            Glide.with(context)
                    .load(commentLists.get(position).picLists.get(1))
                    .placeholder(R.drawable.img_loading)
                    .error(R.drawable.img_load_fail)
                    .into(holder.img_comment_pic_two);
            holder.img_comment_pic_one.setVisibility(View.VISIBLE);
            holder.img_comment_pic_two.setVisibility(View.VISIBLE);
			holder.img_comment_pic_three.setVisibility(View.GONE);
        }
        if (commentLists.get(position).picLists.size() > 2) {
            Glide.with(context)
                    .load(commentLists.get(position).picLists.get(2))
                    .placeholder(R.drawable.img_loading)
                   .error(R.drawable.img_load_fail)
                    .into(holder.img_comment_pic_three);
            holder.img_comment_pic_one.setVisibility(View.VISIBLE);
            holder.img_comment_pic_two.setVisibility(View.VISIBLE);
			holder.img_comment_pic_three.setVisibility(View.VISIBLE);
        }
        // Listeners are attached even to hidden slots. A GONE view receives no touches, so only
        // visible pictures report clicks. The slot index 0, 1 or 2 passed to the callback is the
        // index of that picture in picLists.
        holder.img_comment_pic_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.lookClick(position,0,commentLists.get(position).picLists);
			}
		});
        holder.img_comment_pic_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.lookClick(position,1,commentLists.get(position).picLists);
			}
		});
        holder.img_comment_pic_three.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.lookClick(position,2,commentLists.get(position).picLists);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img_comment_photo;
		ImageView img_comment_pic_one;
		ImageView img_comment_pic_two;
		ImageView img_comment_pic_three;
		TextView tv_comment_nickname;
		TextView tv_comment_time;
		TextView tv_comment_content;
		TextView tv_comment_reply;
		RatingBar rb_comment_star;
	}
	
	/**
	 * Receives the comment's position in the list, the index of the tapped picture and that
	 * comment's whole picture list.
	 */
	public interface LookPictureCallback{
		public void lookClick(int commentPosition,int imgposition,ArrayList<String> pics);
	}
}
