/*
 * Backs a grid of image tiles for a post. Each list entry is either an image path, loaded through
 * Glide, or the literal "addpic", which draws the add-picture tile. Every tile's delete icon
 * reports its position to the OnDeleteClickLister passed in, and the caller decides what to
 * remove.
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

public class PostPicAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shared with the caller by reference. An entry equal to "addpic" marks the add tile, not an
     * image path.
     */
    private List<String> img_lists;
    private OnDeleteClickLister lister;

    public PostPicAdapter(Context context, List<String> img_lists, OnDeleteClickLister lister) {
        this.context = context;
        this.img_lists = img_lists;
        this.lister = lister;
    }

    @Override
    public int getCount() {
        return img_lists.size();
    }

    @Override
    public Object getItem(int i) {
        return img_lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        // Inflated anew for every position, with convertView ignored, so the scale type and delete
        // visibility set below always start from the layout defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.item_post_pic, null);
        holder.iv_post_select = (ImageView) view.findViewById(R.id.iv_post_select);
        holder.iv_post_delete = (ImageView) view.findViewById(R.id.iv_post_delete);
        view.setTag(holder);

        // The add tile stretches its drawable with FIT_XY and hides the delete icon with
        // INVISIBLE, which keeps its layout space so it stays the same size as the photo tiles.
        if (img_lists.get(position).equals("addpic")) {
            holder.iv_post_select.setImageResource(R.drawable.img_post_select);
            holder.iv_post_select.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.iv_post_delete.setVisibility(View.INVISIBLE);
        } else {
            holder.iv_post_select.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The stored path goes through Utils.replaceImgUrl before loading, and the placeholder
            // shows until Glide delivers the image.
            Glide.with(context).load(Utils.replaceImgUrl(img_lists.get(position))).placeholder(R.drawable.img_consult_default).into(holder.iv_post_select);
            holder.iv_post_delete.setVisibility(View.VISIBLE);
        }
        // Set on every tile, including the add tile whose delete icon is invisible. The callback
        // gets the adapter position, which equals the list index.
        holder.iv_post_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lister.onDeleteClick(position);
            }
        });
        return view;
    }

    private class ViewHolder {
        private ImageView iv_post_select;
        private ImageView iv_post_delete;
    }

    /**
     * Callback the caller implements to react to a delete tap, given the position of that tile.
     */
    public interface OnDeleteClickLister {
        void onDeleteClick(int position);
    }
}
