/*
 * Shows one shop's goods grouped by category in a scrolling column beside a category list, tracks
 * the quantity picked for each good, and keeps the cart bar's total price and count current. On
 * view creation it reads the shop from ShopActivity's static fields and posts a request for all
 * goods. successCallback fills goodsClassName and goods, and inintViewGoods then inflates one row
 * per good and records it in views. The plus and minus buttons, the quantity field, the
 * specification dialog and the cart dialog all change ShopGoodsEntity.num and then call getData to
 * recompute the totals. getBuyGoods gathers goods with a positive num into the static buyGoods and
 * builds the comma-joined strings that sendType passes to SubmitOrderActivity.
 */
package com.ixsario.zhidian.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.ShopGoodsClassAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.GoodClassEntity;
import com.ixsario.zhidian.entity.GoodsStandard;
import com.ixsario.zhidian.entity.ShopGoodsEntity;
import com.ixsario.zhidian.ui.GoodsDetailActivity;
import com.ixsario.zhidian.ui.LoginActivity;
import com.ixsario.zhidian.ui.SelectSendTypeActivity;
import com.ixsario.zhidian.ui.ShopActivity;
import com.ixsario.zhidian.ui.ShopSearchGoodsActivity;
import com.ixsario.zhidian.ui.SubmitOrderActivity;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.AlertDialogGuiGe;
import com.ixsario.zhidian.widget.AlertDialogSendType;
import com.ixsario.zhidian.widget.AlertDialogShoppingCart;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.MarqueeView;
import com.ixsario.zhidian.widget.ObservableScrollView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment itself is the listener for the specification, shipping-type and cart dialogs, for
 * the scroll view and for HTTP results, so each of those events lands in a method here that
 * changes goods or the totals.
 */
@SuppressLint("InflateParams")
public class FragmentShopGoods extends Fragment implements
		AlertDialogGuiGe.OnClickAlertDialogListener, ObservableScrollView.OnScollChangedListener,
		HttpUtilHelper.HttpUtilHelperCallback,AlertDialogSendType.OnClickSendAlertDialogListener,AlertDialogShoppingCart.OnClickShoppingCartAlertDialogListener{
	private View view;
	private TextView tv_shop_goods_money, tv_shop_goods_num, tv_shop_name;
	/**
	 * Categories in server order. Each entry's goodsNum counts its rows in goods, and
	 * refreshDataClass leaves at most one with isSelect set.
	 */
	private List<GoodClassEntity> goodsClassName = new ArrayList<GoodClassEntity>();
	/**
	 * One past the index of the selected category. onItemClick sets it to position + 1 and
	 * onScrollChanged moves it by one, so the selected category index is iClassItem - 1.
	 */
	private int iClassItem = 0;
	private ListView lv_shop_goods_class;
	private ObservableScrollView sv_fragment_shop_goods;
	private ShopGoodsClassAdapter shopGoodsClassAdapter;
	private LinearLayout ll_shop_goods_top, ll_fragment_shop_goods;
	private Button btn_shop_goods_action;
	/**
	 * All goods flattened across categories in order. The rows of category k therefore start after
	 * the summed goodsNum of categories 0 to k-1, and a row's index is also used as its views' id.
	 */
	private List<ShopGoodsEntity> goods = new ArrayList<ShopGoodsEntity>();
	private ImageView ivshopgoods1, iv_shop_icon, iv_shop_bg;
	private MarqueeView mv_bar1;
	/**
	 * Index of the good whose plus button was last pressed; onClickShareAlertDialog reads it when
	 * the specification dialog returns.
	 */
	private int itme;
	/**
	 * Remaining discounted units, iActivityLimit - iHasBuyNum floored at 0. It is recomputed only
	 * for goods whose iActivityLimit is positive.
	 */
	private int shengyuBuyNum;
	/**
	 * One inflated row per good, in goods order. Scrolling sums these rows' heights.
	 */
	private List<View> views = new ArrayList<View>();
	/**
	 * Scratch values that are overwritten on every refreshDataClass and getHeight call.
	 */
	private int totleView = 0, height = 0;
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field, so the rows and quantities survive when the view
		// is requested again. Detaching it from an old parent first is required, because a View
		// that already has a parent cannot be added to another one.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_shop_goods, null);
			inintView(view);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// buyGoods is static, so clearing it here stops this fragment's selection from outliving
		// the fragment.
		buyGoods.clear();
	}

	private String sBusinessId;
	private void inintView(View view) {
		utilHelper = new HttpUtilHelper(getActivity(), this);
		dialog = new LoadingDialog(getActivity());
		// The shop id and shopEntity are read from ShopActivity's static fields, so they must be
		// set before this view is created.
		sBusinessId=ShopActivity.sBusinessId;
		tv_shop_goods_money = (TextView) view
				.findViewById(R.id.tv_shop_goods_money);
		tv_shop_goods_num = (TextView) view
				.findViewById(R.id.tv_shop_goods_num);
		btn_shop_goods_action = (Button) view
				.findViewById(R.id.btn_shop_goods_action);
		ivshopgoods1 = (ImageView) view.findViewById(R.id.ivshopgoods1);
		ll_shop_goods_top = (LinearLayout) view
				.findViewById(R.id.ll_shop_goods_top);
		mv_bar1 = (MarqueeView) view.findViewById(R.id.mv_bar1);
		tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		iv_shop_icon = (ImageView) view.findViewById(R.id.iv_shop_icon);
		iv_shop_bg = (ImageView) view.findViewById(R.id.iv_shop_bg);

		sv_fragment_shop_goods = (ObservableScrollView) view
				.findViewById(R.id.sv_fragment_shop_goods);
		ll_fragment_shop_goods = (LinearLayout) view
				.findViewById(R.id.ll_fragment_shop_goods);
		lv_shop_goods_class = (ListView) view
				.findViewById(R.id.lv_shop_goods_class);

		// With no shopEntity, the header keeps its layout defaults. The store logo fills both the
		// icon and the background, each with its own fallback image.
		if (ShopActivity.shopEntity != null) {
			mv_bar1.startWithList(ShopActivity.shopEntity.noticeList);
			tv_shop_name.setText(ShopActivity.shopEntity.sStoreName);
			Glide.with(getActivity())
					.load(ShopActivity.shopEntity.sStoreLogo)
					.error(R.drawable.logo)
					.into(iv_shop_icon);
			Glide.with(getActivity())
					.load(ShopActivity.shopEntity.sStoreLogo)
					.placeholder(R.drawable.img_shop_bg)
					.error(R.drawable.img_shop_bg)
					.into(iv_shop_bg);
			
		}
		// Order matters: listeners come first, then the adapter is bound to the still-empty
		// goodsClassName, then the request goes out. successCallback fills that same list and
		// notifies the adapter.
		setOnClickListenere();
		inintViewClassName();
		getShopGoods(sBusinessId,Utils.getUserId(getActivity()));
	}

	private void inintViewClassName() {
		shopGoodsClassAdapter = new ShopGoodsClassAdapter(goodsClassName,
				getActivity());
		lv_shop_goods_class.setAdapter(shopGoodsClassAdapter);
		lv_shop_goods_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position + 1 keeps iClassItem one ahead of the selected index, which is the
				// convention onScrollChanged relies on.
				iClassItem = position + 1;
				refreshDataClass(position, true);
			}
		});

	}

	/**
	 * Posting runs the scroll later on the UI thread's queue rather than within the current call.
	 */
	private void scrollToMove(final int iHeight) {
		sv_fragment_shop_goods.post(new Runnable() {
			public void run() {
				sv_fragment_shop_goods.smoothScrollTo(0, iHeight);
			}
		});
	}

	/**
	 * Nothing happens for a negative index or a category that is already selected, so repeated
	 * scroll events for one category do no work. When isGun is set, the target offset is the
	 * summed height of every row before the category. For example, with categories of 3 and 2
	 * goods, selecting item 1 sums rows 0 to 2, which at 120 px each gives 360.
	 */
	private void refreshDataClass(final int item, boolean isGun) {
		if (item < 0 || goodsClassName.get(item).isSelect) {
			return;
		}

		if (isGun) {
			totleView = 0;
			for (int i = 0; i < item; i++) {
				totleView += goodsClassName.get(i).goodsNum;
			}
			height = 0;
			for (int i = 0; i < totleView; i++) {
				height += views.get(i).getHeight();
			}
			scrollToMove(height);
		}

		// Every other flag is cleared, so only the chosen category stays highlighted.
		for (int i = 0; i < goodsClassName.size(); i++) {
			if (item == i) {
				goodsClassName.get(i).isSelect = true;
			} else {
				goodsClassName.get(i).isSelect = false;
			}
		}
		shopGoodsClassAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds every row from goods, so dialog changes to num or prices show up through a full
	 * redraw. getData runs first, so the totals match the new rows. Each clickable view gets its
	 * row index as its id, and its listener reads goods.get(v.getId()) with it.
	 */
	private void inintViewGoods() {
		getData();
		ll_fragment_shop_goods.removeAllViews();
		views.clear();
		for (int i = 0; i < goods.size(); i++) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_shop_goods, ll_fragment_shop_goods, false);
			RelativeLayout rl_item_shop_goods_class = (RelativeLayout) view
					.findViewById(R.id.rl_item_shop_goods_class);
			RelativeLayout rl_item_shop_goods = (RelativeLayout) view
					.findViewById(R.id.rl_item_shop_goods);
			// The 0-based row index is reused as the view id, and the click handler reads it back
			// to pick the good whose id goes to GoodsDetailActivity.
			rl_item_shop_goods.setId(i);
			rl_item_shop_goods.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(),
							GoodsDetailActivity.class).putExtra("sGoodsId",
							goods.get(v.getId()).sId));
				}
			});

			TextView tv_item_shop_goods_name = (TextView) view
					.findViewById(R.id.tv_item_shop_goods_name);
			tv_item_shop_goods_name.setText(goods.get(i).sGoodsName);
			TextView tv_item_shop_goods_ysnum = (TextView) view
					.findViewById(R.id.tv_item_shop_goods_ysnum);
			tv_item_shop_goods_ysnum.setText("已售"
					+ goods.get(i).iSaleNumber + "件");

			TextView tv_item_shop_goods_price = (TextView) view
					.findViewById(R.id.tv_item_shop_goods_price);
			tv_item_shop_goods_price.setText("￥"
					+ Utils.doubleTwo(goods.get(i).dPrice));

			TextView tv_buy_need_score = (TextView) view.findViewById(R.id.tv_buy_need_score);
			// The score label shows the price times 25. For example, a dPrice of 3.2 gives 80.0
			// before Utils.doubleTwo formats it.
			tv_buy_need_score.setText("积分购买:"+Utils.doubleTwo(goods.get(i).dPrice * 25.0));
			
			ImageView iv_item_shop_goods_icon = (ImageView) view
					.findViewById(R.id.iv_item_shop_goods_icon);
			Glide.with(getActivity())
					.load(goods.get(i).sGoodsADImg)
					.error(R.drawable.img_default_h)
					.into(iv_item_shop_goods_icon);

			final EditText edit_item_goods_count = (EditText) view
					.findViewById(R.id.edit_item_goods_count);
			edit_item_goods_count.setText(goods.get(i).num + "");

			// A good at zero quantity gets a field with no input type, so its first unit must come
			// from the plus button and the specification dialog. That dialog's callback rebuilds
			// the rows, and with num positive the field then accepts digits only.
			if (goods.get(i).num > 0) {
				edit_item_goods_count.setKeyListener(DigitsKeyListener
						.getInstance("1234567890"));
			} else {
				edit_item_goods_count.setInputType(InputType.TYPE_NULL);
			}

			edit_item_goods_count.setId(i);
			// The listener is attached after the initial setText, so that call does not trigger
			// it. Later setText calls from the plus and minus buttons do trigger it, and it
			// reparses the same value and runs getData again.
			edit_item_goods_count.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Empty text counts as zero. Text that is not a valid int, such as digits
					// beyond int range, leaves num unchanged and skips the total recompute.
					if (Utils.isEmpty(s.toString().trim())) {
						goods.get(edit_item_goods_count.getId()).num = 0;
						getData();
					} else {
						try {
							goods.get(edit_item_goods_count.getId()).num = Integer
									.parseInt(s.toString().trim());
						} catch (NumberFormatException e) {
							return;
						}
						getData();
					}
				}
			});

			TextView tvitem_goods_jian = (TextView) view
					.findViewById(R.id.tvitem_goods_jian);
			tvitem_goods_jian.setId(i);
			tvitem_goods_jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Minus never takes num below zero. It updates only the field and the totals,
					// without rebuilding the rows.
					if (goods.get(v.getId()).num > 0) {
						goods.get(v.getId()).num--;
						itme = v.getId();

						edit_item_goods_count.setText(goods.get(v.getId()).num
								+ "");
						getData();
					}
				}
			});
			TextView tv_item_goods_jia = (TextView) view
					.findViewById(R.id.tv_item_goods_jia);
			tv_item_goods_jia.setId(i);
			tv_item_goods_jia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itme = v.getId();
					// Both branches open AlertDialogGuiGe for the first unit, so a specification
					// and its prices are chosen through onClickShareAlertDialog. Later units are
					// incremented directly. Goods with an activity also refresh shengyuBuyNum
					// first.
					if (goods.get(v.getId()).iActivityWay == 0) {
						if (goods.get(v.getId()).num == 0) {
							new AlertDialogGuiGe(getActivity(),
									goods.get(itme), FragmentShopGoods.this)
									.showDialogShare();
						} else {
							goods.get(v.getId()).num++;
							edit_item_goods_count.setText(goods.get(v.getId()).num
									+ "");
							getData();
						}
						return;
					} else {
					  if (goods.get(v.getId()).iActivityLimit>0) {
						  // For example, a limit of 3 with 1 already bought leaves 2. A result of
						  // zero or below is stored as 0, which suppresses the toast below.
						  shengyuBuyNum=goods.get(v.getId()).iActivityLimit-goods.get(v.getId()).iHasBuyNum;
						  if (shengyuBuyNum<=0) {
							 shengyuBuyNum=0; 
						  }
					   }
						if (goods.get(v.getId()).num == 0) {
							new AlertDialogGuiGe(getActivity(),
									goods.get(itme), FragmentShopGoods.this)
									.showDialogShare();
						} else {
							goods.get(v.getId()).num++;
							// The toast fires only when the new count equals the remaining
							// discounted units. Units beyond that are priced at payMoney in
							// getData.
							if (shengyuBuyNum == goods.get(v.getId()).num && shengyuBuyNum>0) {
								Utils.showToast(getActivity(), "每天折扣菜品限购"+goods.get(v.getId()).iActivityLimit+"份，超出"+goods.get(v.getId()).iActivityLimit+"份恢复原价！");
							}
							edit_item_goods_count.setText(goods.get(v.getId()).num+ "");
							getData();
						}
						return;
					}

				}
			});
			
			TextView tv_item_shop_goods_tag = (TextView) view
					.findViewById(R.id.tv_item_shop_goods_tag);

			// Discount goods show dPrice1 in place of dPrice on the price label.
			// Threshold-reduction goods keep dPrice and only get the tag.
			if (goods.get(i).iActivityWay == 1) {//折扣
				tv_item_shop_goods_tag.setVisibility(View.VISIBLE);
				tv_item_shop_goods_tag.setText("折扣");
				tv_item_shop_goods_price.setText("￥"
						+ Utils.doubleTwo(goods.get(i).dPrice1));
			} else if (goods.get(i).iActivityWay == 2) {//满减
				tv_item_shop_goods_tag.setVisibility(View.VISIBLE);
				tv_item_shop_goods_tag.setText("满减");
			}else{
				tv_item_shop_goods_tag.setVisibility(View.GONE);
			}
			// successCallback sets isVisible only on the first good of each category, so the
			// category header appears once, above that row.
			if (goods.get(i).isVisible) {
				rl_item_shop_goods_class.setVisibility(View.VISIBLE);
				TextView tv_item_shop_goods_classname = (TextView) view
						.findViewById(R.id.tv_item_shop_goods_classname);
				tv_item_shop_goods_classname.setText(goods.get(i).goodClassEntity.sName);
			} else {
				rl_item_shop_goods_class.setVisibility(View.GONE);
			}
			ll_fragment_shop_goods.addView(view);
			views.add(view);
		}
	}

	private void setOnClickListenere() {
		ivshopgoods1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds buyGoods before opening the cart, and passes the current static totals
				// as strings. The cart opens only when something is selected.
				getBuyGoods();
				if (buyGoods.size()>0) {
					new AlertDialogShoppingCart(getActivity(), FragmentShopGoods.this,buyGoods,totleMoey+"",totleNum+"",FragmentShopGoods.this).showDialogShare();
				}
			}
		});
		ll_shop_goods_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(getActivity(),
						 ShopSearchGoodsActivity.class);
				 intent.putExtra("sBusinessId", sBusinessId);
			     startActivity(intent);
			}
		});

		btn_shop_goods_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If getBuyGoods found selected goods whose bIsInDoor or bIsSend differ, checkout
				// goes to SelectSendTypeActivity. Otherwise AlertDialogSendType opens, and its
				// choice comes back through sendType.
				getBuyGoods();
				if (buyGoods.size() == 0) {
					Utils.showToast(getActivity(), "请选择您需要购买的商品");
				} else if (isSendType) {
					getActivity().startActivity(new Intent(getActivity(),SelectSendTypeActivity.class));
				} else {
					new AlertDialogSendType(getActivity(), FragmentShopGoods.this,totleMoey+"",totleNum+"").showDialogShare();
				}
			}
		});
		sv_fragment_shop_goods.setOnScollChangedListener(this);
	}

	@Override
	public void onClickShareAlertDialog(int type, GoodsStandard goodsStandard) {
		// Only type 2 changes anything here. It adds one unit of good itme under the chosen
		// standard. For discount goods, dPrice1 becomes discountMoney. For threshold reduction,
		// dPrice1 is the threshold (mianMoney) and dPrice2 the reduction (jianMoney). The rebuild
		// afterwards makes the quantity field editable.
		if (type == 2) {
			goods.get(itme).num++;
			goods.get(itme).goodsStandardId = goodsStandard.sId;
			if (goods.get(itme).iActivityWay == 1) {//折扣
				goods.get(itme).payMoney=goodsStandard.dPrice;
				goods.get(itme).discountMoney=goodsStandard.dPrice1;
			} else if (goods.get(itme).iActivityWay == 2) {//满减
				goods.get(itme).payMoney=goodsStandard.dPrice;
				goods.get(itme).mianMoney=goodsStandard.dPrice1;
				goods.get(itme).jianMoney=goodsStandard.dPrice2;
			}else{
				goods.get(itme).payMoney=goodsStandard.dPrice;
			}
			inintViewGoods();
		}
	}

	/**
	 * These fields are static, so they are shared by every instance and readable from other
	 * classes. They hold whatever the most recent getData or getBuyGoods call left.
	 */
	public static boolean isSendType=false;
	private String bugGoodsGuiGe,buyGoodsNum;
	
	public static double totleMoey;
	public static int totleNum;
	
	
	@Override
	public void onClickCarAlertDialog(int type, GoodsStandard goodsStandard,	int itme) {
		if (type == 2) {
			goods.get(itme).num++;
			goods.get(itme).goodsStandardId = goodsStandard.sId;
			if (goods.get(itme).iActivityWay == 1) {//折扣
				goods.get(itme).payMoney=goodsStandard.dPrice;
				goods.get(itme).discountMoney=goodsStandard.dPrice1;
			} else if (goods.get(itme).iActivityWay == 2) {//满减
				goods.get(itme).payMoney=goodsStandard.dPrice;
				goods.get(itme).mianMoney=goodsStandard.dPrice1;
				goods.get(itme).jianMoney=goodsStandard.dPrice2;
			}else{
				goods.get(itme).payMoney=goodsStandard.dPrice;
			}
		}
		if (type == 1) {
			if (goods.get(itme).num > 0) {
				goods.get(itme).num--;
				goods.get(itme).goodsStandardId = goodsStandard.sId;
				if (goods.get(itme).iActivityWay == 1) {//折扣
					goods.get(itme).payMoney=goodsStandard.dPrice;
					goods.get(itme).discountMoney=goodsStandard.dPrice1;
				} else if (goods.get(itme).iActivityWay == 2) {//满减
					goods.get(itme).payMoney=goodsStandard.dPrice;
					goods.get(itme).mianMoney=goodsStandard.dPrice1;
					goods.get(itme).jianMoney=goodsStandard.dPrice2;
				}else{
					goods.get(itme).payMoney=goodsStandard.dPrice;
				}
			}
		}
		inintViewGoods();
	}
	
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Compares the scroll offset with the top of category iClassItem and moves the selection
		// at most one category per event. For example, with categories of 3 and 2 goods, 100 px
		// rows and iClassItem 1, the boundary is 300; y = 310 makes iClassItem 2 and selects
		// category 1. A fast fling catches up over later events.
		if (goodsClassName.size() == 0) {
			return;
		}
		if (y >= getHeight(iClassItem)) {
			iClassItem++;
			refreshDataClass(iClassItem - 1, false);
		} else if (y < getHeight(iClassItem - 1)) {
			iClassItem--;
			refreshDataClass(iClassItem - 1, false);
		}
	}

	/**
	 * Returns the pixel offset of the first row of category n, the summed height of all rows in
	 * categories 0 to n-1. Before layout, row heights are 0, and so is the result.
	 */
	private int getHeight(int iClassItem) {
		totleView = 0;
		for (int i = 0; i < iClassItem; i++) {
			totleView += goodsClassName.get(i).goodsNum;
		}
		height = 0;
		for (int i = 0; i < totleView; i++) {
			height += views.get(i).getHeight();
		}
		return height;
	}
	public static List<ShopGoodsEntity>  buyGoods=new ArrayList<ShopGoodsEntity>();
	
	/**
	 * Threshold reduction subtracts jianMoney once the subtotal reaches mianMoney: 12 × 2 = 24 ≥
	 * 20 gives 24 − 5 = 19. For a discount, the first limit − bought units use discountMoney and
	 * the rest use payMoney: with limit 3, 1 bought, num 4, discount 8 and price 10, the total is
	 * 8×2 + 10×2 = 36. Once bought reaches the limit, every unit costs payMoney.
	 */
	private void getData() {
		totleMoey = 0.0;
		totleNum = 0;
		for (int i = 0; i < goods.size(); i++) {
			totleNum += goods.get(i).num;
			if (goods.get(i).iActivityWay == 2) {
				if (goods.get(i).payMoney*goods.get(i).num >= goods.get(i).mianMoney) {
					totleMoey += (goods.get(i).payMoney*goods.get(i).num
							- goods.get(i).jianMoney);
				} else {
					totleMoey += (goods.get(i).payMoney*goods.get(i).num);
				}
			} else if (goods.get(i).iActivityWay == 1) {
				if (goods.get(i).iHasBuyNum>goods.get(i).iActivityLimit) {
					totleMoey += (goods.get(i).payMoney*goods.get(i).num);
				}else{
					int iShengXian=goods.get(i).iActivityLimit-goods.get(i).iHasBuyNum;
					if (goods.get(i).num>iShengXian) {
						totleMoey += (goods.get(i).discountMoney*iShengXian+(goods.get(i).num-iShengXian)*(goods.get(i).payMoney));
					}else{
						totleMoey += (goods.get(i).discountMoney*goods.get(i).num);
					}
					
				}
			} else {
				totleMoey += (goods.get(i).payMoney*goods.get(i).num);
			}
		}
		tv_shop_goods_money.setText("合计：￥"+Utils.doubleTwo(totleMoey));
		tv_shop_goods_num.setText("共" + totleNum + "件");

		if (totleNum > 0) {
			ivshopgoods1.setImageResource(R.drawable.img_gxfw_totle_select);
		} else {
			ivshopgoods1.setImageResource(R.drawable.img_gxfw_totle);
			// The loading dialog is also dismissed when the selection is empty.
			dialog.dismiss();
		}
	}
	/**
	 * Collects goods with num above zero in row order and records each one's row in
	 * iGoodsposition. One good yields its num and standard id alone. Several yield comma-joined
	 * strings in the same order: quantities 2 and 1 give "2,1".
	 */
	private void getBuyGoods(){
		buyGoodsNum="";
		bugGoodsGuiGe="";
		isSendType=false;
	    buyGoods.clear();
		for (int i = 0; i < goods.size(); i++) {
			 if (goods.get(i).num>0) {
				  goods.get(i).iGoodsposition=i;
				  buyGoods.add(goods.get(i));
			}
		}
		if (buyGoods.size()==0) {//不需要判断商品属性
			isSendType=false;
		}else{
			if (buyGoods.size()==1) {
				isSendType=false;//配送方式相同
				buyGoodsNum=buyGoods.get(0).num+"";
				bugGoodsGuiGe=buyGoods.get(0).goodsStandardId+"";
				return;
			}
			for (int i = 0; i < buyGoods.size(); i++) {
				if (i!=buyGoods.size()-1) {
					buyGoodsNum+=buyGoods.get(i).num+",";
					bugGoodsGuiGe+=buyGoods.get(i).goodsStandardId+",";
				}else{
					buyGoodsNum+=buyGoods.get(i).num;
					bugGoodsGuiGe+=buyGoods.get(i).goodsStandardId;
				}
				
				if (i<buyGoods.size()) {
					
				}else{
					break;
				}
				// Each good after the first is compared with the first on bIsInDoor and bIsSend.
				// The first mismatch sets isSendType and ends the loop.
				if (i!=0) {
					if (buyGoods.get(0).bIsInDoor!=buyGoods.get(i).bIsInDoor || buyGoods.get(0).bIsSend!=buyGoods.get(i).bIsSend) {
						isSendType=true;//配送方式不同
						break;
					}
				}
			}
			
		}
		
	}

	/*****购物车********************/
	private Intent intent;
	/**
	 * Requires MyApplication.isLogin, and otherwise opens login. The Intent is created once and
	 * reused, so each call overwrites its extras with the strings from the latest getBuyGoods.
	 */
	@Override
	public void sendType(int type) {

		if (MyApplication.isLogin) {
			if (intent==null) {
				intent=new Intent(getActivity(),SubmitOrderActivity.class);
			}
			intent.putExtra("iSendType", type);
			intent.putExtra("flag", "goods");
			intent.putExtra("sGoodsStandardId", bugGoodsGuiGe);
			intent.putExtra("goodsCount", buyGoodsNum);
			startActivity(intent);
		} else {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
	
	}
	@Override
	public void clearCart() {
		buyGoods.clear();
		for (int i = 0; i < goods.size(); i++) {
			if (goods.get(i).num>0) {
				goods.get(i).num=0;
			}
		}
		inintViewGoods();
	}
	/***********获取所有商品信息******************/	
	private void getShopGoods(String sBusinessId,String sMemberId) {
		    try {
				RequestParams params = new RequestParams("UTF-8");
				JSONObject object = new JSONObject();
				object.put("method", "business.get.allgoods");
				object.put("appkey", "YOUR_APP_KEY");
				object.put("timestamp",Utils.getTimestamp());
				object.put("noncestr",Utils.getRandomString(10));
				object.put("sBusinessId", sBusinessId);
				object.put("sMemberId", sMemberId);
				String data=object.toString();
				object.put("signature", Utils.buildSign(data));
				params.setBodyEntity(new StringEntity(Utils.setSign(data),"UTF-8"));
				params.setContentType("applicatin/json");
				dialog.show();
				utilHelper.doCommandHttpJson(params, 0);
			} catch (Exception e) {
				e.printStackTrace();
		     }
	}
	@Override
	public void successCallback(int tag, String result) {
 	try {
 		dialog.dismiss();
 		JSONObject object = new JSONObject(result);
		int code = object.getInt("code");
		if (code == 0) {
			boolean suc = object.getBoolean("success");
			if (suc) {
				JSONArray array=object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
				   GoodClassEntity goodClassEntity=UtilJSONHelper.getSingleBean(array.getJSONObject(i).getString("category"), GoodClassEntity.class);
				   goodClassEntity.goodsNum=array.getJSONObject(i).getJSONArray("goods").length();
					if (i==0) {
						goodClassEntity.isSelect=true;
					}
				   goodsClassName.add(goodClassEntity);
				   JSONArray arrayGoods=array.getJSONObject(i).getJSONArray("goods");
				   for (int j = 0; j < arrayGoods.length(); j++) {
					   ShopGoodsEntity shopGoodsEntity=UtilJSONHelper.getSingleBean(arrayGoods.getString(j), ShopGoodsEntity.class);
					   if (j==0) {
						   shopGoodsEntity.isVisible=true;
					   }
					   JSONArray array2=arrayGoods.getJSONObject(j).getJSONArray("standard");
					   for (int k = 0; k < array2.length(); k++) {
						   shopGoodsEntity.goodsStandards.add(UtilJSONHelper.getSingleBean(array2.getString(k), GoodsStandard.class));
					   }
					   shopGoodsEntity.goodClassEntity=goodClassEntity;
				   	   goods.add(shopGoodsEntity);
				   }
				  
				}
				shopGoodsClassAdapter.notifyDataSetChanged();
				inintViewGoods();
			}else{
				Utils.showToast(getActivity(), object.getString("message"));
			}
		}else{
			Utils.showToast(getActivity(), object.getString("message"));
		}
	} catch (Exception e) {
	}
 }
	@Override
	public void errorCallback(int tag) {
   	 try {
 		dialog.dismiss();
		Utils.showToast(getActivity(), "服务器请求异常，请稍后再试！");
	   } catch (Exception e) {
		}
	}
}
