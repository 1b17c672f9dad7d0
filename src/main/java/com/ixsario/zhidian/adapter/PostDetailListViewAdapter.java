/*
 * Binds a list of post comments to rows that show the author's avatar, name, time, text and any
 * customer-service reply. Each row also carries a reply button, which appears only when the
 * adapter is built with isSelf set and the comment has no reply yet. Tapping that button opens
 * CommentAndReplyActivity in reply mode for that comment's sId. Avatars load through Glide with a
 * circular transform, and an empty avatar URL falls back to a bundled icon.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.PostDetailComment;
import com.ixsario.zhidian.ui.CommentAndReplyActivity;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.GlideCircleTransform;

import java.util.List;

public class PostDetailListViewAdapter extends BaseAdapter {

    /**
     * Stored by reference, so changes the caller makes to this list show up on the next getCount
     * or getView.
     */
    private List<PostDetailComment> commentLists;
    private Context context;
    private RequestManager glideRequest;
    /**
     * Fixed at construction and read in every getView to decide whether the reply button can
     * appear.
     */
    private boolean isSelf;

    public PostDetailListViewAdapter(Context context, boolean isSelf, List<PostDetailComment> postComment) {
        this.context = context;
        this.isSelf = isSelf;
        this.commentLists = postComment;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Replaced with a fresh Glide request manager on every bind, so the field only ever holds
        // the one from the latest call.
        glideRequest = Glide.with(context);
        // A new row is inflated on every call and convertView is never used, so no view state
        // carries over from one position to the next.
        View view = LayoutInflater.from(context).inflate(R.layout.item_post_detail_listview, null);
        ViewHolder holder = new ViewHolder();
        holder.iv_item_post_detail_lv_headview = (ImageView) view.findViewById(R.id.iv_item_post_detail_lv_headview);
        holder.tv_item_post_detail_lv_name = (TextView) view.findViewById(R.id.tv_item_post_detail_lv_name);
        holder.tv_item_post_detail_lv_time = (TextView) view.findViewById(R.id.tv_item_post_detail_lv_time);
        holder.tv_item_post_detail_lv_content = (TextView) view.findViewById(R.id.tv_item_post_detail_lv_content);
        holder.tv_item_post_detail_lv_rep = (TextView) view.findViewById(R.id.tv_item_post_detail_lv_rep);
        holder.tv_item_post_detail_lv_comment_rep = (TextView) view.findViewById(R.id.tv_item_post_detail_lv_comment_rep);
        if (isSelf) {
            holder.tv_item_post_detail_lv_rep.setVisibility(View.VISIBLE);
        } else {
            holder.tv_item_post_detail_lv_rep.setVisibility(View.GONE);
        }
        // The listener captures the final position and reads sId from the list when tapped, so it
        // sends the comment that sits at that index at click time.
        holder.tv_item_post_detail_lv_rep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommentAndReplyActivity.class);
                intent.putExtra("style", "reply");
                intent.putExtra("cId", commentLists.get(position).sId);
                context.startActivity(intent);
            }
        });
        // When Utils.isEmpty reports the avatar URL empty, the static icon is shown and Glide is
        // skipped.
        if (Utils.isEmpty(commentLists.get(position).sHeadImg)) {
            holder.iv_item_post_detail_lv_headview.setImageResource(R.drawable.img_comment_icon);
        } else {
            glideRequest
                    .load(commentLists.get(position).sHeadImg)
                    .transform(new GlideCircleTransform(context))
                    .into(holder.iv_item_post_detail_lv_headview);
        }

        holder.tv_item_post_detail_lv_name.setText(commentLists.get(position).sNickName);
        holder.tv_item_post_detail_lv_time.setText(commentLists.get(position).dCreatTime);
        holder.tv_item_post_detail_lv_content.setText(commentLists.get(position).sContent);
        // When there is no reply, the reply line is hidden. When there is one, it is shown with a
        // prefix, and the reply button is hidden even for isSelf: isSelf true with a non-empty
        // sReplayConent leaves the button GONE. The reply line is never set VISIBLE here, so in
        // that case it keeps the visibility it was inflated with.
        if (Utils.isEmpty(commentLists.get(position).sReplayConent)) {
            holder.tv_item_post_detail_lv_comment_rep.setVisibility(View.GONE);
        } else {
            holder.tv_item_post_detail_lv_comment_rep.setText("客服回复：" + commentLists.get(position).sReplayConent);
            holder.tv_item_post_detail_lv_rep.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Filled fresh for every row and never stored as a tag, so it only names the views inside this
     * one getView call.
     */
    private class ViewHolder {
        private ImageView iv_item_post_detail_lv_headview;
        private TextView tv_item_post_detail_lv_name;
        private TextView tv_item_post_detail_lv_time;
        private TextView tv_item_post_detail_lv_content;
        private TextView tv_item_post_detail_lv_rep;
        private TextView tv_item_post_detail_lv_comment_rep;
    }
}
