/*
 * Renders shopping cart rows: goods image, activity badge, name, spec text, line price, selection
 * checkbox, editable quantity and plus/minus buttons. The adapter never changes the cart list.
 * Selection, plus/minus taps, typed quantities and detail taps all go out through four callback
 * interfaces supplied to the constructor. Typed quantities are debounced: each edit cancels and
 * re-posts delayRun on a Handler, so InputGoods fires only 800 ms after the last change. The price
 * text, however, is recomputed at once from the typed count. The fields clickPosition, goodsCount
 * and limit are shared by every row, so the most recent edit or bind overwrites them.
 */
package com.ixsario.zhidian.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.ShoppingCart;
import com.ixsario.zhidian.utils.Utils;

import java.util.List;

public class ShoppingCartAdapter extends BaseAdapter {
	private Context context;
	private List<ShoppingCart> shoppingList;
	private SelectGoodsCallback selectCallback;
	private ChangeGoodsCallback changecCallback;
	private InputGoodsCallback inputCallback;
	private GoodsDetailCallback goodsDetailCallback;
	/**
	 * Created with no Looper argument, so it posts delayRun to the thread that built the adapter.
	 */
	private Handler handler = new Handler();
	/**
	 * Row index of the most recent quantity edit; delayRun reads it when it fires, so only the
	 * last edited row in an 800 ms window is reported.
	 */
	private int clickPosition;
	/**
	 * Last quantity parsed from the edit box; delayRun reports it only when it is above 0.
	 */
	private int goodsCount;
	/**
	 * Scratch value for the number of discounted units, rewritten by every getView call and every
	 * quantity edit.
	 */
	private int limit;
	/**
	 * Debounced report of a typed quantity; a count of 0 or less is dropped without calling
	 * InputGoods.
	 */
	private Runnable delayRun = new Runnable() {

		@Override
		public void run() {
			if (goodsCount > 0) {
				inputCallback.InputGoods(clickPosition, goodsCount);
			}
		}
	};

	public ShoppingCartAdapter(Context context, List<ShoppingCart> shoppingList, SelectGoodsCallback selectCallback,
			ChangeGoodsCallback changecCallback, InputGoodsCallback inputCallback,
			GoodsDetailCallback goodsDetailCallback) {
		this.context = context;
		this.shoppingList = shoppingList;
		this.selectCallback = selectCallback;
		this.changecCallback = changecCallback;
		this.inputCallback = inputCallback;
		this.goodsDetailCallback = goodsDetailCallback;
	}

	@Override
	public int getCount() {
		return shoppingList.size();
	}

	@Override
	public Object getItem(int position) {
		return shoppingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused: each call inflates a fresh row, so the TextWatcher and
		// listeners added below attach to a new view instead of stacking on a recycled one.
		final ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.item_shopping_cart, null);
		holder.img_goods_icon = (ImageView) view.findViewById(R.id.img_goods_icon);
		holder.img_goods_type = (ImageView) view.findViewById(R.id.img_goods_type);
		holder.tv_shopping_cart_goods_name = (TextView) view.findViewById(R.id.tv_shopping_cart_goods_name);
		holder.tv_shopping_cart_goods_scale = (TextView) view.findViewById(R.id.tv_shopping_cart_goods_scale);
		holder.tv_shopping_cart_goods_price = (TextView) view.findViewById(R.id.tv_shopping_cart_goods_price);
		holder.tv_goods_jian = (TextView) view.findViewById(R.id.tv_goods_jian);
		holder.tv_goods_jia = (TextView) view.findViewById(R.id.tv_goods_jia);
		holder.cb_select_goods = (CheckBox) view.findViewById(R.id.cb_select_goods);
		holder.edit_goods_count = (EditText) view.findViewById(R.id.edit_goods_count);
		holder.ll_goods_detail = (LinearLayout) view.findViewById(R.id.ll_goods_detail);
		view.setTag(holder);
		Glide.with(context).load(shoppingList.get(position).sGoodsADImg).error(R.drawable.share_logo)
				.into(holder.img_goods_icon);
		// Any iActivityWay other than 0, 1 or 2 leaves the badge as the layout defines it.
		if (shoppingList.get(position).iActivityWay == 0) {// 非活动
			holder.img_goods_type.setVisibility(View.GONE);
		} else if (shoppingList.get(position).iActivityWay == 1) {// 折扣
			holder.img_goods_type.setImageResource(R.drawable.img_discount);
		} else if (shoppingList.get(position).iActivityWay == 2) {// 满减
			holder.img_goods_type.setImageResource(R.drawable.img_manjian);
		}
		holder.tv_shopping_cart_goods_name.setText(shoppingList.get(position).sGoodsName);
		// Value2 set with value3 empty gives "v1/v2", both empty gives v1 alone, and all three set
		// gives "v1/v2/v3". Any other mix, such as value3 set while value2 is empty, leaves the
		// spec blank.
		String scale = "";
		// 判断有几个规格值
		if (!Utils.isEmpty(shoppingList.get(position).sStandardValue2)
				&& Utils.isEmpty(shoppingList.get(position).sStandardValue3)) {//2个
			scale = shoppingList.get(position).sStandardValue1 + "/" + shoppingList.get(position).sStandardValue2;
		} else if (Utils.isEmpty(shoppingList.get(position).sStandardValue2)
				&& Utils.isEmpty(shoppingList.get(position).sStandardValue3)) {//一个
			scale = shoppingList.get(position).sStandardValue1;
		} else if (!Utils.isEmpty(shoppingList.get(position).sStandardValue1)
				&& !Utils.isEmpty(shoppingList.get(position).sStandardValue2)
				&& !Utils.isEmpty(shoppingList.get(position).sStandardValue3)) {
			scale = shoppingList.get(position).sStandardValue1 + "/" + shoppingList.get(position).sStandardValue2 + "/"
					+ shoppingList.get(position).sStandardValue3;
		}
		holder.tv_shopping_cart_goods_scale.setText("规格："+scale);
		// On discount rows, up to limit units use dPrice1 and the rest use dPrice. With
		// iActivityLimit 5 and iHasBuyNum 3, limit is 2, so 4 units at dPrice1 8 and dPrice 10
		// cost 8*2 + 10*2 = 36. If iActivityLimit is 0 or less, limit is 0. A
		// negative remainder becomes 0, so every unit is priced at dPrice.
		if (shoppingList.get(position).iActivityWay == 1) {
			if (shoppingList.get(position).iActivityLimit > 0) {
				limit = shoppingList.get(position).iActivityLimit - shoppingList.get(position).iHasBuyNum;
			} else {
				limit = 0;
			}
			if (limit<0) {
				limit=0;
			}
			if (shoppingList.get(position).iBuyNo > limit) {
				holder.tv_shopping_cart_goods_price
						.setText("¥" + Utils.doubleTwo(Double.parseDouble(shoppingList.get(position).dPrice1) * limit
								+ Double.parseDouble(shoppingList.get(position).dPrice)
										* (shoppingList.get(position).iBuyNo - limit)));
			} else {
				holder.tv_shopping_cart_goods_price.setText(
						"¥" + Utils.doubleTwo(Double.parseDouble(shoppingList.get(position).dPrice1) * shoppingList.get(position).iBuyNo));
			}

		} else {
			holder.tv_shopping_cart_goods_price
					.setText("¥" + Utils.doubleTwo(Double.parseDouble(shoppingList.get(position).dPrice)
							* shoppingList.get(position).iBuyNo));
		}

		// The checked state is set before the change listener is attached further down, so filling
		// in the row does not fire selectCallback.
		if (shoppingList.get(position).isChecked) {
			holder.cb_select_goods.setChecked(true);
		} else {
			holder.cb_select_goods.setChecked(false);
		}
		// The count is written before the watcher is added, so the initial value does not trigger
		// a price recompute or an InputGoods report.
		holder.edit_goods_count.setText(shoppingList.get(position).iBuyNo + "");
		holder.edit_goods_count.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Removing the pending run first means typing "1" then "12" within 800 ms reports
				// only InputGoods(position, 12).
				if (delayRun != null) {
					handler.removeCallbacks(delayRun);
				}
				clickPosition = position;
				// Empty text posts nothing and leaves the price as it was. Text that does not
				// parse returns before the post, and because the earlier run was already removed,
				// nothing is reported.
				if (!Utils.isEmpty(s.toString().trim())) {
					try {
						goodsCount = Integer.parseInt(s.toString().trim());
					} catch (NumberFormatException e) {
						return;
					}
					// Posted before the price update, so the price text below changes immediately
					// while the callback waits out the delay.
					handler.postDelayed(delayRun, 800); // 延迟
					// 判断是否是折扣
					if (shoppingList.get(clickPosition).iActivityWay == 1) {// 折扣
						if (shoppingList.get(clickPosition).iActivityLimit > 0) {
							limit = shoppingList.get(clickPosition).iActivityLimit
									- shoppingList.get(clickPosition).iHasBuyNum;
						} else {
							limit = 0;
						}
						if (limit<0) {
							limit=0;
						}
						if (goodsCount > limit) {
							holder.tv_shopping_cart_goods_price.setText("¥" + Utils.doubleTwo(Double
									.parseDouble(shoppingList.get(clickPosition).dPrice1) * limit
									+ Double.parseDouble(shoppingList.get(clickPosition).dPrice) * (goodsCount - limit)));
						} else {
							holder.tv_shopping_cart_goods_price.setText("¥" + Utils.doubleTwo(
									Double.parseDouble(shoppingList.get(clickPosition).dPrice1) * goodsCount));
						}
					} else {
						holder.tv_shopping_cart_goods_price.setText("¥" + Utils
								.doubleTwo(Double.parseDouble(shoppingList.get(clickPosition).dPrice) * goodsCount));
					}
				}
			}

		});

		// Only reports the new state; the adapter does not write isChecked back into the cart
		// entry.
		holder.cb_select_goods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				selectCallback.isChecked(position, isChecked);
			}
		});
		// 点击查看详情
		holder.img_goods_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goodsDetailCallback.goodsDetail(position);
			}
		});
		// Tapping the detail area and tapping the image both report the same position.
		holder.ll_goods_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goodsDetailCallback.goodsDetail(position);
			}
		});
		holder.tv_goods_jia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The plus button passes the currently shown count (0 when empty), and the
				// callback decides the new quantity.
				if (Utils.isEmpty(holder.edit_goods_count.getText().toString())) {
					changecCallback.addGoods(position, 0);
				} else {
					changecCallback.addGoods(position, Integer.parseInt(holder.edit_goods_count.getText().toString()));
				}

			}
		});
		holder.tv_goods_jian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the box is empty the minus button passes 2, so the callback receives
				// reduceGoods(position, 2).
				if (Utils.isEmpty(holder.edit_goods_count.getText().toString())) {
					changecCallback.reduceGoods(position, 2);
				} else {
					changecCallback.reduceGoods(position, Integer.parseInt(holder.edit_goods_count.getText().toString()));
				}
			}
		});

		return view;
	}

	/**
	 * 是否选中回调接口
	 */
	public interface SelectGoodsCallback {
		public void isChecked(int position, boolean b);
	}

	/**
	 * 添加与减少商品数量回调接口
	 */
	public interface ChangeGoodsCallback {
		public void addGoods(int position, int goodsNum);

		public void reduceGoods(int position, int goodsNum);
	}

	/**
	 * Called only from delayRun, after typing has paused for 800 ms and the count is above 0.
	 */
	public interface InputGoodsCallback {
		public void InputGoods(int position, int goodsNum);
	}

	/**
	 * 商品详情回调接口
	 */
	public interface GoodsDetailCallback {
		public void goodsDetail(int position);
	}

	/**
	 * Groups one row's child views. The instance is stored in the row tag, and the click and text
	 * listeners capture it.
	 */
	class ViewHolder {
		ImageView img_goods_icon;
		ImageView img_goods_type;
		LinearLayout ll_goods_detail;
		TextView tv_shopping_cart_goods_name;
		TextView tv_shopping_cart_goods_scale;
		TextView tv_shopping_cart_goods_price;
		TextView tv_goods_jian;
		TextView tv_goods_jia;
		CheckBox cb_select_goods;
		EditText edit_goods_count;
	}
}
