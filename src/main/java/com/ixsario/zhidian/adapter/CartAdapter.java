/*
 * Binds cart entries to list rows that show a name, a spec text, a count and a price, and lets
 * each row change its quantity through two buttons. getView resolves the entry's GoodsStandard
 * through getGuiGe and prices the row with the activity-limit rule. It passes button clicks, with
 * an action code, to the shopping-cart dialog listener. After each click the row re-reads num from
 * the shared list and rewrites the totals in AlertDialogShoppingCart's static views from
 * FragmentShopGoods's static totleNum and totleMoey.
 */
package com.ixsario.zhidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.entity.GoodsStandard;
import com.ixsario.zhidian.entity.ShopGoodsEntity;
import com.ixsario.zhidian.fragment.FragmentShopGoods;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.AlertDialogShoppingCart;

import java.util.List;

@SuppressLint("ViewHolder")
public class CartAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied, so a row removed in the tv_goods_jian listener is also
	 * removed from the caller's list.
	 */
	private List<ShopGoodsEntity> shoppingList;
	private ListView prlv_djps;
	/**
	 * Receives every button click with an action code; each row re-reads num and the totals right
	 * after this call returns, so whatever the listener changed is what gets shown.
	 */
	private AlertDialogShoppingCart.OnClickShoppingCartAlertDialogListener onClickAlertDialogListener;
	private InputGoodsCallback inputCallback;
	private TextView tv_delete;
	/**
	 * Set as a side effect of getGuiGe to the standard matched for the row most recently bound, or
	 * null; getView copies it at once because the next bind overwrites it.
	 */
	private GoodsStandard goodsStandard;
	private String strTagOne = "";
	private String strTagTwo = "";
	private String strTagThtree = "";
	private int clickPosition;
	private int goodsCount;
	/**
	 * Reports clickPosition and goodsCount through inputCallback, skipping the call when
	 * goodsCount is zero or negative.
	 */
	private Runnable delayRun = new Runnable() {

		@Override
		public void run() {
			if (goodsCount > 0)
				inputCallback.InputGoods(clickPosition, goodsCount);
		}
	};

	public interface InputGoodsCallback {
		/**
		 * 输入商品数量的接口
		 */
		public void InputGoods(int position, int count);
	}

	public interface ChangeGoodsCallback {
		/**
		 * 修改商品数量的接口
		 */
		public void addGoods(int position, int count);

		public void reduceGoods(int position, int count);
	}

	public interface SelectGoodsCallback {
		/**
		 * 商品是否被选中
		 */
		public void isChecked(int position, boolean isChecked);
	}

	public interface onClickAlertDialogListener {
		public void onClickCarAlertDialog(int action, GoodsStandard goodsStandard);
	}

	public CartAdapter(Context context, List<ShopGoodsEntity> shoppingList
			, InputGoodsCallback inputCallback
			, AlertDialogShoppingCart.OnClickShoppingCartAlertDialogListener onClickAlertDialogListener) {
		this.context = context;
		this.shoppingList = shoppingList;
		this.onClickAlertDialogListener = onClickAlertDialogListener;
		this.inputCallback = inputCallback;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cart, null);
			holder.tv_shopping_cart_goods_name = (TextView) convertView.findViewById(R.id.tv_shopping_cart_goods_name);
			holder.tv_shopping_cart_goods_scale = (TextView) convertView.findViewById(R.id.tv_shopping_cart_goods_scale);
			holder.tv_shopping_cart_goods_price = (TextView) convertView.findViewById(R.id.tv_shopping_cart_goods_price);
			holder.tv_goods_jian = (TextView) convertView.findViewById(R.id.tv_goods_jian);
			holder.tv_goods_jia = (TextView) convertView.findViewById(R.id.tv_goods_jia);
			holder.edit_goods_count = (EditText) convertView.findViewById(R.id.edit_goods_count);
			holder.rl_goods_cart = (RelativeLayout) convertView.findViewById(R.id.rl_goods_cart);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_shopping_cart_goods_name.setText(shoppingList.get(position).sGoodsName);
		// getGuiGe also sets the goodsStandard field; this row's value is kept and the click
		// listeners pass it to the dialog listener.
		String scale = getGuiGe(shoppingList.get(position));
		final GoodsStandard rowStandard = goodsStandard;
		holder.tv_shopping_cart_goods_scale.setText("规格：" + scale);
		// With iActivityWay 1, up to limit = iActivityLimit - iHasBuyNum units cost discountMoney
		// and the rest cost payMoney; once iHasBuyNum exceeds iActivityLimit, every unit costs
		// payMoney. Example: limit 5, bought 3, num 4, discountMoney 8, payMoney 10 gives limit 2
		// and 2*8 + 2*10 = 36. When iHasBuyNum equals iActivityLimit, limit is 0 and the whole
		// quantity is charged at payMoney.
		if (shoppingList.get(position).iActivityWay == 1) {
			if (shoppingList.get(position).iHasBuyNum > shoppingList.get(position).iActivityLimit) {
				holder.tv_shopping_cart_goods_price.setText("¥" +
						Utils.doubleTwo(shoppingList.get(position).payMoney * shoppingList.get(position).num));
			} else {
				int limit = shoppingList.get(position).iActivityLimit - shoppingList.get(position).iHasBuyNum;
				if (shoppingList.get(position).num > limit) {
					holder.tv_shopping_cart_goods_price.setText("¥" +
							Utils.doubleTwo(shoppingList.get(position).discountMoney * limit +
									shoppingList.get(position).payMoney * (shoppingList.get(position).num - limit)));
				} else {
					holder.tv_shopping_cart_goods_price.setText("¥" +
							Utils.doubleTwo(shoppingList.get(position).discountMoney * shoppingList.get(position).num));
				}
			}
		} else {
			holder.tv_shopping_cart_goods_price.setText("¥" +
					Utils.doubleTwo(shoppingList.get(position).payMoney * shoppingList.get(position).num));
		}
		holder.edit_goods_count.setText(shoppingList.get(position).num + "");
		final ViewHolder finalHolder = holder;
		holder.tv_goods_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends action 2 with the standard captured at bind time and the entry's
				// iGoodsposition, then recomputes the count and price from the list with the same
				// rule as getView.
				onClickAlertDialogListener.onClickCarAlertDialog(2, rowStandard, shoppingList.get(position).iGoodsposition);
				finalHolder.edit_goods_count.setText(shoppingList.get(position).num + "");
				if (shoppingList.get(position).iActivityWay == 1) {
					if (shoppingList.get(position).iHasBuyNum > shoppingList.get(position).iActivityLimit) {
						finalHolder.tv_shopping_cart_goods_price.setText("¥" +
								Utils.doubleTwo(shoppingList.get(position).payMoney * shoppingList.get(position).num));
					} else {
						int limit = shoppingList.get(position).iActivityLimit - shoppingList.get(position).iHasBuyNum;
						if (shoppingList.get(position).num > limit) {
							finalHolder.tv_shopping_cart_goods_price.setText("¥" +
									Utils.doubleTwo(shoppingList.get(position).discountMoney * limit +
											shoppingList.get(position).payMoney * (shoppingList.get(position).num - limit)));
						} else {
							finalHolder.tv_shopping_cart_goods_price.setText("¥" +
									Utils.doubleTwo(shoppingList.get(position).discountMoney * shoppingList.get(position).num) );
						}
					}
				} else {
					finalHolder.tv_shopping_cart_goods_price.setText("¥" +
							Utils.doubleTwo(shoppingList.get(position).payMoney * shoppingList.get(position).num));
				}

				// Totals come from FragmentShopGoods's static fields, not from this adapter's
				// list.
				AlertDialogShoppingCart.tv_send_type_num.setText("共" + FragmentShopGoods.totleNum + "件");
				AlertDialogShoppingCart.tv_send_type_money.setText(Html.fromHtml("合计：￥<font color='#FFd543'>" + Utils.doubleTwo(FragmentShopGoods.totleMoey) + "</font>"));
			}
		});

		holder.tv_goods_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends action 1 the same way; after the price refresh this handler may also close
				// the dialog and drop the row.
				onClickAlertDialogListener.onClickCarAlertDialog(1, rowStandard, shoppingList.get(position).iGoodsposition);
				finalHolder.edit_goods_count.setText(shoppingList.get(position).num + "");
				if (shoppingList.get(position).iActivityWay == 1) {
					if (shoppingList.get(position).iHasBuyNum > shoppingList.get(position).iActivityLimit) {
						finalHolder.tv_shopping_cart_goods_price.setText("¥" +
								Utils.doubleTwo(shoppingList.get(position).payMoney * shoppingList.get(position).num));
					} else {
						int limit = shoppingList.get(position).iActivityLimit - shoppingList.get(position).iHasBuyNum;
						if (shoppingList.get(position).num > limit) {
							finalHolder.tv_shopping_cart_goods_price.setText("¥" +
									Utils.doubleTwo(shoppingList.get(position).discountMoney * limit +
											shoppingList.get(position).payMoney * (shoppingList.get(position).num - limit)));
						} else {
							finalHolder.tv_shopping_cart_goods_price.setText("¥" +
									Utils.doubleTwo(shoppingList.get(position).discountMoney * shoppingList.get(position).num) );
						}
					}
				} else {
					finalHolder.tv_shopping_cart_goods_price.setText("¥" +
							Utils.doubleTwo(shoppingList.get(position).payMoney * shoppingList.get(position).num));
				}

				// Dismisses the dialog once the global total is zero or below; the code after this
				// still runs and writes the totals into the static text views.
				if(FragmentShopGoods.totleNum <=0){
					AlertDialogShoppingCart.dialog.dismiss();
				}

				// position is the index captured when this row was bound; the entry there is
				// removed and djpsAdapter is told to refresh.
				if(shoppingList.get(position).num <= 0){
					shoppingList.remove(position);
					AlertDialogShoppingCart.djpsAdapter.notifyDataSetChanged();
				}

				AlertDialogShoppingCart.tv_send_type_num.setText("共" + FragmentShopGoods.totleNum + "件");
				AlertDialogShoppingCart.tv_send_type_money.setText(Html.fromHtml("合计：￥<font color='#FFd543'>" + Utils.doubleTwo(FragmentShopGoods.totleMoey) + "</font>"));
			}
		});

		return convertView;
	}

	/**
	 * Takes the first entry of goodsStandards whose sId equals goodsStandardId and stores it in
	 * goodsStandard; if none matches, the field is null and the result is empty. Otherwise the
	 * non-empty sStandardValue1..3 are joined with '/'. Values 2 and 3 always get a '/' prefix, so
	 * 'Red', empty, 'L' gives 'Red/L' and empty, 'M', empty gives '/M'. The strTag fields receive
	 * the same values, or empty strings.
	 */
	private String getGuiGe(ShopGoodsEntity shopGoodsEntity) {
		goodsStandard = null;
		String strGuiGeString = "";
		for (int i = 0; i < shopGoodsEntity.goodsStandards.size(); i++) {
			if (shopGoodsEntity.goodsStandardId.equals(shopGoodsEntity.goodsStandards.get(i).sId)) {
				goodsStandard = shopGoodsEntity.goodsStandards.get(i);
				break;
			}
		}
		if (goodsStandard == null) {
			strGuiGeString = "";
			return strGuiGeString;
		}
		strTagOne = "";
		if (!Utils.isEmpty(goodsStandard.sStandardValue1)) {
			strGuiGeString = goodsStandard.sStandardValue1;
			strTagOne = goodsStandard.sStandardValue1;
		}

		strTagTwo = "";
		if (!Utils.isEmpty(goodsStandard.sStandardValue2)) {
			strGuiGeString = strGuiGeString + "/" + goodsStandard.sStandardValue2;
			strTagTwo = goodsStandard.sStandardValue2;
		}

		strTagThtree = "";
		if (!Utils.isEmpty(goodsStandard.sStandardValue3)) {
			strGuiGeString = strGuiGeString + "/" + goodsStandard.sStandardValue3;
			strTagThtree = goodsStandard.sStandardValue3;
		}

		return strGuiGeString;
	}

	/**
	 * Child views are looked up once per inflated row and stored as its tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		TextView tv_shopping_cart_goods_name, tv_shopping_cart_goods_scale, tv_shopping_cart_goods_price; // 商品名,规格,价格
		TextView tv_goods_jian, tv_goods_jia;
		EditText edit_goods_count;
		RelativeLayout rl_goods_cart;
	}

}
