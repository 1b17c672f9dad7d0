/*
 * Shows the details of one order. initView injects the views, reads the order id from the
 * launching intent, binds the goods list and sends a signed JSON request through HttpUtilHelper.
 * The reply arrives in successCallback, which fills the header fields, refills the goods list
 * behind OrderDetailAdapter and rebuilds the state-tracking list for
 * MyOrderDetailStateProcessAdapter. Which sections show depends on iSendType: 0 shows a redeem
 * code and hides delivery info, while 1 hides the redeem code and consumption time and shows
 * receiver, freight, bag and lunchbox rows. Tapping a goods row opens GoodsDetailActivity for that
 * row's goods id.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.MyOrderDetailStateProcessAdapter;
import com.ixsario.zhidian.adapter.OrderDetailAdapter;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.MyOrderDetailGoods;
import com.ixsario.zhidian.entity.MyOrderDetailStateProcess;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.view.MyListView;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.NoScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener,
		HttpUtilHelper.HttpUtilHelperCallback {
	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.nslv_order_detail)
	private NoScrollListView nslv_order_detail;
	@ViewInject(R.id.lv_order_state_process)
	private MyListView lv_order_state_process;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_order_detail_redeem_code)
	private TextView tv_order_detail_redeem_code;
	@ViewInject(R.id.tv_order_detail_name)
	private TextView tv_order_detail_name;
	@ViewInject(R.id.tv_order_detail_phone)
	private TextView tv_order_detail_phone;
	@ViewInject(R.id.tv_order_detail_address)
	private TextView tv_order_detail_address;
	@ViewInject(R.id.tv_order_detail_freight)
	private TextView tv_order_detail_freight;
	@ViewInject(R.id.tv_order_detail_send_time)
	private TextView tv_order_detail_send_time;
	@ViewInject(R.id.tv_order_detail_receipt_time)
	private TextView tv_order_detail_receipt_time;
	@ViewInject(R.id.tv_order_detail_store)
	private TextView tv_order_detail_store;
	@ViewInject(R.id.tv_order_detail_store_tel)
	private TextView tv_order_detail_store_tel;
	@ViewInject(R.id.tv_order_detail_rider)
	private TextView tv_order_detail_rider;
	@ViewInject(R.id.tv_order_detail_rider_tel)
	private TextView tv_order_detail_rider_tel;
	@ViewInject(R.id.tv_order_detail_place_time)
	private TextView tv_order_detail_place_time;
	@ViewInject(R.id.tv_order_detail_order_num)
	private TextView tv_order_detail_order_num;
	@ViewInject(R.id.tv_order_detail_order_state)
	private TextView tv_order_detail_order_state;
	@ViewInject(R.id.tv_order_detail_goods_all)
	private TextView tv_order_detail_goods_all;
	@ViewInject(R.id.tv_order_detail_coupon)
	private TextView tv_order_detail_coupon;
	@ViewInject(R.id.tv_order_detail_payment)
	private TextView tv_order_detail_payment;
	@ViewInject(R.id.tv_order_detail_integral)
	private TextView tv_order_detail_integral;
	@ViewInject(R.id.tv_order_detail_remark)
	private TextView tv_order_detail_remark;
	@ViewInject(R.id.tv_order_detail_comsume_time)
	private TextView tv_order_detail_comsume_time;
	@ViewInject(R.id.tv_order_detail_consumption)
	private TextView tv_order_detail_consumption;
	@ViewInject(R.id.tv_order_detail_pay_content)
	private TextView tv_order_detail_pay_content;
	@ViewInject(R.id.rl_order_detail_comsume_time)
	private RelativeLayout rl_order_detail_comsume_time;
	@ViewInject(R.id.ll_order_detail_send_recepit_time)
	private LinearLayout ll_order_detail_send_recepit_time;
	@ViewInject(R.id.ll_order_detail_person_info)
	private LinearLayout ll_order_detail_person_info;
	@ViewInject(R.id.ll_order_detail_freight)
	private LinearLayout ll_order_detail_freight;
	@ViewInject(R.id.rl_hbd)
	private RelativeLayout rl_hbd;
	@ViewInject(R.id.rl_lunchbox)
	private RelativeLayout rl_lunchbox;
	@ViewInject(R.id.ll_order_detail_rider_info)
	private LinearLayout ll_order_detail_rider_info;
	@ViewInject(R.id.tv_hbd_price)
	private TextView tv_hbd_price;
	@ViewInject(R.id.tv_lunchbox_price)
	private TextView tv_lunchbox_price;
	/**
	 * Bound once to myOrderDetailGoodsLists. Parsing clears and refills that same list and then
	 * calls notifyDataSetChanged, so the list field must never be reassigned or the adapter would
	 * keep showing the old list.
	 */
	private OrderDetailAdapter adapter;
	/**
	 * Tags are passed to doCommandHttpJson and come back in successCallback, where the switch uses
	 * them to choose how the reply is parsed.
	 */
	private static final int GET_ORDER_DETAIL_DATA = 1;
	private static final int GET_CONFIRM_RECEIPT_DATA = 2;
	private HttpUtilHelper utilHelper;
	/**
	 * Shown just before the request is sent and dismissed first thing in both callbacks.
	 */
	private LoadingDialog dialog;
	private List<MyOrderDetailGoods> myOrderDetailGoodsLists = new ArrayList<MyOrderDetailGoods>();
	/**
	 * Scratch reference reused by the parsing loop; each iteration assigns a fresh object, so
	 * every list entry is a distinct instance.
	 */
	private MyOrderDetailGoods myOrderDetailGoods;
	private MyOrderDetailStateProcessAdapter orderDetailStateProcessAdapter;
	private MyOrderDetailStateProcess myOrderDetailStateProcess;
	/**
	 * Shared between the parsing in successCallback and the state-process adapter, which is handed
	 * this same list.
	 */
	private List<MyOrderDetailStateProcess> myOrderDetailStateProcessLists = new ArrayList<MyOrderDetailStateProcess>();
	/**
	 * Comes from the intent extra "sId" and is null when the launching intent did not set it.
	 */
	private String orderID;
	/**
	 * Both are reset to empty on each parse and filled only when an order was paid partly in cash
	 * and partly in points.
	 */
	private String IntegralPayPriceText, IntegralPayText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		// Must run before any view field is used; every line below relies on the injected views.
		ViewUtils.inject(this);
		tvTitle.setText("订单详情");
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		orderID = getIntent().getStringExtra("sId");
		adapter = new OrderDetailAdapter(this, myOrderDetailGoodsLists);
		nslv_order_detail.setAdapter(adapter);
		// 返回
		ll_title_bar_back.setOnClickListener(this);
		// The position indexes straight into myOrderDetailGoodsLists, which holds because the
		// adapter is backed by that same list.
		nslv_order_detail
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(OrderDetailActivity.this,
								GoodsDetailActivity.class);
						intent.putExtra("sGoodsId",
								myOrderDetailGoodsLists.get(position).sGoodsID);
						startActivity(intent);
					}
				});
		// Sent last, after the adapter and listeners are in place, so the reply always finds the
		// views ready to fill.
		getOrderDetailData(orderID);
	}

	/**
	 * listview get value
	 * 
	 * @param myOrderDetailStateProcessLists
	 */
	private void iniorderDetailStateProcess(
			List<MyOrderDetailStateProcess> myOrderDetailStateProcessLists,
			int iSendType) {
		// A new adapter is created on every successful load, over the shared list; iSendType is
		// passed so the rows can differ between in-store and delivered orders.
		orderDetailStateProcessAdapter = new MyOrderDetailStateProcessAdapter(
				this, myOrderDetailStateProcessLists,
				iSendType);
		lv_order_state_process.setAdapter(orderDetailStateProcessAdapter);
	}

	@Override
	public void onClick(View v) {
		// Only the back bar registers this listener, so only that case does anything.
		switch (v.getId()) {

		// 返回
		case R.id.ll_title_bar_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		// Dismissed before parsing so the dialog closes even when the JSON turns out to be
		// malformed.
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			// Any non-zero code, whatever the tag, shows the server message and then calls
			// Utils.intentLogin.
			if (object.getInt("code") == 0) {
				switch (tag) {
				case GET_ORDER_DETAIL_DATA:
					// UtilJSONHelper.isSuccess is a second check on the raw reply text, on top of
					// the code test above.
					if (UtilJSONHelper.isSuccess(result)) {
						// "data" and "order" are read with getString and parsed again, which works
						// whether the server sends them as nested objects or as JSON text.
						JSONObject dataObject = new JSONObject(object
								.getString("data"));
						JSONObject orderObject = new JSONObject(dataObject
								.getString("order"));
						// iSendType 0 is the in-store case. Values other than 0 and 1 leave every
						// section at its layout default.
						if (orderObject.getInt("iSendType") == 0) {
							ll_order_detail_person_info.setVisibility(View.GONE);
							ll_order_detail_freight.setVisibility(View.GONE);
							ll_order_detail_send_recepit_time
									.setVisibility(View.GONE);
							tv_order_detail_redeem_code.setText("兑换码："
									+ orderObject.getString("sCDKEY"));
							tv_order_detail_consumption.setText("到店消费");
							rl_hbd.setVisibility(View.GONE);
							rl_lunchbox.setVisibility(View.GONE);
						} else if (orderObject.getInt("iSendType") == 1) {
							tv_order_detail_redeem_code
									.setVisibility(View.GONE);
							rl_order_detail_comsume_time
									.setVisibility(View.GONE);
							tv_order_detail_name.setText(orderObject
									.getString("sReceiverName"));
							tv_order_detail_phone.setText(orderObject
									.getString("sReceiverPhone"));

							tv_order_detail_address.setText(orderObject
									.getString("sReceiverAddress"));
							// The freight is read as a string and parsed with Double.valueOf
							// before Utils.doubleTwo formats it. A non-numeric string throws
							// NumberFormatException, which the JSONException handler below does
							// not catch.
							tv_order_detail_freight.setText("\u00a5"
									+ Utils.doubleTwo(Double
											.valueOf(orderObject
													.getString("dTotalFreightPrice"))));
							// getString throws JSONException if the key is absent, so the delivery
							// and receipt time keys must be present even when they are empty.
							if (Utils.isEmpty(orderObject
									.getString("dDeliveryTime"))) {
								tv_order_detail_send_time.setText("");
							} else {
								tv_order_detail_send_time.setText(orderObject
										.getString("dDeliveryTime"));
							}

							if (Utils.isEmpty(orderObject
									.getString("sReceiveTime"))) {
								tv_order_detail_receipt_time.setText("");
							} else {
								tv_order_detail_receipt_time
										.setText(orderObject
												.getString("sReceiveTime"));
							}

							tv_order_detail_consumption.setText("知店配送");
							rl_hbd.setVisibility(View.VISIBLE);
							tv_hbd_price.setText("\u00a5"
									+ Utils.doubleTwo(orderObject
											.getDouble("dBagPrice")));
							rl_lunchbox.setVisibility(View.VISIBLE);
							tv_lunchbox_price.setText("\u00a5"
									+ Utils.doubleTwo(orderObject
											.getDouble("dLunchBoxPrice")));
						}

						tv_order_detail_store.setText(orderObject
								.getString("sStoreName"));
						tv_order_detail_store_tel.setText(orderObject
								.getString("sServicePhone"));

						// 骑手信息
						if (!Utils.isEmpty(orderObject
								.getString("RiderName"))) {
							ll_order_detail_rider_info
									.setVisibility(View.VISIBLE);
							tv_order_detail_rider.setText(orderObject
									.getString("RiderName"));
							tv_order_detail_rider_tel.setText(orderObject
									.getString("RiderPhone"));
						}

						tv_order_detail_place_time.setText(orderObject
								.getString("dBookTime"));
						tv_order_detail_order_num.setText(orderObject
								.getString("sOrderNo"));
						// 订单状态
						if (orderObject.getInt("iOrderState") == 0) {
							tv_order_detail_order_state.setText("待付款");
						} else if (orderObject.getInt("iOrderState") == 1) {
							tv_order_detail_order_state.setText("待商家接单");
						} else if (orderObject.getInt("iOrderState") == 2) {
							if (orderObject.getInt("iSendType") == 0) {
								tv_order_detail_order_state.setText("待消费");
							} else
								tv_order_detail_order_state.setText("待派单");
						} else if (orderObject.getInt("iOrderState") == 3) {
							tv_order_detail_order_state.setText("待骑手接单");
						} else if (orderObject.getInt("iOrderState") == 4) {
							tv_order_detail_order_state.setText("待骑手到店");
						} else if (orderObject.getInt("iOrderState") == 5) {
							tv_order_detail_order_state.setText("待骑手取件");
						} else if (orderObject.getInt("iOrderState") == 6) {
							tv_order_detail_order_state.setText("骑手已取件");
						} else if (orderObject.getInt("iOrderState") == 7) {
							tv_order_detail_order_state.setText("待评论");
						} else if (orderObject.getInt("iOrderState") == 8) {
							tv_order_detail_order_state.setText("已评论");
						} else if (orderObject.getInt("iOrderState") == 9) {
							tv_order_detail_order_state.setText("已拒单");
						} else if (orderObject.getInt("iOrderState") == 10) {
							tv_order_detail_order_state.setText("待转派");
						} else if (orderObject.getInt("iOrderState") == 11) {
							tv_order_detail_order_state.setText("已退款");
						} else if (orderObject.getInt("iOrderState") == 12) {
							tv_order_detail_order_state.setText("已关闭");
						}
						tv_order_detail_goods_all.setText("\u00a5"
								+ Utils.doubleTwo(Double.valueOf(orderObject
										.getString("dGoodsTotalPrice"))));
						tv_order_detail_coupon.setText("\u00a5"
								+ Utils.doubleTwo(Double.valueOf(orderObject
										.getString("dDiscountCouponsPrice"))));
						IntegralPayPriceText = "";
						IntegralPayText = "";
						// With dCashPayPrice 10 and dIntegralPayPrice 5, the payment text gets a
						// bracketed prefix holding both amounts before the ¥ order price, and the
						// pay-type label gets the +积分 suffix. If either amount is 0, both texts
						// stay empty.
						if (orderObject.getDouble("dCashPayPrice") > 0
								&& orderObject
										.getDouble("dIntegralPayPrice") > 0) {
							IntegralPayPriceText = "(现金"
									+ "\u00a5"
									+ Utils.doubleTwo(Double
											.valueOf(orderObject
													.getString("dCashPayPrice")))
									+ "+" + "积分" + "\u00a5"
									+ Utils.doubleTwo(Double
											.valueOf(orderObject
													.getString("dIntegralPayPrice")))
									+ ")";
							IntegralPayText = "+积分";
						}
						tv_order_detail_payment
								.setText(IntegralPayPriceText
										+ "\u00a5"
										+ Utils.doubleTwo(Double
												.valueOf(orderObject
														.getString("dOrderPrice"))));
						tv_order_detail_integral.setText(Utils
								.doubleTwo(Double.valueOf(orderObject
										.getString("dPresentIntegral"))));
						if (Utils.isEmpty(orderObject.getString("sBookRemark"))) {
							tv_order_detail_remark.setText("无");
						} else {
							tv_order_detail_remark.setText(orderObject
									.getString("sBookRemark"));
						}
						// sReceiveTime feeds both the receipt time of delivered orders and this
						// consumption time of in-store orders; only one of the two rows is visible
						// for a given iSendType.
						if (Utils.isEmpty(orderObject.getString("sReceiveTime"))) {
							tv_order_detail_comsume_time.setText("");
						} else {
							tv_order_detail_comsume_time.setText(orderObject
									.getString("sReceiveTime"));
						}
						// iPayType is turned into text for the emptiness test and then read with
						// getInt. Types 0 to 2 append IntegralPayText, type 3 (points only) never
						// gets the suffix, and any other value clears the label.
						if (Utils.isEmpty(orderObject.getString("iPayType") + "")) {
							tv_order_detail_pay_content.setText("");
						} else
						// 支付方式
						if (orderObject.getInt("iPayType") == 0) {
							tv_order_detail_pay_content.setText("支付宝支付"
									+ IntegralPayText);
						} else if (orderObject.getInt("iPayType") == 1) {
							tv_order_detail_pay_content.setText("微信支付"
									+ IntegralPayText);
						} else if (orderObject.getInt("iPayType") == 2) {
							tv_order_detail_pay_content.setText("银联支付"
									+ IntegralPayText);
						} else if (orderObject.getInt("iPayType") == 3) {
							tv_order_detail_pay_content.setText("积分支付");
						} else {
							tv_order_detail_pay_content.setText("");
						}
						// 获取商品数据
						JSONArray orderDetailArray = new JSONArray(dataObject
								.getString("orderDetail"));
						// An empty array skips the clear, so goods from an earlier load stay on
						// screen.
						if (orderDetailArray.length() > 0) {
							myOrderDetailGoodsLists.clear();
							for (int i = 0; i < orderDetailArray.length(); i++) {
								myOrderDetailGoods = new MyOrderDetailGoods();
								myOrderDetailGoods.sGoodsID = orderDetailArray
										.getJSONObject(i).getString("sGoodsID");
								myOrderDetailGoods.sGoodsName = orderDetailArray
										.getJSONObject(i)
										.getString("sGoodsName");
								myOrderDetailGoods.sGoodsImg = orderDetailArray
										.getJSONObject(i)
										.getString("sGoodsImg");
								myOrderDetailGoods.sGoodsNum = orderDetailArray
										.getJSONObject(i).getInt("sGoodsNum");
								myOrderDetailGoods.iActivityWay = orderDetailArray
										.getJSONObject(i).getInt("iActivityWay");
								myOrderDetailGoods.dGoodsTotalPrice = orderDetailArray
										.getJSONObject(i).getString(
												"dGoodsTotalPrice");
								myOrderDetailGoods.dPrice = orderDetailArray
										.getJSONObject(i).getString("dPrice");
								myOrderDetailGoods.dPrice1 = orderDetailArray
										.getJSONObject(i).getString("dPrice1");
								myOrderDetailGoods.dPrice2 = orderDetailArray
										.getJSONObject(i).getString("dPrice2");
								myOrderDetailGoods.sStandardName1 = orderDetailArray
										.getJSONObject(i).getString(
												"sStandardName1");
								myOrderDetailGoods.sStandardValue1 = orderDetailArray
										.getJSONObject(i).getString(
												"sStandardValue1");
								myOrderDetailGoods.sStandardName2 = orderDetailArray
										.getJSONObject(i).getString(
												"sStandardName2");
								myOrderDetailGoods.sStandardValue2 = orderDetailArray
										.getJSONObject(i).getString(
												"sStandardValue2");
								myOrderDetailGoods.sStandardName3 = orderDetailArray
										.getJSONObject(i).getString(
												"sStandardName3");
								myOrderDetailGoods.sStandardValue3 = orderDetailArray
										.getJSONObject(i).getString(
												"sStandardValue3");
								myOrderDetailGoodsLists.add(myOrderDetailGoods);
							}

						}
						// Needed because the adapter reads the list that was just mutated in
						// place; without it the list view would not redraw.
						adapter.notifyDataSetChanged();
						
						// 读取订单跟踪
						JSONArray orderStateProcessArray = new JSONArray(
								dataObject.getString("orderStateProcess"));
						// As with the goods, an empty tracking array keeps the previous entries
						// rather than clearing them.
						if (orderStateProcessArray.length() > 0) {
							myOrderDetailStateProcessLists.clear();
							for (int i = 0; i < orderStateProcessArray.length(); i++) {
								myOrderDetailStateProcess = new MyOrderDetailStateProcess();
								myOrderDetailStateProcess.iOrderState = orderStateProcessArray
										.getJSONObject(i).getInt("iOrderState");
								myOrderDetailStateProcess.dCreatTime = orderStateProcessArray
										.getJSONObject(i).getString("dCreatTime");
								myOrderDetailStateProcessLists
										.add(myOrderDetailStateProcess);
							}

						}
						// The adapter is rebuilt even when no tracking entries arrived, using
						// whatever the shared list currently holds.
						iniorderDetailStateProcess(
								myOrderDetailStateProcessLists,
								orderObject.getInt("iSendType"));
					} else {
						// Reached when the code is 0 but isSuccess rejects the reply; only the
						// server message is shown.
						Utils.showToast(this, object.getString("message"));
					}
					break;
				// On success the confirm-receipt reply shows the server message and closes the
				// screen; otherwise it only shows the message.
				case GET_CONFIRM_RECEIPT_DATA:
					if (object.getInt("code") == 0) {
						if (UtilJSONHelper.isSuccess(result)) {
							Utils.showToast(this, object.getString("message"));
							finish();
						} else {
							Utils.showToast(this, object.getString("message"));
						}
					} else {
						Utils.showToast(this, object.getString("message"));
					}
					break;
				default:
					break;
				}
			} else {
				// The screen stays open behind whatever Utils.intentLogin starts.
				Utils.showToast(this, object.getString("message"));
				Utils.intentLogin(this);
			}
		} catch (JSONException e) {
			// JSON errors are only logged, so the views filled before the failing key keep their
			// new values and the rest keep their old ones.
			e.printStackTrace();
		}

	}

	@Override
	public void errorCallback(int tag) {
		// Every failed request, whatever its tag, gets the same toast ("server connection
		// failed").
		dialog.dismiss();
		Utils.showToast(this, "服务器连接失败！");
	}

	/**
	 * 获取订单详情数据请求
	 * 
	 * @param sId
	 */
	private void getOrderDetailData(String sId) {
		try {
			// The body is a JSON object holding method, appkey, timestamp, a 10-character random
			// noncestr and the order id. It is serialized once, and Utils.setSign turns that exact
			// string into the sent body, so every field must be put before toString is called.
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.get.order.detail");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sId", sId);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(
					Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			// Shown only after the body has been built, so an exception during building leaves no
			// dialog open.
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_ORDER_DETAIL_DATA);
		} catch (Exception e) {
			// Any failure while building the request is only logged: nothing is sent, no dialog
			// shows and the user sees no message.
			e.printStackTrace();
		}
	}
}
