/*
 * Shows one business's goods that match a keyword, lets the user pick quantities and a standard,
 * keeps running totals, and starts checkout. A tap on the search icon sends a signed JSON request;
 * successCallback parses the reply into goods, and inintViewGoods inflates one row per item into
 * ll_search_goods. Row buttons and the count field change each item's num, and every change calls
 * getData to recompute the totals. Submitting gathers items with num above zero into the static
 * buyGoods. It then opens SelectSendTypeActivity when their delivery flags differ; otherwise it
 * shows AlertDialogSendType, whose sendType callback opens SubmitOrderActivity.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.GoodsStandard;
import com.ixsario.zhidian.entity.ShopGoodsEntity;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.AlertDialogGuiGe;
import com.ixsario.zhidian.widget.AlertDialogSendType;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Description: 商家商品搜索
 */
public class ShopSearchGoodsActivity extends Activity implements
		HttpUtilHelper.HttpUtilHelperCallback, AlertDialogGuiGe.OnClickAlertDialogListener,
		AlertDialogSendType.OnClickSendAlertDialogListener {

	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title; // 标题

	@ViewInject(R.id.et_searchd_goods)
	private EditText et_searchd_goods; // 搜索商品

	@ViewInject(R.id.ll_search_goods)
	private LinearLayout ll_search_goods; // 商品列表

	@ViewInject(R.id.tv_search_money)
	private TextView tv_search_money; // 合计价格

	@ViewInject(R.id.tv_search_num)
	private TextView tv_search_num; // 合计数量

	private HttpUtilHelper utilHelper;

	private LoadingDialog dialog; // 加载框

	private List<ShopGoodsEntity> goods = new ArrayList<ShopGoodsEntity>(); // 商品列表

	private String sBusinessId; // 商家id

	private double totleMoey; // 总计金额

	private int totleNum; // 总计数量

	/**
	 * Index into goods of the row whose plus or minus was tapped last; onClickShareAlertDialog
	 * uses it to know which item the chosen standard belongs to.
	 */
	private int itme; // 当前选中商品position

	/**
	 * Set by getBuyGoods only when two selected items differ in bIsInDoor or bIsSend.
	 */
	private boolean isSendType; // 所选商品送货方式是否不一致

	/**
	 * Static, so it lives at class level rather than per screen; getBuyGoods rebuilds it on each
	 * submit and onDestroy empties it.
	 */
	public static List<ShopGoodsEntity> buyGoods = new ArrayList<ShopGoodsEntity>(); // 购买商品列表

	/**
	 * Comma-joined nums of the selected items in goods order, e.g. two items with 2 and 1 give
	 * "2,1"; a single item gives just "2".
	 */
	private String buyGoodsNum; // 购买数量

	/**
	 * Comma-joined goodsStandardId values, in the same order as buyGoodsNum so that positions
	 * match.
	 */
	private String bugGoodsGuiGe; // 购买商品规格

	/**
	 * Created on the first sendType call and reused, so later calls overwrite the extras on the
	 * same Intent.
	 */
	private Intent intent; // 路由

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_goods);
		inintView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared static selection when this screen is destroyed.
		buyGoods.clear();
	}

	/** 初始化界面 */
	private void inintView() {
		ViewUtils.inject(this);
		// ViewUtils.inject must run before any @ViewInject field is used, since it fills them from
		// the layout.
		MyApplication.addActivity(this);
		tv_title_bar_title.setText("搜索");
		sBusinessId = getIntent().getStringExtra("sBusinessId");
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
	}

	/**
	 * 事件
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back: // 返回
			finish();
			break;
		case R.id.iv_search_action: // 搜索
			// The keyword is trimmed; an empty keyword is still sent.
			getShopGoods(sBusinessId, et_searchd_goods.getText().toString()
					.trim());
			break;
		case R.id.btn_search_action: // 提交订单
			
			 // Rebuilds buyGoods, the joined strings and isSendType before they are checked below.
			 getBuyGoods();
			 
			if (buyGoods.size() == 0) {
				Utils.showToast(this, "请选择您需要购买的商品");
				return;
			}
			if(isSendType){
				startActivity(new Intent(this, SelectSendTypeActivity.class).putExtra("type", "ShopSearchGoodsActivity"));
			}else{
			// 弹出送货方式
			new AlertDialogSendType(ShopSearchGoodsActivity.this, this,
					totleMoey + "", totleNum + "").showDialogShare();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选择规格回调
	 */
	@Override
	public void onClickShareAlertDialog(int type, GoodsStandard goodsStandard) {
		// Only type 2 is handled. It takes the first unit: num goes from 0 to 1 and the price
		// comes from the chosen standard. Activity way 1 charges dPrice1; way 2 charges dPrice,
		// with dPrice1 as the threshold and dPrice2 as the reduction; any other way charges
		// dPrice.
		if (type == 2) {
			goods.get(itme).num++;
			goods.get(itme).goodsStandardId = goodsStandard.sId;
			if(goods.get(itme).iActivityWay == 1){
				goods.get(itme).payMoney =  goodsStandard.dPrice1;
			}else if(goods.get(itme).iActivityWay == 2){
				goods.get(itme).payMoney =  goodsStandard.dPrice;
				goods.get(itme).mianMoney =  goodsStandard.dPrice1;
				goods.get(itme).jianMoney =  goodsStandard.dPrice2;
			}else{
				goods.get(itme).payMoney =  goodsStandard.dPrice;
			}
			// Rebuilds every row, so the count field becomes editable now that num is above zero.
			inintViewGoods();
		}
	}

	
	@Override
	public void sendType(int iSendType) {
		if(intent == null){
			intent = new Intent(ShopSearchGoodsActivity.this,
					SubmitOrderActivity.class);
		}
		intent.putExtra("iSendType", iSendType);
		intent.putExtra("flag", "goods").putExtra("sGoodsStandardId", bugGoodsGuiGe)
				.putExtra("goodsCount", buyGoodsNum);
		startActivity(intent);
	}
	

	/** 显示商品 */
	private void inintViewGoods() {
		// Totals are refreshed before the rows are rebuilt.
		getData();
		ll_search_goods.removeAllViews();
		for (int i = 0; i < goods.size(); i++) {
			View view = LayoutInflater.from(ShopSearchGoodsActivity.this)
					.inflate(R.layout.item_shop_goods, ll_search_goods, false);

			// 商品类别
			RelativeLayout rl_item_shop_goods_class = (RelativeLayout) view
					.findViewById(R.id.rl_item_shop_goods_class);

			RelativeLayout rl_item_shop_goods = (RelativeLayout) view
					.findViewById(R.id.rl_item_shop_goods);
			// Each clickable view's id is overwritten with its row index i, and the listeners read
			// v.getId() back as the index into goods.
			rl_item_shop_goods.setId(i);
			rl_item_shop_goods.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(ShopSearchGoodsActivity.this,
							GoodsDetailActivity.class).putExtra("sGoodsId",
							goods.get(v.getId()).sId));
				}
			});

			// 商品名称
			TextView tv_item_shop_goods_name = (TextView) view
					.findViewById(R.id.tv_item_shop_goods_name);
			tv_item_shop_goods_name.setText(goods.get(i).sGoodsName);

			// 已售多少件
			TextView tv_item_shop_goods_ysnum = (TextView) view
					.findViewById(R.id.tv_item_shop_goods_ysnum);
			tv_item_shop_goods_ysnum.setText("已售" + goods.get(i).iSaleNumber
					+ "件");

			// 商品价格
			TextView tv_item_shop_goods_price = (TextView) view
					.findViewById(R.id.tv_item_shop_goods_price);
			tv_item_shop_goods_price.setText("￥"
					+ Utils.doubleTwo(goods.get(i).dPrice));

			// ADimg
			ImageView iv_item_shop_goods_icon = (ImageView) view
					.findViewById(R.id.iv_item_shop_goods_icon);
			Glide.with(this).load(goods.get(i).sGoodsADImg)
					.error(R.drawable.img_default_h)
					.into(iv_item_shop_goods_icon);

			// 所选数量
			final EditText edit_item_goods_count = (EditText) view
					.findViewById(R.id.edit_item_goods_count);
			edit_item_goods_count.setText(goods.get(i).num + "");
			// Typing is enabled only after a first unit exists. At zero, TYPE_NULL blocks keyboard
			// entry, so the first unit must come through the plus button and its standard dialog.
			if (goods.get(i).num > 0) {
				edit_item_goods_count.setKeyListener(DigitsKeyListener
						.getInstance("1234567890"));
			} else {
				edit_item_goods_count.setInputType(InputType.TYPE_NULL);
			}

			edit_item_goods_count.setId(i);
			edit_item_goods_count.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					// A cleared field counts as zero units.
					if (Utils.isEmpty(s.toString().trim())) {
						goods.get(edit_item_goods_count.getId()).num = 0;
						getData();
					} else {
						try {
							// Parsed once only as a check; text that is not an int, such as a
							// value too large for int, leaves num unchanged.
							Integer.parseInt(s.toString().trim());
						} catch (NumberFormatException e) {
							return;
						}
						if (goods.get(edit_item_goods_count.getId()).iActivityWay == 0) {
							goods.get(edit_item_goods_count.getId()).num = Integer
									.parseInt(s.toString().trim());
							getData();
						} else {
							// Items in an activity are capped at iActivityLimit. With a limit of
							// 5, typing 8 stores 5 and rewrites the field. That setText runs this
							// listener again with "5", which passes the check and stores 5 once
							// more.
							if (Integer.parseInt(s.toString().trim()) > goods
									.get(edit_item_goods_count.getId()).iActivityLimit) {
								goods.get(edit_item_goods_count.getId()).num = goods
										.get(edit_item_goods_count.getId()).iActivityLimit;
								edit_item_goods_count.setText(goods
										.get(edit_item_goods_count.getId()).num
										+ "");
							} else {
								goods.get(edit_item_goods_count.getId()).num = Integer
										.parseInt(s.toString().trim());
							}
							getData();
						}
					}

				}
			});

			// 数量减
			TextView tvitem_goods_jian = (TextView) view
					.findViewById(R.id.tvitem_goods_jian);
			tvitem_goods_jian.setId(i);
			tvitem_goods_jian.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Stops at zero. The setText below also triggers the TextWatcher, which stores
					// the same num and recomputes.
					if (goods.get(v.getId()).num > 0) {
						goods.get(v.getId()).num = goods.get(v.getId()).num - 1;
						itme = v.getId();
						edit_item_goods_count.setText(goods.get(v.getId()).num
								+ "");
						getData();
					}
				}
			});

			// 数量加
			TextView tv_item_goods_jia = (TextView) view
					.findViewById(R.id.tv_item_goods_jia);
			tv_item_goods_jia.setId(i);
			tv_item_goods_jia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					itme = v.getId();
					// With no activity there is no cap. Any other way is capped by iActivityLimit.
					if (goods.get(v.getId()).iActivityWay == 0) // 0表示没有活动，1表示折扣，2表示满减
					{
						// The first unit opens the standard dialog instead of incrementing; the
						// increment happens in onClickShareAlertDialog.
						if (goods.get(v.getId()).num == 0) {
							new AlertDialogGuiGe(ShopSearchGoodsActivity.this,
									goods.get(itme),
									ShopSearchGoodsActivity.this)
									.showDialogShare();
						} else {
							goods.get(v.getId()).num = goods.get(v.getId()).num + 1;
							edit_item_goods_count.setText(goods.get(v.getId()).num
									+ "");
							getData();
						}
					} else {
						if (goods.get(v.getId()).num < goods.get(v.getId()).iActivityLimit) { // 活动数量限制
							if (goods.get(v.getId()).num == 0) {
								new AlertDialogGuiGe(ShopSearchGoodsActivity.this,
										goods.get(itme),
										ShopSearchGoodsActivity.this)
										.showDialogShare();
							} else {
								goods.get(v.getId()).num = goods.get(v.getId()).num + 1;
								edit_item_goods_count.setText(goods.get(v
										.getId()).num
										+ "");
								getData();
							}

						} else {
							// Shown once num has reached iActivityLimit.
							Utils.showToast(ShopSearchGoodsActivity.this,
									"亲，商品库存不足了哦！");
						}
					}
				}
			});

			// 活动标签
			TextView tv_item_shop_goods_tag = (TextView) view
					.findViewById(R.id.tv_item_shop_goods_tag);
			if (goods.get(i).iActivityWay == 1) {
				tv_item_shop_goods_tag.setVisibility(View.VISIBLE);
				tv_item_shop_goods_tag.setText("折扣");
				// For discount items the shown price is replaced by dPrice1, matching what
				// onClickShareAlertDialog charges.
				tv_item_shop_goods_price.setText("￥"
						+ Utils.doubleTwo(goods.get(i).dPrice1)); // 折扣后的价格
			} else if (goods.get(i).iActivityWay == 2) {
				tv_item_shop_goods_tag.setVisibility(View.VISIBLE);
				tv_item_shop_goods_tag.setText("满减");
			} else {
				tv_item_shop_goods_tag.setVisibility(View.GONE);
			}

			// Category headers in the shared row layout are always hidden in search results.
			rl_item_shop_goods_class.setVisibility(View.GONE);
			ll_search_goods.addView(view);
		}
	}

	/** 得到购买商品 **/
	private void getBuyGoods() {
		isSendType = false;
		buyGoods.clear();
		this.buyGoodsNum = "";
		this.bugGoodsGuiGe = "";
		for (int i = 0; i < goods.size(); i++) {
			// Only items with at least one unit are bought.
			if (goods.get(i).num > 0) {
				buyGoods.add(goods.get(i));
			}
		}
		if(buyGoods.size() == 0){
			isSendType = false;
		}else if(buyGoods.size() == 1){
			isSendType = false;
			this.buyGoodsNum = buyGoods.get(0).num+"";
			this.bugGoodsGuiGe = buyGoods.get(0).goodsStandardId+"";
		}else {
			// Builds the comma lists, with no comma after the last entry. From the second item on,
			// each item's delivery flags are compared with the first item's. On a mismatch it
			// returns at once, so the joined strings stop at that item; that path goes to
			// SelectSendTypeActivity, which does not use them.
			for (int i = 0; i < buyGoods.size(); i++) {
				if (i == buyGoods.size() - 1) {
					this.buyGoodsNum = this.buyGoodsNum + buyGoods.get(i).num;
					this.bugGoodsGuiGe = this.bugGoodsGuiGe
							+ buyGoods.get(i).goodsStandardId;
				} else {
					this.buyGoodsNum = this.buyGoodsNum + buyGoods.get(i).num
							+ ",";
					this.bugGoodsGuiGe = this.bugGoodsGuiGe
							+ buyGoods.get(i).goodsStandardId + ",";
				}
				if(i < buyGoods.size() && i!=0){
					if(buyGoods.get(0).bIsInDoor != buyGoods.get(i).bIsInDoor || buyGoods.get(0).bIsSend != buyGoods.get(i).bIsSend){
						isSendType = true;
						return;
					}
				}
			}
		}
	}
	
	
	/** 计算总数，价格 */
	private void getData() {
		// Recomputed from scratch over all items, not adjusted step by step.
		totleMoey = 0;
		totleNum = 0;
		for (int i = 0; i < goods.size(); i++) {

			totleNum = goods.get(i).num + totleNum;
			if (goods.get(i).iActivityWay == 2) {
				// The reduction applies per item once that item's subtotal reaches mianMoney. With
				// payMoney 20, mianMoney 50 and jianMoney 10, three units give 60 - 10 = 50, while
				// two units give 40, since 40 is below 50.
				if (goods.get(i).payMoney * goods.get(i).num >= goods.get(i).mianMoney) {
					totleMoey = totleMoey + goods.get(i).payMoney
							* goods.get(i).num - goods.get(i).jianMoney;// 满减
				} else {
					totleMoey = totleMoey + goods.get(i).payMoney
							* goods.get(i).num;
				}
			} else {
				// Discount and plain items just multiply payMoney by num; payMoney stays 0 until a
				// standard has been chosen.
				totleMoey = totleMoey + goods.get(i).payMoney * goods.get(i).num;
			}
		}
		tv_search_money.setText("合计：￥" + Utils.doubleTwo(totleMoey));
		tv_search_num.setText("共" + totleNum + "件");
	}

	/** 获取商家商品 */
	private void getShopGoods(String sBusinessId, String search) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject json = new JSONObject();
			// The request is a JSON object carrying method, appkey, timestamp, a 10-character
			// nonce and the query fields.
			json.put("method", "business.get.searchgoods");
			json.put("appkey", "YOUR_APP_KEY");
			json.put("timestamp", Utils.getTimestamp());
			json.put("noncestr", Utils.getRandomString(10));
			json.put("sBusinessId", sBusinessId);
			json.put("keyword", search);
			// The signature is built from the JSON text taken before the signature key is added;
			// the body sent is Utils.setSign applied to that same earlier text.
			String s = json.toString();
			json.put("signature", Utils.buildSign(s)); // buildSign转换签名

			StringEntity postEntity = new StringEntity(Utils.setSign(s),
					"UTF-8");
			params.setBodyEntity(postEntity);
			params.setContentType("applicatin/json");
			// The loading dialog is dismissed in successCallback or errorCallback.
			dialog.show();
			// Request type 0 is passed back as requestType to the callbacks, which ignore it.
			utilHelper.doCommandHttpJson(params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * HttpUtilHelperCallback回调，用于取得返回值解析和处理
	 */
	@Override
	public void successCallback(int requestType, String result) {
		try {
			// Dismissed first so that a parse failure below still clears it.
			dialog.dismiss();

			JSONObject retValue = new JSONObject(result);
			int codeValue = retValue.getInt("code");
			boolean success = retValue.getBoolean("success");
			// Both code 0 and success true are required; anything else shows the server's message.
			if (codeValue == 0 && success) {
				JSONArray data = retValue.getJSONArray("data");
				// A new search replaces the previous results, including any quantities already
				// chosen.
				goods.clear();
				for (int i = 0; i < data.length(); i++) {
					ShopGoodsEntity shopGoodsEntity = UtilJSONHelper
							.getSingleBean(data.getString(i),
									ShopGoodsEntity.class);
					if (i == 0) {
						// Only the first result is flagged isVisible.
						shopGoodsEntity.isVisible = true;
					}
					// Each item's standard array is parsed separately and appended to that item's
					// goodsStandards, which the standard dialog receives.
					JSONArray data2 = data.getJSONObject(i).getJSONArray(
							"standard");
					for (int j = 0; j < data2.length(); j++) {
						GoodsStandard goodsStandard = UtilJSONHelper
								.getSingleBean(data2.getString(j),
										GoodsStandard.class);
						shopGoodsEntity.goodsStandards.add(goodsStandard);
					}
					goods.add(shopGoodsEntity);
				}
				inintViewGoods();
			} else {
				Utils.showToast(this, retValue.getString("message"));
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * HttpUtilHelperCallback回调，请求失败处理
	 */
	@Override
	public void errorCallback(int requestType) {
		try {
			dialog.dismiss();
			// Any failed request shows the same generic toast.
			Utils.showToast(this, "服务器请求异常，请稍后再试！");
		} catch (Exception ex) {
		}
	}
}
