/*
 * Order-confirmation screen. The "flag" extra picks one of two modes: a single goods item
 * identified by its standard id, or a set of cart entries identified by "ids". The "iSendType"
 * extra picks in-store consumption (0) or delivery (1). The screen fetches an order preview,
 * prices the goods locally using activity rules, and shows a payable amount built from goods
 * total, freight, bag fee, lunchbox fee, coupon discount and points deduction. Every request goes
 * through HttpUtilHelper with an int tag, and successCallback switches on that tag, so the flow is
 * a chain: delivery orders get the default address first, then the preview, then the bag settings.
 * Results from other screens arrive through public static fields that onResume reads, and
 * submitting sends order.create and opens a payment screen.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.SubmitOrderAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Address;
import com.ixsario.zhidian.entity.BuyGoods;
import com.ixsario.zhidian.entity.Coupon;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.NoScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写订单
 */
public class SubmitOrderActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

	/**
	 * Sent as "appkey" in every request body, so it is part of the text each signature is built
	 * from.
	 */
	private static final String APP_KEY = "YOUR_APP_KEY";

	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	// 订单配送方式
	@ViewInject(R.id.tv_order_type)
	private TextView tv_order_type;
	// 选择地址
	@ViewInject(R.id.rl_select_address)
	private RelativeLayout rl_select_address;
	// 添加收货地址
	@ViewInject(R.id.tv_add_address)
	private TextView tv_add_address;
	// 联系人和手机号码
	@ViewInject(R.id.tv_person_name_phone)
	private TextView tv_person_name_phone;
	// 详细地址
	@ViewInject(R.id.tv_person_address)
	private TextView tv_person_address;
	/**
	 * Made focusable in touch mode in initView together with the scroll view below.
	 */
	@ViewInject(R.id.ll_address_info)
	private LinearLayout ll_address_info;
	// 订单商品数据
	@ViewInject(R.id.nslv_order_goods)
	private NoScrollListView nslv_order_goods;
	/**
	 * Scroll container for the whole form, also made focusable in initView.
	 */
	@ViewInject(R.id.sv_shop_detail)
	private ScrollView sv_shop_detail;
	// 商品总价格
	@ViewInject(R.id.tv_goods_price)
	private TextView tv_goods_price;
	// 优惠券可用
	@ViewInject(R.id.tv_coupon_select)
	private TextView tv_coupon_select;
	// 优惠券抵扣金额
	@ViewInject(R.id.tv_coupon_price)
	private TextView tv_coupon_price;
	// 订单实际价格
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	// 积分支付
	@ViewInject(R.id.tv_score_pay)
	private TextView tv_score_pay;
	// (当前剩余分,可抵扣钱,25积分=1元,积分抵扣后该订单不再赠送积分)
	@ViewInject(R.id.tv_score_pay_tip)
	private TextView tv_score_pay_tip;
	// 积分
	@ViewInject(R.id.edit_score_count)
	private EditText edit_score_count;
	// 抵扣的积分钱
	@ViewInject(R.id.tv_dikou_money)
	private TextView tv_dikou_money;
	// 预计送达时间
	@ViewInject(R.id.tv_send_time)
	private TextView tv_send_time;
	// 运费
	@ViewInject(R.id.view_freight)
	private View view_freight;
	/**
	 * Freight row; initView hides it for in-store orders.
	 */
	@ViewInject(R.id.rl_freight)
	private RelativeLayout rl_freight;
	/**
	 * Shows dTotalFreight from the latest preview reply.
	 */
	@ViewInject(R.id.tv_freight)
	private TextView tv_freight;
	// 环保袋
	@ViewInject(R.id.view_hbd)
	private View view_hbd;
	/**
	 * Bag row, made visible only for delivery orders.
	 */
	@ViewInject(R.id.rl_hbd)
	private RelativeLayout rl_hbd;
	/**
	 * Label filled with the bag count once the bag settings reply arrives.
	 */
	@ViewInject(R.id.tv_hbd_str)
	private TextView tv_hbd_str;
	/**
	 * Shows bagPrice multiplied by bagNum.
	 */
	@ViewInject(R.id.tv_hbd_price)
	private TextView tv_hbd_price;
	/**
	 * Shows sBagDescribe in parentheses.
	 */
	@ViewInject(R.id.tv_hbd_des)
	private TextView tv_hbd_des;
	// 餐盒费
	@ViewInject(R.id.view_lunchbox)
	private View view_lunchbox;
	/**
	 * Lunchbox row, made visible only for delivery orders.
	 */
	@ViewInject(R.id.rl_lunchbox)
	private RelativeLayout rl_lunchbox;
	/**
	 * Label text is set on every preview reply.
	 */
	@ViewInject(R.id.tv_lunchbox_str)
	private TextView tv_lunchbox_str;
	/**
	 * Shows dTotalLunchBox from the preview reply.
	 */
	@ViewInject(R.id.tv_lunchbox_price)
	private TextView tv_lunchbox_price;
	/**
	 * Nothing in this class writes to this view.
	 */
	@ViewInject(R.id.tv_lunchbox_des)
	private TextView tv_lunchbox_des;
	// 买家留言
	@ViewInject(R.id.edit_mark)
	private EditText edit_mark;
	// 地址分隔线
	@ViewInject(R.id.view_address_line)
	private View view_address_line;
	/**
	 * Second address separator, hidden together with the first one for in-store orders.
	 */
	@ViewInject(R.id.view_address_line_two)
	private View view_address_line_two;

	/**
	 * One dialog is shared by all requests. Each request shows it and either callback dismisses
	 * it, so when two requests overlap, the first reply closes it.
	 */
	private LoadingDialog dialog;
	/**
	 * Built with this activity as the callback, so every reply lands in successCallback or
	 * errorCallback carrying the tag of the request that produced it.
	 */
	private HttpUtilHelper utilHelper;
	// 标记
	private String flag;
	// 商品规格ID
	private String sGoodsStandardId;
	// 购买数量
	private String goodsCount;
	/**
	 * Cart entry ids from the intent. They are sent as "ids" for the preview and as "sCartIds"
	 * when the order is created.
	 */
	private String ids;
	/**
	 * 0 means in-store and 1 means delivery. It defaults to 0 when the extra is absent, and any
	 * other value skips the preview request in initView.
	 */
	private int iSendType;
	// 订单商品数据
	private List<BuyGoods> buyGoodslists = new ArrayList<BuyGoods>();
	/**
	 * Wraps buyGoodslists itself, so the reply handlers refresh the list by clearing and refilling
	 * that list and then calling notifyDataSetChanged.
	 */
	private SubmitOrderAdapter adapter;
	/**
	 * Scratch holder for the item parsed most recently in the reply loops.
	 */
	private BuyGoods buyGoods;
	// 商品价格
	private double totalPrice;
	// 获取默认地址
	private static final int GET_DEFAULT_ADDRESS = 1;
	/**
	 * onResume reloads the address and order preview when this is true and then resets it. Nothing
	 * in this class sets it to true.
	 */
	public static boolean isSelectedAddress;
	// 收货地址
	public static Address address;
	// 立即购买
	private static final int GET_GOODS_DETAIL_BY_STANDARDID = 0;
	// 获取购物车数据
	private static final int GET_GOODS_DETAIL_BY_CARTID = 2;
	// 可用优惠券数量
	private int couponNum;
	// 优惠券列表
	public static List<Coupon> couponLists = new ArrayList<Coupon>();
	// 优惠券抵扣金额
	private double couponPrice;
	// 创建订单
	private static final int CREAT_ORDER = 3;
	/**
	 * Stays empty until an address is known. An empty value changes which fields the preview
	 * requests send.
	 */
	private String sAddressId = "";
	// 优惠券使用
	private String sCouponIds = "";
	// 买家留言
	private String remark = "";
	// 可用积分
	private double CanUseIntegral;
	// 获取用户积分
	private static final int MEMBER_INTEGRAL_GET = 5;
	// 积分支付
	public static boolean isSelectScorePay = false;
	// 抵扣积分钱
	private double dikouPrice;
	/**
	 * Tag for the environmental-bag settings request, which is made only for delivery orders.
	 */
	private static final int BAG_SETTING_GET = 4;
	/**
	 * Bag count from "iBagNum" in the preview reply.
	 */
	private int bagNum;
	/**
	 * Unit bag price from the bag settings reply. It stays 0 until that reply arrives, so bagPrice
	 * * bagNum adds nothing before then.
	 */
	private double bagPrice;
	// 运费
	private double freight;
	// 选择优惠券
	public static boolean isSelectedCoupon;
	// 预计送达时间
	private String sYuJiTime = "";
	// 餐盒费用总价格
	private double lunchboxPrice;
	// 开启楼层优惠券优惠的商品总价格
	private double totalCouponFloorsPrice = 0;

	/**
	 * Registers the activity with MyApplication before building the UI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		MyApplication.addActivity(this);
		initView();
	}

	/**
	 * Reads the intent, configures views and starts the first requests for the chosen mode.
	 */
	private void initView() {
		// Must run first, because every @ViewInject field is null until injection.
		ViewUtils.inject(this);
		ll_address_info.setFocusable(true);
		ll_address_info.setFocusableInTouchMode(true);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		sv_shop_detail.setFocusable(true);
		sv_shop_detail.setFocusableInTouchMode(true);
		tv_title_bar_title.setText("提交订单");
		// The caller must pass a non-null flag, since the branches below and later handlers call
		// flag.equals on it.
		flag = getIntent().getStringExtra("flag");
		sGoodsStandardId = getIntent().getStringExtra("sGoodsStandardId");
		ids = getIntent().getStringExtra("ids");
		iSendType = getIntent().getIntExtra("iSendType", 0);
		// Kept as a string and sent as "iBuyNo" for single-item orders.
		goodsCount = getIntent().getStringExtra("goodsCount");
		// Lets the buyer remark wrap over several lines, anchored to the top of the field.
		edit_mark.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		edit_mark.setGravity(Gravity.TOP);
		edit_mark.setSingleLine(false);
		edit_mark.setHorizontallyScrolling(false);
		adapter = new SubmitOrderAdapter(this, buyGoodslists);
		nslv_order_goods.setAdapter(adapter);

		// In-store orders request the preview at once with an empty address id. Delivery orders
		// request the default address first, and that reply triggers the preview request.
		if (flag.equals("goods")) { // 立即购买
			if (iSendType == 0) {// 到店消费
				rl_select_address.setVisibility(View.GONE);
				view_address_line.setVisibility(View.GONE);
				view_address_line_two.setVisibility(View.GONE);
				rl_freight.setVisibility(View.GONE);
				view_freight.setVisibility(View.GONE);
				tv_order_type.setText("到店消费");
				tv_send_time.setVisibility(View.GONE);
				// sAddressId is still empty here, so this preview request leaves out iSendType.
				getOrderInfoByStandardId(Utils.getUserId(this), sGoodsStandardId, goodsCount, iSendType, sAddressId);
			} else if (iSendType == 1) { // 知店配送
				tv_order_type.setText("知店配送");
				tv_send_time.setVisibility(View.VISIBLE);
				view_hbd.setVisibility(View.VISIBLE);
				rl_hbd.setVisibility(View.VISIBLE);
				view_lunchbox.setVisibility(View.VISIBLE);
				rl_lunchbox.setVisibility(View.VISIBLE);
				// The preview request for this case is sent from the GET_DEFAULT_ADDRESS branch of
				// successCallback.
				getDefaultAddress(Utils.getUserId(this));
			}
		} else if (flag.equals("ShoppingCart")) { // 购物车
			if (iSendType == 0) { // 到店消费
				rl_select_address.setVisibility(View.GONE);
				view_address_line.setVisibility(View.GONE);
				view_address_line_two.setVisibility(View.GONE);
				rl_freight.setVisibility(View.GONE);
				view_freight.setVisibility(View.GONE);
				tv_order_type.setText("到店消费");
				tv_send_time.setVisibility(View.GONE);
				// Same in-store setup as the single-item branch, but the preview is requested by
				// cart ids.
				getOrderInfoByCartId(Utils.getUserId(this), ids, iSendType, sAddressId);
			} else if (iSendType == 1) { // 知店配送
				tv_order_type.setText("知店配送");
				tv_send_time.setVisibility(View.VISIBLE);
				view_hbd.setVisibility(View.VISIBLE);
				rl_hbd.setVisibility(View.VISIBLE);
				view_lunchbox.setVisibility(View.VISIBLE);
				rl_lunchbox.setVisibility(View.VISIBLE);
				// The preview for a delivery cart order also follows from the default-address
				// reply.
				getDefaultAddress(Utils.getUserId(this));
			}
		}

		// 获取用户积分
		memberIntegralGet(Utils.getUserId(this));

		// Recomputes the points deduction on every edit of the points field.
		edit_score_count.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				double totalprice = 0;
				// Amount before points: goods plus freight, bags and lunchbox, minus coupons. It
				// is raised to at least the freight, and this raised value sets the points cap.
				totalprice = (totalPrice + freight + bagPrice * bagNum + lunchboxPrice) - couponPrice;
				if (totalprice <= freight) {
					totalprice = freight;
				}
				// The cap is 25 points per yuan of that amount. For example, goods 10, freight 3
				// and no coupon give 13 yuan, so the cap is 325 points.
				String totalScore = Utils.doubleTwo(totalprice * 25);
				if (!Utils.isEmpty(s.toString())) {
					// Entries above the cap are replaced by the cap. setText fires this watcher
					// again, but the nested call sees a value equal to the cap and leaves it
					// alone. The selection moves the cursor back to the end.
					if (Double.parseDouble(s.toString()) > Double.parseDouble(totalScore)) {
						edit_score_count.setText(totalScore);
						edit_score_count.setSelection(edit_score_count.getText().length());
					}
					// Reads the field again instead of s, so the value used is the clamped one.
					// For example, 100 points become a deduction of 4.00 yuan.
					String money = Utils.doubleTwo(Double.parseDouble(edit_score_count.getText().toString()) / 25);
					dikouPrice = Double.parseDouble(money);
					tv_dikou_money.setText("抵扣" + money + "元");
					// The deduction is always stored, but the payable amount only changes while
					// points pay is selected. The toggle in onClick picks up the stored dikouPrice
					// later.
					if (isSelectScorePay) {
						// When the deduction wipes out the unraised amount, the price falls back
						// to the freight-raised amount. For example, goods 10, freight 3 and
						// coupon 12 leave 1 yuan raised to 3; a deduction of 3 then shows ¥0.00,
						// while a deduction of 2 shows ¥1.00.
						if ((totalPrice + freight + bagPrice * bagNum + lunchboxPrice) - couponPrice - dikouPrice <= 0) {
							if (totalprice <= dikouPrice) {
								tv_price.setText("¥0.00");
							} else {
								tv_price.setText("¥" + Utils.doubleTwo(totalprice - dikouPrice));
							}
						} else {
							tv_price.setText("¥" + Utils.doubleTwo(totalPrice + freight + bagPrice * bagNum + lunchboxPrice - couponPrice - dikouPrice));
						}
					}
				} else {
					// Clearing the field drops the deduction and shows the price raised to at
					// least the freight, whatever the points toggle is set to.
					tv_dikou_money.setText("");
					dikouPrice = 0.0;
					double tvprice = (totalPrice + freight + bagPrice * bagNum + lunchboxPrice) - couponPrice;
					if (tvprice <= freight) {
						tv_price.setText("¥" + Utils.doubleTwo(freight));
					} else {
						tv_price.setText("¥" + Utils.doubleTwo(totalPrice + freight + bagPrice * bagNum + lunchboxPrice - couponPrice));
					}
				}
			}
		});
	}

	/**
	 * Applies choices made on the coupon and address screens, which are passed back through static
	 * fields.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Sums the dPrice strings of every coupon in the static list into couponPrice.
		if (isSelectedCoupon) {
			couponPrice = 0;
			for (int i = 0; i < couponLists.size(); i++) {
				couponPrice = couponPrice + Double.parseDouble(couponLists.get(i).dPrice);
			}
			tv_coupon_select.setText("已选择");
			tv_coupon_price.setText("-¥" + Utils.doubleTwo(couponPrice));

			double totalPrice1 = 0.0;
			double totalPrice2 = 0.0;
			// Coupons only reduce the part of the goods total that is marked CouponsFloor. The
			// rest, totalPrice2, is added after the coupon step. For single-item orders
			// totalCouponFloorsPrice stays 0, so the whole total can take coupons.
			if (totalCouponFloorsPrice > 0) {
				totalPrice1 = totalCouponFloorsPrice;
				totalPrice2 = totalPrice - totalCouponFloorsPrice;
			} else {
				totalPrice1 = totalPrice;
			}
			// Example: total 50 with floor part 20, coupon 25, and no bags or lunchbox. 20 - 25 =
			// -5, so the else branch charges 30 plus freight, minus the deduction when points pay
			// is on.
			double tvprice = totalPrice1 + bagPrice * bagNum + lunchboxPrice - couponPrice;
			if (tvprice > 0) {
				// Points are subtracted only while points pay is selected, and the result is never
				// shown below ¥0.00.
				tvprice = tvprice + totalPrice2 + freight - (isSelectScorePay ? dikouPrice : 0);
				if (tvprice <= 0) {
					tv_price.setText("¥" + Utils.doubleTwo(0));
				} else {
					tv_price.setText("¥" + Utils.doubleTwo(tvprice));
				}
			} else {
				tvprice = totalPrice2 + freight - (isSelectScorePay ? dikouPrice : 0);
				if (tvprice <= 0) {
					tv_price.setText("¥" + Utils.doubleTwo(0));
				} else {
					tv_price.setText("¥" + Utils.doubleTwo(tvprice));
				}
			}
			// Cleared so that the next resume does not apply the same coupons again.
			isSelectedCoupon = false;
		}
		// A chosen address replaces the shown contact and triggers a new preview with the new
		// sAddressId, so freight and the other fees are refreshed.
		if (isSelectedAddress) {
			tv_add_address.setVisibility(View.INVISIBLE);
			tv_person_name_phone.setVisibility(View.VISIBLE);
			tv_person_address.setVisibility(View.VISIBLE);
			tv_person_name_phone.setText(address.sName + "        " + address.sPhone);
			tv_person_address.setText(address.sProvince + address.sCity + address.sRegion + address.sAddress);
			sAddressId = address.sId;
			if (flag.equals("goods")) { // 立即购买
				getOrderInfoByStandardId(Utils.getUserId(this), sGoodsStandardId, goodsCount, iSendType, sAddressId);
			} else if (flag.equals("ShoppingCart")) { // 购物车
				getOrderInfoByCartId(Utils.getUserId(this), ids, iSendType, sAddressId);
			}
			isSelectedAddress = false;
		}
	}

	/**
	 * Handles taps on the back button, the points toggle, address and coupon pickers, and order
	 * submission.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			finish();
			break;
		// Toggles points pay, swaps the left drawable, and recomputes the price using the same
		// coupon-floor split as onResume.
		case R.id.tv_score_pay: // 积分支付
			// setCompoundDrawables needs explicit bounds, so both icons are sized to their
			// intrinsic dimensions.
			Drawable drawable_select = getResources().getDrawable(R.drawable.select_score_pay);
			drawable_select.setBounds(0, 0, drawable_select.getIntrinsicWidth(), drawable_select.getIntrinsicHeight());
			Drawable drawable_unselect = getResources().getDrawable(R.drawable.unselect_score_pay);
			drawable_unselect.setBounds(0, 0, drawable_unselect.getIntrinsicWidth(), drawable_unselect.getIntrinsicHeight());
			double totalPrice1 = 0.0;
			double totalPrice2 = 0.0;
			if (isSelectScorePay) {
				tv_score_pay.setCompoundDrawables(drawable_unselect, null, null, null);
				isSelectScorePay = false;
				if (totalCouponFloorsPrice > 0) {
					totalPrice1 = totalCouponFloorsPrice;
					totalPrice2 = totalPrice - totalCouponFloorsPrice;
				} else {
					totalPrice1 = totalPrice;
				}
				// With points off, freight sits inside the coupon step. Example: total 50, floor
				// part 20, freight 5, coupon 30 gives 20 + 5 - 30 = -5, so the price shown is
				// freight plus the non-floor 30, which is ¥35.00.
				double tvprice = totalPrice1 + freight + bagPrice * bagNum + lunchboxPrice - couponPrice;
				if (tvprice <= 0) {
					if (freight > 0) {
						tv_price.setText("¥" + Utils.doubleTwo(freight + totalPrice2));
					} else {
						tv_price.setText("¥" + Utils.doubleTwo(totalPrice2));
					}
				} else {
					tv_price.setText("¥" + Utils.doubleTwo(tvprice + totalPrice2));
				}
			} else {
				// Turning points on subtracts the stored dikouPrice, which was set by the watcher
				// on the points field.
				tv_score_pay.setCompoundDrawables(drawable_select, null, null, null);
				isSelectScorePay = true;
				if (totalCouponFloorsPrice > 0) {
					totalPrice1 = totalCouponFloorsPrice;
					totalPrice2 = totalPrice - totalCouponFloorsPrice;
				} else {
					totalPrice1 = totalPrice;
				}
				// Coupons first reduce the floor part plus bags and lunchbox. If that is positive,
				// the remainder, freight and the deduction are applied to it; otherwise only the
				// non-floor goods and freight are left to pay.
				double totalprice = (totalPrice1 + bagPrice * bagNum + lunchboxPrice) - couponPrice;
				if (totalprice > 0) {
					totalprice = totalprice + totalPrice2 + freight - dikouPrice;
					if (totalprice <= 0) {
						tv_price.setText("¥" + Utils.doubleTwo(0));
					} else {
						tv_price.setText("¥" + Utils.doubleTwo(totalprice));
					}
				} else {
					totalprice = totalPrice2 + freight - dikouPrice;
					if (totalprice <= 0) {
						tv_price.setText("¥" + Utils.doubleTwo(0));
					} else {
						tv_price.setText("¥" + Utils.doubleTwo(totalprice));
					}
				}
				
			}
			break;
		case R.id.rl_select_address: // 选择地址
			// Opens address selection with type 0. The result comes back through the static
			// address fields checked in onResume.
			startActivity(new Intent(this, SelectAddressActivity.class).putExtra("type", 0));
			break;
		case R.id.tv_submit_order: // 提交订单
			// Delivery orders need an address before submitting, while in-store orders go ahead
			// with whatever sAddressId holds.
			if (iSendType == 1) {
				if (address == null) {
					Utils.showToast(this, "请选择收货地址！");
					return;
				} else {
					sAddressId = address.sId;
				}
			}
			// Reads the remark at submit time, trimmed of surrounding spaces.
			remark = edit_mark.getText().toString().trim();
			// Joins the selected coupon ids with commas and drops the trailing comma. For example,
			// ids a and b become "a,b"; with no coupons the string is empty.
			if (couponLists.size() != 0) {
				sCouponIds = "";
				for (int i = 0; i < couponLists.size(); i++) {
					sCouponIds += couponLists.get(i).sId + ",";
				}
				sCouponIds = sCouponIds.substring(0, sCouponIds.length() - 1);
			} else {
				sCouponIds = "";
			}
			// The points count is sent only while points pay is selected. An empty field or an
			// unselected toggle sends 0.0.
			String score = isSelectScorePay ? edit_score_count.getText().toString() : "";
			// Single-item orders use the nine-argument overload, which sends iBuyNo. Cart orders
			// pass ids as sCartIds with an empty standard id.
			if (flag.equals("goods")) { // 立即购买
				if (Utils.isEmpty(score)) {
					creatOrder(Utils.getUserId(this), "", sGoodsStandardId, goodsCount + "", sCouponIds, iSendType, sAddressId, remark, 0.0);
				} else {
					creatOrder(Utils.getUserId(this), "", sGoodsStandardId, goodsCount + "", sCouponIds, iSendType, sAddressId, remark, Double.parseDouble(score));
				}
			} else if (flag.equals("ShoppingCart")) { // 购物车
				if (Utils.isEmpty(score)) {
					creatOrder(Utils.getUserId(this), ids, "", sCouponIds, iSendType, sAddressId, remark, 0.0);
				} else {
					creatOrder(Utils.getUserId(this), ids, "", sCouponIds, iSendType, sAddressId, remark, Double.parseDouble(score));
				}
			}
			break;

		// Passes the same item identifiers to the coupon screen so it can work out which coupons
		// apply. The chosen coupons come back through couponLists and isSelectedCoupon.
		case R.id.rl_order_select_coupon: // 选择优惠券
			Intent intent = new Intent(this, SelectCouponActivity.class);
			if (flag.equals("goods")) { // 立即购买
				intent.putExtra("flag", "goods");
				intent.putExtra("sGoodsStandardId", sGoodsStandardId);
				intent.putExtra("iBuyNo", goodsCount);
			} else if (flag.equals("ShoppingCart")) { // 购物车
				intent.putExtra("flag", "ShoppingCart");
				intent.putExtra("ids", ids);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Single entry point for every successful reply. The tag identifies which request produced it.
	 */
	@Override
	public void successCallback(int tag, String result) {
		// Dismissed before parsing, so a parse failure does not leave the dialog on screen.
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			// Only code 0 reaches the tag switch. Any other code, for any request, shows the
			// server message and sends the user to login.
			if (code == 0) {
				switch (tag) {
				// Preview for a single item: reads the fees, bag count, coupon count and estimated
				// delivery time, then rebuilds the item list.
				case GET_GOODS_DETAIL_BY_STANDARDID:
					if (UtilJSONHelper.isSuccess(result)) {
						JSONArray dataArray = object.getJSONObject("data").getJSONArray("goodsdata");
						freight = object.getJSONObject("data").getDouble("dTotalFreight");
						bagNum = object.getJSONObject("data").getInt("iBagNum");
						lunchboxPrice = object.getJSONObject("data").getDouble("dTotalLunchBox");
						couponNum = object.getJSONObject("data").getInt("iCouponsNum");
						sYuJiTime = object.getJSONObject("data").getString("sYuJiTime");
						buyGoodslists.clear();
						for (int i = 0; i < dataArray.length(); i++) {
							buyGoods = UtilJSONHelper.getSingleBean(dataArray.getJSONObject(i) + "", BuyGoods.class);
							buyGoodslists.add(buyGoods);
						}
						adapter.notifyDataSetChanged();

						// Recomputed from the items on every reply, because the preview is fetched
						// again when the address changes.
						totalPrice = 0; // 总价格
						for (int i = 0; i < buyGoodslists.size(); i++) {
							// Normal sale: unit price times quantity.
							if (buyGoodslists.get(i).iActivityWay == 0) { // 普通销售
								totalPrice += buyGoodslists.get(i).dPrice * buyGoodslists.get(i).iBuyNo;
							} else if (buyGoodslists.get(i).iActivityWay == 1) { // 限购
								// Limited sale: the units still allowed at the activity price are
								// the limit minus the units already bought, floored at 0. Those
								// units are charged dPrice1 and the rest dPrice. Example: limit 3,
								// bought 1, buying 5, dPrice 10, dPrice1 6 gives 3×10 + 2×6 = 42.
								int limit = buyGoodslists.get(i).iActivityLimit;
								int surplusIBuyNo = 0;
								if (buyGoodslists.get(i).iHasBuyNum < buyGoodslists.get(i).iActivityLimit) {
									surplusIBuyNo = buyGoodslists.get(i).iActivityLimit - buyGoodslists.get(i).iHasBuyNum;
								}
								if (buyGoodslists.get(i).iBuyNo > surplusIBuyNo) {
									totalPrice += buyGoodslists.get(i).dPrice * (buyGoodslists.get(i).iBuyNo - surplusIBuyNo) + buyGoodslists.get(i).dPrice1 * surplusIBuyNo;
								} else {
									totalPrice += buyGoodslists.get(i).dPrice1 * buyGoodslists.get(i).iBuyNo;
								}
							} else if (buyGoodslists.get(i).iActivityWay == 2) { // 满减
								totalPrice += buyGoodslists.get(i).dPrice * buyGoodslists.get(i).iBuyNo;
								if (buyGoodslists.get(i).dPrice * buyGoodslists.get(i).iBuyNo >= buyGoodslists.get(i).dPrice1) {
									totalPrice -= buyGoodslists.get(i).dPrice2;
								}
							}
						}
						tv_goods_price.setText("¥" + Utils.doubleTwo(totalPrice));

						// The coupon label keeps its layout text when no coupon applies.
						if (couponNum > 0) {
							tv_coupon_select.setText(couponNum + "张可用券");
						}
						tv_freight.setText("¥" + Utils.doubleTwo(freight));
						tv_send_time.setText("预计送达:" + sYuJiTime);
						tv_lunchbox_str.setText("餐盒费 ");
						tv_lunchbox_price.setText("¥" + Utils.doubleTwo(lunchboxPrice));
						// For delivery, the payable amount waits for the bag settings reply, which
						// adds bags and lunchbox. In-store orders show goods plus freight minus
						// coupons right away.
						if (iSendType == 1) {
							bagSettingGet();
						} else {
							tv_price.setText("¥" + Utils.doubleTwo(totalPrice + freight - couponPrice));
						}
					}
					break;
				// Stores the default address in the static field. Whether or not one exists, it
				// then requests the preview, with an empty address id when none was found.
				case GET_DEFAULT_ADDRESS:
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject addressObj = new JSONObject(object.getString("data"));
						address = UtilJSONHelper.getSingleBean(addressObj.getString("address"), Address.class);
						if (address != null) {
							sAddressId = address.sId;
						}
						if (address != null) {
							tv_person_name_phone.setText(address.sName + "        " + address.sPhone);
							tv_person_address.setText(address.sProvince + address.sCity + address.sRegion + address.sAddress);
							if (flag.equals("goods")) { // 立即购买
								getOrderInfoByStandardId(Utils.getUserId(this), sGoodsStandardId, goodsCount, iSendType, sAddressId);
							} else if (flag.equals("ShoppingCart")) { // 购物车
								getOrderInfoByCartId(Utils.getUserId(this), ids, iSendType, sAddressId);
							}
						} else {
							// With no default address, the screen prompts the user to add one and
							// hides the contact lines.
							tv_add_address.setVisibility(View.VISIBLE);
							tv_person_name_phone.setVisibility(View.INVISIBLE);
							tv_person_address.setVisibility(View.INVISIBLE);
							if (flag.equals("goods")) { // 立即购买
								getOrderInfoByStandardId(Utils.getUserId(this), sGoodsStandardId, goodsCount, iSendType, sAddressId);
							} else if (flag.equals("ShoppingCart")) { // 购物车
								getOrderInfoByCartId(Utils.getUserId(this), ids, iSendType, sAddressId);
							}
						}
					}
					break;
				// Preview for a cart order. It uses the same fee fields and pricing rules as the
				// single-item branch and also totals the coupon-floor items.
				case GET_GOODS_DETAIL_BY_CARTID:
					if (UtilJSONHelper.isSuccess(result)) {
						JSONArray dataArray = object.getJSONObject("data").getJSONArray("goodsdata");
						freight = object.getJSONObject("data").getDouble("dTotalFreight");
						couponNum = object.getJSONObject("data").getInt("iCouponsNum");
						bagNum = object.getJSONObject("data").getInt("iBagNum");
						lunchboxPrice = object.getJSONObject("data").getDouble("dTotalLunchBox");
						sYuJiTime = object.getJSONObject("data").getString("sYuJiTime");
						buyGoodslists.clear();
						for (int i = 0; i < dataArray.length(); i++) {
							buyGoods = UtilJSONHelper.getSingleBean(dataArray.getJSONObject(i) + "", BuyGoods.class);
							buyGoodslists.add(buyGoods);
						}
						adapter.notifyDataSetChanged();

						totalPrice = 0; // 总价格
						double singleGoodsPrice = 0;
						// Reset because the loop below accumulates into it.
						totalCouponFloorsPrice = 0;
						for (int i = 0; i < buyGoodslists.size(); i++) {
							if (buyGoodslists.get(i).iActivityWay == 0) { // 普通销售
								singleGoodsPrice = buyGoodslists.get(i).dPrice * buyGoodslists.get(i).iBuyNo;
								totalPrice += singleGoodsPrice;
							} else if (buyGoodslists.get(i).iActivityWay == 1) { // 限购
								int limit = buyGoodslists.get(i).iActivityLimit;
								int surplusIBuyNo = 0;
								if (buyGoodslists.get(i).iHasBuyNum < buyGoodslists.get(i).iActivityLimit) {
									surplusIBuyNo = buyGoodslists.get(i).iActivityLimit - buyGoodslists.get(i).iHasBuyNum;
								}
								if (buyGoodslists.get(i).iBuyNo > surplusIBuyNo) {
									singleGoodsPrice = buyGoodslists.get(i).dPrice * (buyGoodslists.get(i).iBuyNo - surplusIBuyNo) + buyGoodslists.get(i).dPrice1 * surplusIBuyNo;
									totalPrice += singleGoodsPrice;
								} else {
									singleGoodsPrice = buyGoodslists.get(i).dPrice1 * buyGoodslists.get(i).iBuyNo;
									totalPrice += singleGoodsPrice;
								}
							} else if (buyGoodslists.get(i).iActivityWay == 2) { // 满减
								singleGoodsPrice = buyGoodslists.get(i).dPrice * buyGoodslists.get(i).iBuyNo;
								totalPrice += singleGoodsPrice;
								// Here the spend-and-save discount applies only when the subtotal
								// is strictly above dPrice1.
								if (buyGoodslists.get(i).dPrice * buyGoodslists.get(i).iBuyNo > buyGoodslists.get(i).dPrice1) {
									singleGoodsPrice = singleGoodsPrice - buyGoodslists.get(i).dPrice2;
									totalPrice -= buyGoodslists.get(i).dPrice2;
								}
							}
							// Items with CouponsFloor equal to 1 add their price after activity
							// rules to the part that coupons may reduce.
							if (buyGoodslists.get(i).CouponsFloor == 1) {
								totalCouponFloorsPrice += singleGoodsPrice;
							}
						}
						tv_goods_price.setText("¥" + Utils.doubleTwo(totalPrice));

						if (couponNum > 0) {
							tv_coupon_select.setText(couponNum + "张可用券");
						}
						tv_lunchbox_str.setText("餐盒费 ");
						tv_lunchbox_price.setText("¥" + Utils.doubleTwo(lunchboxPrice));
						tv_freight.setText("¥" + Utils.doubleTwo(freight));
						tv_send_time.setText("预计送达:" + sYuJiTime);

						if (iSendType == 1) {
							bagSettingGet();
						} else {
							tv_price.setText("¥" + Utils.doubleTwo(totalPrice + freight - couponPrice));
						}
					}
					break;
				// Order created: clears the shared selections and opens a payment screen.
				case CREAT_ORDER:
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject orderObje = new JSONObject(object.getString("data"));
						String sOrderNo = orderObje.getString("sOrderNo");
						boolean bIsNeedPay = orderObje.getBoolean("bIsNeedPay");
						// address, couponLists and isSelectScorePay are static. Clearing them keeps
						// the next order from reusing this order's address, coupons and points pay.
						address = null;
						couponLists.clear();
						isSelectScorePay = false;
						// When no payment is needed, the order number goes to
						// IntegralPayMethodActivity; otherwise it goes to PayMethodActivity. This
						// screen then finishes, so Back does not return to the submitted form.
						if (!bIsNeedPay) { // 不需要付款
							startActivity(new Intent(this, IntegralPayMethodActivity.class).putExtra("sOrderNo", sOrderNo));
						} else { // 需要支付
							startActivity(new Intent(this, PayMethodActivity.class).putExtra("sOrderNo", sOrderNo));
						}
						finish();
					}
					break;
				// Delivery only. This sets the bag price and shows the full payable amount without
				// the points deduction, with coupons taken off the whole total.
				case BAG_SETTING_GET:
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject bagObj = new JSONObject(object.getString("data"));
						bagPrice = bagObj.getDouble("dBagPrice");
						String bagDescribe = bagObj.getString("sBagDescribe");
						tv_hbd_str.setText("环保袋 " + "x" + bagNum);
						tv_hbd_price.setText("¥" + Utils.doubleTwo(bagPrice * bagNum));
						tv_hbd_des.setText("(" + bagDescribe + ")");
						tv_price.setText("¥" + Utils.doubleTwo((totalPrice + freight + bagPrice * bagNum + lunchboxPrice) - couponPrice));
					}
					break;
				case MEMBER_INTEGRAL_GET:
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject integralObj = new JSONObject(object.getString("data"));
						CanUseIntegral = integralObj.getDouble("CanUseIntegral");
						// Shows the usable points and their value at 25 points per yuan.
						tv_score_pay_tip.setText("(当前剩余" + CanUseIntegral + ",可抵扣" + Utils.doubleTwo(CanUseIntegral /25) + "元,25积分=1元,积分抵扣后改订单不在赠送积分)");
					}
					break;
				default:
					break;
				}
			} else {
				Utils.showToast(this, object.getString("message"));
				Utils.intentLogin(this);
			}
		} catch (JSONException e) {
			// A malformed reply is only logged, and the screen keeps its previous values.
			e.printStackTrace();
		}
	}

	/**
	 * Any failed request, whatever its tag, closes the dialog and shows a connection error.
	 */
	@Override
	public void errorCallback(int tag) {
		dialog.dismiss();
		Utils.showToast(this, "服务器连接失败！");
	}

	/**
	 * 获取默认地址
	 */
	private void getDefaultAddress(String loginmemberId) {
		// Asks the server for the member's default address. The reply is handled under
		// GET_DEFAULT_ADDRESS.
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject object = new JSONObject();
			object.put("method", "member.address.get.default");
			object.put("appkey", APP_KEY);
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			// The signature is built from this exact serialized text, before the signature field
			// is added.
			String strObject = object.toString();
			// 去掉末尾的 "}"，追加签名字段
			params.setBodyEntity(new StringEntity(strObject.substring(0, strObject.length() - 1) + ",\"signature\":" + "\"" + Utils.buildSign(strObject) + "\"}", HTTP.UTF_8));
			params.setContentType("applicatin/json");
			dialog.show();
			// The tag routes the reply to the matching branch of successCallback.
			utilHelper.doCommandHttpJson(params, GET_DEFAULT_ADDRESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取商品订单列表，商品规格ID
	 */
	private void getOrderInfoByStandardId(String loginmemberId, String sGoodsStandardId, String iBuyNo, int iSendType, String sAddressId) {
		// Requests the order preview for one goods standard id and quantity.
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject object = new JSONObject();
			object.put("method", "goods.get.bystandardid");
			object.put("appkey", APP_KEY);
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sGoodsStandardId", sGoodsStandardId);
			object.put("loginmemberId", loginmemberId);
			object.put("iBuyNo", iBuyNo);
			// iSendType is sent only together with a non-empty address id. sAddressId itself is
			// always sent, even when empty.
			if (!Utils.isEmpty(sAddressId)) {
				object.put("iSendType", iSendType);
			}
			object.put("sAddressId", sAddressId);
			String strObject = object.toString();
			params.setBodyEntity(new StringEntity(strObject.substring(0, strObject.length() - 1) + ",\"signature\":" + "\"" + Utils.buildSign(strObject) + "\"}", HTTP.UTF_8));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_GOODS_DETAIL_BY_STANDARDID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取商品订单列表，购物车ID
	 *
	 * @param loginmemberId
	 * @param ids
	 * @param iSendType
	 * @param sAddressId
	 */
	private void getOrderInfoByCartId(String loginmemberId, String ids, int iSendType, String sAddressId) {
		// Requests the order preview for cart entries.
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject object = new JSONObject();
			object.put("method", "cart.get.byids");
			object.put("appkey", APP_KEY);
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("ids", ids);
			// The reverse of the single-item request: iSendType is always sent, and sAddressId
			// only when it is non-empty.
			object.put("iSendType", iSendType);
			if (!Utils.isEmpty(sAddressId)) {
				object.put("sAddressId", sAddressId);
			}
			String strObject = object.toString();
			params.setBodyEntity(new StringEntity(strObject.substring(0, strObject.length() - 1) + ",\"signature\":" + "\"" + Utils.buildSign(strObject) + "\"}", HTTP.UTF_8));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_GOODS_DETAIL_BY_CARTID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建订单-立即购买
	 *
	 * @param loginmemberId
	 * @param sCartIds
	 * @param sGoodsStandardId
	 * @param iBuyNo
	 * @param sCouponIds
	 * @param iSendType
	 * @param sAddressId
	 * @param sBookRemark
	 * @param iIntegral
	 */
	private void creatOrder(String loginmemberId, String sCartIds, String sGoodsStandardId, String iBuyNo, String sCouponIds, int iSendType, String sAddressId, String sBookRemark, double iIntegral) {
		// Creates a single-item order. The caller passes an empty sCartIds.
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject object = new JSONObject();
			object.put("method", "order.create");
			object.put("appkey", APP_KEY);
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("sCartIds", sCartIds);
			object.put("sGoodsStandardId", sGoodsStandardId);
			object.put("iBuyNo", iBuyNo);
			object.put("sCouponIds", sCouponIds);
			object.put("iSendType", iSendType);
			object.put("sAddressId", sAddressId);
			object.put("sBookRemark", sBookRemark);
			// Points to spend, sent as a number. It is 0.0 when points pay is off or the field is
			// empty.
			object.put("iIntegral", iIntegral);
			String strObject = object.toString();
			params.setBodyEntity(new StringEntity(strObject.substring(0, strObject.length() - 1) + ",\"signature\":" + "\"" + Utils.buildSign(strObject) + "\"}", HTTP.UTF_8));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, CREAT_ORDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建订单-购物车
	 *
	 * @param loginmemberId
	 * @param sCartIds
	 * @param sGoodsStandardId
	 * @param sCouponIds
	 * @param iSendType
	 * @param sAddressId
	 * @param sBookRemark
	 * @param iIntegral
	 */
	private void creatOrder(String loginmemberId, String sCartIds, String sGoodsStandardId, String sCouponIds, int iSendType, String sAddressId, String sBookRemark, double iIntegral) {
		// Cart variant. It differs from the overload above only by omitting iBuyNo, so the
		// argument count selects which one runs.
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject object = new JSONObject();
			object.put("method", "order.create");
			object.put("appkey", APP_KEY);
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("sCartIds", sCartIds);
			object.put("sGoodsStandardId", sGoodsStandardId);
			object.put("sCouponIds", sCouponIds);
			object.put("iSendType", iSendType);
			object.put("sAddressId", sAddressId);
			object.put("sBookRemark", sBookRemark);
			object.put("iIntegral", iIntegral);
			String strObject = object.toString();
			params.setBodyEntity(new StringEntity(strObject.substring(0, strObject.length() - 1) + ",\"signature\":" + "\"" + Utils.buildSign(strObject) + "\"}", HTTP.UTF_8));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, CREAT_ORDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取环保袋设置
	 */
	private void bagSettingGet() {
		// Fetches bag price and description. The request carries no member id.
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject object = new JSONObject();
			object.put("method", "bag.setting.get");
			object.put("appkey", APP_KEY);
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			String strObject = object.toString();
			params.setBodyEntity(new StringEntity(strObject.substring(0, strObject.length() - 1) + ",\"signature\":" + "\"" + Utils.buildSign(strObject) + "\"}", HTTP.UTF_8));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, BAG_SETTING_GET);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取用户积分
	 *
	 * @param loginmemberId
	 */
	private void memberIntegralGet(String loginmemberId) {
		// Fetches the member's usable points for the tip shown beside the points option.
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject object = new JSONObject();
			object.put("method", "member.integral.get");
			object.put("appkey", APP_KEY);
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			String strObject = object.toString();
			params.setBodyEntity(new StringEntity(strObject.substring(0, strObject.length() - 1) + ",\"signature\":" + "\"" + Utils.buildSign(strObject) + "\"}", HTTP.UTF_8));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, MEMBER_INTEGRAL_GET);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
