/*
 * Builds one editable review row per Evaluate entry and writes the user's input straight back into
 * those entries: the select icon flips isCheck, the rating bar sets iCode and the comment box
 * fills strComment. Picture add and delete taps go to the ConfirmCallback as a row position and a
 * picture position, and the nested PostPicAdapter is refreshed afterwards. Comment editing relies
 * on shared state. A touch records the row in index, focus attaches the single MyWatcher, and the
 * watcher writes into the entry at index. getView rebuilds each row from scratch and requests
 * focus again on the row whose position equals index.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Evaluate;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.NoScrollGridView;

import java.util.List;

public class EvaluateAdapter extends BaseAdapter {
	private Context context;
	private List<Evaluate> evaluateLists;
	/**
	 * Replaced on every getView call, so it holds the PostPicAdapter of the most recently built
	 * row; both picture callbacks refresh whichever adapter this is when they fire.
	 */
	private PostPicAdapter adapter;
	private ConfirmCallback callback;
	/**
	 * Created on the first focus change and shared by every row's comment box; it is attached only
	 * while a box has focus.
	 */
	private MyWatcher myWatcher;
	/**
	 * Row whose comment box last received a touch release; MyWatcher writes into evaluateLists at
	 * this position. As an int field it starts at 0, so before any touch the first row is the one
	 * refocused in getView.
	 */
	private int index;

	public EvaluateAdapter(Context context, List<Evaluate> evaluateLists,ConfirmCallback callback) {
		this.context = context;
		this.evaluateLists = evaluateLists;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return evaluateLists.size();
	}

	@Override
	public Object getItem(int position) {
		return evaluateLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh layout and holder are made on every call and convertView is never reused, so
		// each row starts from the layout defaults with no listeners from an earlier row.
		final ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_evaluate, null);
		holder.cb_evaluate_select = (ImageView) convertView
				.findViewById(R.id.cb_evaluate_select);
		holder.iv_evaluation_item_goods_icon = (ImageView) convertView
				.findViewById(R.id.iv_evaluation_item_goods_icon);
		holder.tv_evaluation_item_goods_title = (TextView) convertView
				.findViewById(R.id.tv_evaluation_item_goods_title);
		holder.tv_evaluation_item_goods_type = (TextView) convertView
				.findViewById(R.id.tv_evaluation_item_goods_type);
		holder.tv_evaluation_item_goods_price = (TextView) convertView
				.findViewById(R.id.tv_evaluation_item_goods_price);
		holder.rb_evaluation = (RatingBar) convertView
				.findViewById(R.id.rb_evaluation);
		holder.iv_item_activity_type = (ImageView) convertView.findViewById(R.id.iv_item_activity_type);
		holder.edt_evaluation_content = (EditText) convertView
				.findViewById(R.id.edt_evaluation_content);
		holder.nsgv_evaluate_pic = (NoScrollGridView) convertView
				.findViewById(R.id.nsgv_evaluate_pic);
		holder.tv_evaluation_item_goods_num = (TextView) convertView
				.findViewById(R.id.tv_evaluation_item_goods_num);

		// An empty picture list gets the string "addpic" appended, which changes the entry itself
		// and keeps the picture grid at one cell or more.
		if (evaluateLists.get(position).imgList.size() == 0) {
			evaluateLists.get(position).imgList.add("addpic");
		}
		if (evaluateLists.get(position).isCheck) {
			holder.cb_evaluate_select.setImageResource(R.drawable.img_cb_click);
		} else {
			holder.cb_evaluate_select
					.setImageResource(R.drawable.img_cb_unclick);
		}

		adapter = new PostPicAdapter(context,
				evaluateLists.get(position).imgList,
				new PostPicAdapter.OnDeleteClickLister() {
					@Override
					public void onDeleteClick(int picPosition) {
						// Passes the row position captured when this row was built and the tapped
						// picture's index, then refreshes so the grid shows whatever the callback
						// did to imgList.
						callback.delImg(position, picPosition);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
		holder.nsgv_evaluate_pic.setAdapter(adapter);

		holder.cb_evaluate_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (evaluateLists.get(position).isCheck) {
					holder.cb_evaluate_select
							.setImageResource(R.drawable.img_cb_unclick);
					evaluateLists.get(position).isCheck = false;
				} else {
					holder.cb_evaluate_select
							.setImageResource(R.drawable.img_cb_click);
					evaluateLists.get(position).isCheck = true;
				}
			}
		});

		MyApplication.loader.displayImage(
				evaluateLists.get(position).sGoodsImg, holder.iv_evaluation_item_goods_icon);
		holder.tv_evaluation_item_goods_title.setText(evaluateLists.get(
				position).sGoodsName);
		// iActivityWay 0 hides the badge, 1 shows the discount image and 2 the manjian image; any
		// other value leaves the badge as the freshly inflated layout has it.
		if(evaluateLists.get(
				position).iActivityWay==0){
			holder.iv_item_activity_type.setVisibility(View.INVISIBLE);
		}else if(evaluateLists.get(
				position).iActivityWay==1){
			holder.iv_item_activity_type.setVisibility(View.VISIBLE);
			holder.iv_item_activity_type.setImageResource(R.drawable.img_discount);
		}else if(evaluateLists.get(
				position).iActivityWay==2){
			holder.iv_item_activity_type.setVisibility(View.VISIBLE);
			holder.iv_item_activity_type.setImageResource(R.drawable.img_manjian);
		}
		// Spec values are joined with "/" after the prefix, and the chain stops at the first empty
		// one: value1 "Red" and value2 "L" with an empty value3 give the prefix plus "Red/L",
		// while an empty value1 hides the text whatever the others hold.
		if (Utils.isEmpty(evaluateLists.get(
				position).sStandardValue1)) {
			holder.tv_evaluation_item_goods_type.setVisibility(View.INVISIBLE);
		} else {
			if (Utils.isEmpty(evaluateLists.get(
					position).sStandardValue2)) {
				holder.tv_evaluation_item_goods_type.setText("规格："
						+ evaluateLists.get(
								position).sStandardValue1);
			} else {
				if (Utils.isEmpty(evaluateLists.get(
						position).sStandardValue3)) {
					holder.tv_evaluation_item_goods_type.setText("规格："
							+ evaluateLists.get(
									position).sStandardValue1
							+ "/"
							+ evaluateLists.get(
									position).sStandardValue2);
				} else {
					holder.tv_evaluation_item_goods_type.setText("规格："
							+ evaluateLists.get(
									position).sStandardValue1
							+ "/"
							+ evaluateLists.get(
									position).sStandardValue2
							+ "/"
							+ evaluateLists.get(
									position).sStandardValue3);
				}
			}
		}
		holder.tv_evaluation_item_goods_price.setText("¥"
				+ evaluateLists.get(
						position).dPrice);
		holder.tv_evaluation_item_goods_num.setText("x"
				+ evaluateLists.get(position).sGoodsNum);
		holder.rb_evaluation.setRating(evaluateLists.get(position).iCode);
		holder.edt_evaluation_content.setText(Utils.isEmpty(evaluateLists.get(
				position).strComment) ? ""
				: evaluateLists.get(position).strComment);

		// The listener is attached after setRating, so the initial rating does not fire it; the
		// int cast truncates, so a rating of 3.5 is stored in iCode as 3.
		holder.rb_evaluation
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						evaluateLists.get(position).iCode=(int)rating;
					}
				});

		holder.edt_evaluation_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release of a touch records the row; returning false lets the EditText
				// still handle the touch and take focus.
				if(event.getAction() == MotionEvent.ACTION_UP){  
					index = position;  
		        }  
		          
		        return false; 
			}
		});

		// The watcher is added on focus gain and removed on focus loss; it writes by index, not by
		// this row's position.
		holder.edt_evaluation_content
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						final EditText et = (EditText) v;

						if (myWatcher == null) {
							myWatcher = new MyWatcher();
						}
						if (hasFocus) {
							et.addTextChangedListener(myWatcher);
						} else {
							et.removeTextChangedListener(myWatcher);
						}
					}
				});

		// 更新数据
		holder.edt_evaluation_content.clearFocus();
		// clearFocus followed by this request moves focus to the row recorded in index; the focus
		// listener is already set, so that box picks up MyWatcher before its text is set below.
		if (index != -1) {
			if (index == position) {
				holder.edt_evaluation_content.requestFocus();
			}
		}
		// This second setText replaces the one above; on the refocused row the attached watcher
		// fires and stores the trimmed text back into the entry at index.
		holder.edt_evaluation_content
				.setText(evaluateLists.get(position).strComment);
		holder.edt_evaluation_content.setSelection(holder.edt_evaluation_content
				.getText().length());

		// Picture taps go to addImg with the row and picture position, then the comment box is
		// made focusable again for both focus and touch mode.
		holder.nsgv_evaluate_pic
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int picPosition, long id) {
						callback.addImg(position, picPosition);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						holder.edt_evaluation_content.setFocusable(true);
						holder.edt_evaluation_content.setFocusableInTouchMode(true);
					}
				});
		return convertView;
	}

	/**
	 * Holds this row's views only for one getView call, since it is never stored as the view's
	 * tag.
	 */
	private class ViewHolder {
		private ImageView cb_evaluate_select, iv_item_activity_type, iv_evaluation_item_goods_icon;
		private TextView tv_evaluation_item_goods_title,
				tv_evaluation_item_goods_type, tv_evaluation_item_goods_price,
				tv_evaluation_item_goods_num;
		private EditText edt_evaluation_content;
		private RatingBar rb_evaluation;
		private NoScrollGridView nsgv_evaluate_pic;
	}

	/**
	 * Receives picture actions as row position and picture position pairs; the adapter only
	 * refreshes the picture grid after each call.
	 */
	public interface ConfirmCallback {
		public void addImg(int position, int picPosition);

		public void delImg(int position, int picPosition);
	}

	public class MyWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Writes to the row at index rather than to the row owning the edited view, so it
			// depends on the touch listener having set index first; surrounding whitespace is
			// trimmed before storing.
			evaluateLists.get(index).strComment = s.toString().trim();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	}
}
