/*
 * Lists goods for a return request. Each row has a select toggle, a picture, an optional activity
 * badge, spec text, the price, the original count and an editable return quantity. Selection and
 * quantity are written straight into the AppliReturnGoods entries (isCheck and sGoodsNum), and
 * every change is reported through ApplyReturnCallback so the host can recount. The minus and plus
 * buttons keep the quantity between 1 and the count recorded the first time each entry was bound,
 * and typed values are capped at that count.
 */
package com.ixsario.zhidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.AppliReturnGoods;
import com.ixsario.zhidian.utils.Utils;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请退货的适配器
 */
public class ApplyReturnAdapter extends BaseAdapter {

	private Context context;
	private List<AppliReturnGoods> appliReturnGoodsLists;
	/**
	 * Notified after every quantity or selection change; the listeners call it without a null
	 * check.
	 */
	private ApplyReturnCallback callback;
	// 每个商品首次绑定时的数量，作为可退数量上限
	private Map<AppliReturnGoods, Integer> maxGoodsNums = new IdentityHashMap<AppliReturnGoods, Integer>();

	public ApplyReturnAdapter(Context context,
			List<AppliReturnGoods> appliReturnGoodsLists,
			ApplyReturnCallback callback) {
		this.context = context;
		this.appliReturnGoodsLists = appliReturnGoodsLists;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return appliReturnGoodsLists.size();
	}

	@Override
	public Object getItem(int position) {
		return appliReturnGoodsLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The suppression covers setBackground, which the platform added in API level 16.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 每次都重新创建视图，不复用convertView
		final ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_apply_return, null);
		holder.cb_apply_return_select = (ImageView) view
				.findViewById(R.id.cb_apply_return_select);
		holder.iv_return_record_item_goods_icon = (ImageView) view
				.findViewById(R.id.iv_return_record_item_goods_icon);
		holder.iv_return_record_item_goods_icon_type = (ImageView) view
				.findViewById(R.id.iv_return_record_item_goods_icon_type);
		holder.tv_return_record_item_goods_title = (TextView) view
				.findViewById(R.id.tv_return_record_item_goods_title);
		holder.tv_return_record_item_goods_type = (TextView) view
				.findViewById(R.id.tv_return_record_item_goods_type);
		holder.tv_return_record_item_goods_price = (TextView) view
				.findViewById(R.id.tv_return_record_item_goods_price);
		holder.tv_goods_jian = (TextView) view
				.findViewById(R.id.tv_goods_jian);
		holder.edit_goods_count = (TextView) view
				.findViewById(R.id.edit_goods_count);
		holder.tv_goods_jia = (TextView) view
				.findViewById(R.id.tv_goods_jia);
		holder.tv_return_record_item_goods_num = (TextView) view
				.findViewById(R.id.tv_return_record_item_goods_num);

		holder.cb_apply_return_select.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(appliReturnGoodsLists.get(position).isCheck){
					holder.cb_apply_return_select.setImageResource(R.drawable.img_cb_unclick);
					appliReturnGoodsLists.get(position).isCheck = false;
					
				}else{
					holder.cb_apply_return_select.setImageResource(R.drawable.img_cb_click);
					appliReturnGoodsLists.get(position).isCheck = true;
					
				}
			}
		});
		
		// 下载商品缩略图
		AppliReturnGoods arg = appliReturnGoodsLists.get(position);
		// The icon is restored from isCheck because every bind starts from a freshly inflated
		// view.
		holder.cb_apply_return_select.setImageResource(arg.isCheck ? R.drawable.img_cb_click
				: R.drawable.img_cb_unclick);
		MyApplication.loader.displayImage(arg.sGoodsImg, holder.iv_return_record_item_goods_icon);
		// A value of 0 hides the badge, and 1 or 2 picks img_discount or img_manjian; any other
		// value leaves the layout's default badge.
		if (arg.iActivityWay == 0) {
			holder.iv_return_record_item_goods_icon_type.setVisibility(View.GONE);
		} else if (arg.iActivityWay == 1) {
			holder.iv_return_record_item_goods_icon_type.setBackground(context
					.getResources().getDrawable(R.drawable.img_discount));
		} else if (arg.iActivityWay == 2) {
			holder.iv_return_record_item_goods_icon_type.setBackground(context
					.getResources().getDrawable(R.drawable.img_manjian));
		}

		holder.tv_return_record_item_goods_title
				.setText(appliReturnGoodsLists.get(position).sGoodsName);

		// Spec text lists the values up to the first empty one: v1 "Red", v2 "L" and v3 "" give
		// 规格：Red/L. v3 is only read when v2 is set, and an empty v1 hides the line but keeps its
		// space.
		if (Utils.isEmpty(appliReturnGoodsLists.get(position).sStandardValue1)) {
			// 如果sStandardValue1是空
			holder.tv_return_record_item_goods_type.setVisibility(View.INVISIBLE);
		} else {
			if (Utils.isEmpty(appliReturnGoodsLists.get(position).sStandardValue2)) {
				// 如果sStandardValue2为空
				holder.tv_return_record_item_goods_type
						.setText("规格："
								+ appliReturnGoodsLists.get(position).sStandardValue1);
			} else if (Utils.isEmpty(appliReturnGoodsLists.get(position).sStandardValue3)) {
				// 如果sStandardValue3为空
				holder.tv_return_record_item_goods_type
						.setText("规格："
								+ appliReturnGoodsLists.get(position).sStandardValue1
								+ "/"
								+ appliReturnGoodsLists.get(position).sStandardValue2);
			} else {
				holder.tv_return_record_item_goods_type
						.setText("规格："
								+ appliReturnGoodsLists.get(position).sStandardValue1
								+ "/"
								+ appliReturnGoodsLists.get(position).sStandardValue2
								+ "/"
								+ appliReturnGoodsLists.get(position).sStandardValue3);
			}
		}

		holder.tv_return_record_item_goods_price
				.setText("¥"+appliReturnGoodsLists.get(position).dPrice);

		// goodsNum is the count recorded when this item was first bound and is the upper limit for
		// this row; later rebinds keep that limit even though sGoodsNum is overwritten as the user edits.
		if (!maxGoodsNums.containsKey(arg)) {
			// IdentityHashMap keys on the object itself. Two entries that compare equal still get
			// separate limits, and an entry replaced by a new object starts with a fresh limit.
			// Example: the first bind with sGoodsNum 3 stores 3; after the user lowers it to 1, a
			// rebind still shows x3 with 1 in the field.
			maxGoodsNums.put(arg, arg.sGoodsNum);
		}
		final int goodsNum = maxGoodsNums.get(arg);
		holder.tv_return_record_item_goods_num.setText("x" + goodsNum);
		holder.edit_goods_count.setText(arg.sGoodsNum + "");

		holder.tv_goods_jian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field falls back to the stored sGoodsNum. Only counts above 1 go down,
				// so 1 stays 1, and jianNum is called either way. Setting the text also fires the
				// watcher below, which calls editNum as well.
				String countstr = holder.edit_goods_count.getText().toString();
				int count = Utils.isEmpty(countstr) ? appliReturnGoodsLists.get(position).sGoodsNum
						: Integer.parseInt(countstr);
				if (count > 1) {
					count = count - 1;
					holder.edit_goods_count.setText(count + "");
					appliReturnGoodsLists.get(position).sGoodsNum = count;
				}
				callback.jianNum();
			}
		});

		holder.tv_goods_jia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String countstr = holder.edit_goods_count.getText().toString();
				int count = Utils.isEmpty(countstr) ? appliReturnGoodsLists.get(position).sGoodsNum
						: Integer.parseInt(countstr);
				// Stops at the bound limit: with goodsNum 3, a count of 3 stays 3, yet addNum
				// still runs.
				if (count < goodsNum) {
					count = count + 1;
					appliReturnGoodsLists.get(position).sGoodsNum = count;
					holder.edit_goods_count.setText(count + "");
				}
				callback.addNum();

			}
		});

		// Added after the initial setText, so binding a row does not fire editNum.
		holder.edit_goods_count.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				try {
					if (!Utils.isEmpty(editable.toString())) {
						// With a limit of 3, a typed 5 resets the text to 3; that setText
						// re-enters this method, which then stores 3 through the else branch. Text
						// that fails to parse is dropped by the catch, leaving sGoodsNum and the
						// callback untouched.
						int countBuy = Integer.parseInt(editable.toString());
						if (countBuy > goodsNum) {
							holder.edit_goods_count.setText(goodsNum + "");
							appliReturnGoodsLists.get(position).sGoodsNum = goodsNum;
						} else {
							appliReturnGoodsLists.get(position).sGoodsNum = countBuy;
						}
					}
					callback.editNum();
				} catch (Exception e) {

				}
			}
		});

		// Flips isCheck, swaps the icon and reports the row position through selector or
		// cancelSelector.
		holder.cb_apply_return_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (appliReturnGoodsLists.get(position).isCheck) {
					appliReturnGoodsLists.get(position).isCheck = false;
					holder.cb_apply_return_select
							.setImageResource(R.drawable.img_cb_unclick);
					callback.cancelSelector(position);
				} else {
					appliReturnGoodsLists.get(position).isCheck = true;
					holder.cb_apply_return_select
							.setImageResource(R.drawable.img_cb_click);
					callback.selector(position);
				}
			}
		});
		return view;
	}

	/**
	 * The three quantity hooks carry no arguments, so the host reads sGoodsNum and isCheck from
	 * its own list.
	 */
	public interface ApplyReturnCallback {
		void jianNum();

		void addNum();

		void editNum();

		void selector(int position);

		void cancelSelector(int position);
	}

	private class ViewHolder {
		private ImageView cb_apply_return_select, iv_return_record_item_goods_icon,
				iv_return_record_item_goods_icon_type;
		private TextView tv_return_record_item_goods_title,
				tv_return_record_item_goods_type,
				tv_return_record_item_goods_price, tv_return_record_item_goods_num,
				tv_goods_jian, tv_goods_jia, edit_goods_count;

	}
}
