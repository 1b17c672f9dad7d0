/*
 * Shows the outcome of a finished payment. It reads a pay type from shared preferences and uses it
 * to choose which panels and button labels are visible. It then asks the server for the payment
 * result and fills the panels from the reply. initView lays out the screen for the pay type and
 * calls getOrderValues, which picks the id source and the API method name and passes them to
 * getOrderPayresult; the reply returns through successCallback or errorCallback under the tag
 * GET_ORDER_PAYRESULT. PAY_TYPE steers request building, reply parsing and button handling, so all
 * three must agree on its values, and iSendType from the reply later chooses which order list
 * onClick opens.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:支付结果
 */
public class PaySuccessActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.tv_pay_success)
	private TextView tv_pay_success;
	@ViewInject(R.id.tv_pay_order_num)
	private TextView tv_pay_order_num;
	@ViewInject(R.id.tv_pay_price)
	private TextView tv_pay_price;

	@ViewInject(R.id.rl_pay_success_one)
	private RelativeLayout rl_pay_success_one;
	@ViewInject(R.id.img_pay_success)
	private ImageView img_pay_success;
	@ViewInject(R.id.tv_pay_order_price)
	private TextView tv_pay_order_price;
	@ViewInject(R.id.tv_pay_order_zsjf)
	private TextView tv_pay_order_zsjf;
	@ViewInject(R.id.rl_pay_success_two)
	private RelativeLayout rl_pay_success_two;
	@ViewInject(R.id.tv_pay_order_hyjs)
	private TextView tv_pay_order_hyjs;
	@ViewInject(R.id.btn_pay_success_one)
	private Button btn_pay_success_one;
	@ViewInject(R.id.btn_pay_success_two)
	private Button btn_pay_success_two;
	@ViewInject(R.id.ll_pay_success_bottom)
	private LinearLayout ll_pay_success_bottom;

	/**
	 * Shown just before each request is sent and dismissed in both callbacks.
	 */
	private LoadingDialog dialog;
	/**
	 * Tag passed with the request and matched again in successCallback to route the reply.
	 */
	private static final int GET_ORDER_PAYRESULT = 0x00000000;
	private HttpUtilHelper utilHelper;
	/**
	 * Taken from the intent extra "orderNum" and used only in the order branch, when PAY_TYPE is
	 * none of 1 to 3.
	 */
	private String orderNum = "";
	/**
	 * Read from the intent extra "sId" for pay types 1 to 3, and also handed to the order detail
	 * page by btn_pay_success_one.
	 */
	private String sId;   //  支付成功之后给后台返回的id
	/**
	 * Collects the split order numbers one per line, so "A1,B2" builds "A1\nB2\n" before the
	 * trailing newline is cut off for display.
	 */
	private String newOrder = "";
	private String[] newOrders;
	/**
	 * Any other value, including the initial 0, selects the order branch, which shows
	 * rl_pay_success_one and sends sOrderNo instead of sId.
	 */
	private int PAY_TYPE = 0;  // 1:购买会员    2：充值优惠券    3：其他
	/**
	 * Stays 0 until a reply sets it, so tapping look-order before then opens list type 2.
	 */
	private int iSendType; //1:送货上门，0：不是

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {

		// Must run before any @ViewInject field is used, or the visibility calls below would hit
		// null views.
		ViewUtils.inject(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		// The pay type comes from shared preferences, not the intent, so whichever screen starts
		// the payment must store it first.
		PAY_TYPE = Utils.getIntegerSharedPreferences(this, "ZHIDIAN2_PAY_TYPE");
		// Types 1 to 3 share the second panel and hide the bottom bar; they differ only in the
		// first button's label, and only type 3 keeps the second button visible.
		if(PAY_TYPE == 1){
			rl_pay_success_one.setVisibility(View.GONE);
			rl_pay_success_two.setVisibility(View.VISIBLE);
			ll_pay_success_bottom.setVisibility(View.GONE);
			btn_pay_success_one.setText("返回首页");
			btn_pay_success_two.setVisibility(View.GONE);
		}else if(PAY_TYPE == 2){
			rl_pay_success_one.setVisibility(View.GONE);
			rl_pay_success_two.setVisibility(View.VISIBLE);
			ll_pay_success_bottom.setVisibility(View.GONE);
			btn_pay_success_one.setText("去干洗");
			btn_pay_success_two.setVisibility(View.GONE);
		}else if(PAY_TYPE == 3){
			rl_pay_success_one.setVisibility(View.GONE);
			rl_pay_success_two.setVisibility(View.VISIBLE);
			ll_pay_success_bottom.setVisibility(View.GONE);
			btn_pay_success_one.setText("查看订单");
			btn_pay_success_two.setText("返回首页");
		}else{
			rl_pay_success_one.setVisibility(View.VISIBLE);
			rl_pay_success_two.setVisibility(View.GONE);
		}
		/**获取传过来的值*/
		getOrderValues();
	}
	/** 获取传过来的值 */
	private void getOrderValues() {
		// Types 1 to 3 all read the "sId" extra and differ only in the API method name sent to the
		// server.
		if(PAY_TYPE == 1){
			sId = getIntent().getStringExtra("sId");
			getOrderPayresult(Utils.getUserId(this), sId, "clean.get.paybuyvipresult");
		}else if(PAY_TYPE == 2) {
			sId = getIntent().getStringExtra("sId");
			getOrderPayresult(Utils.getUserId(this), sId, "clean.get.paycouponresult");
		}else if(PAY_TYPE == 3){
			sId = getIntent().getStringExtra("sId");
			getOrderPayresult(Utils.getUserId(this), sId , "clean.get.payresult");
		}else{
			// The order number is taken from the intent extra first, then from
			// PayMethodActivity.sOrderNo, and finally from IntegralPayMethodActivity.sOrderNo,
			// which is used without an emptiness check.
			orderNum = getIntent().getStringExtra("orderNum");
			if (!Utils.isEmpty(orderNum)) { // 判断订单号不为空时
				getOrderPayresult(Utils.getUserId(this), orderNum, "order.get.payresult");
			} else if (!Utils.isEmpty(PayMethodActivity.sOrderNo)) {
				getOrderPayresult(Utils.getUserId(this), PayMethodActivity.sOrderNo, "order.get.payresult");
			} else {
				getOrderPayresult(Utils.getUserId(this), IntegralPayMethodActivity.sOrderNo, "order.get.payresult");
			}
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_look_order:  //查看订单
				// iSendType 0 opens the order list with type 2 and 1 opens it with type 3; any
				// other value opens nothing, but the screen still finishes.
				if(iSendType == 0){
					Intent orderIntent = new Intent(this, MyOrderActivity.class);
					orderIntent.putExtra("type", 2);
					startActivity(orderIntent);
				}else if(iSendType==1){
					Intent orderIntent = new Intent(this, MyOrderActivity.class);
					orderIntent.putExtra("type", 3);
					startActivity(orderIntent);
				}
				finish();
				break;
			case R.id.tv_returu_buy:   //返回首页，继续购买
				// The flag is set before MainActivity starts, and this screen is left open.
				MyApplication.isContinueBuy=true;
				startActivity(new Intent(this, MainActivity.class));
				break;

			case R.id.btn_pay_success_one:
				// Type 1 sets isContinueBuy before closing, type 2 only closes, and type 3 opens
				// the order detail with sId; for any other pay type the tap does nothing.
				if(PAY_TYPE == 1){
					MyApplication.isContinueBuy=true;
					finish();
				}else if(PAY_TYPE == 2){
					finish();
				}else if(PAY_TYPE == 3){ //去订单详情页面
					startActivity(new Intent(this, GanXiOrderDetailActivity.class).putExtra("sId", sId));
					finish();
				}
				break;

			case R.id.btn_pay_success_two:
				finish();
				break;

			case R.id.tv_pay_order_djgm: //立即购买
				startActivity(new Intent(this, BuyMemberActivity.class));
				break;
		}
	}

	/**
	 * 介绍：获取支付成功 接口
	 */
	private void getOrderPayresult(String loginmemberId, String sOrderNo, String strAPI) {
		// If building the body throws, the exception is printed and no request is sent, so the
		// dialog never shows.
		try {
			RequestParams  params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", strAPI);
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			// The same id value goes out as sOrderNo for the order branch and as sId for every
			// other pay type.
			if(PAY_TYPE == 0){
				object.put("sOrderNo", sOrderNo);
			}else{
				object.put("sId", sOrderNo);
			}
			// The whole JSON text is passed through Utils.setSign, and that result becomes the
			// UTF-8 request body.
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_ORDER_PAYRESULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		// Dismissed first so the dialog closes even when parsing throws below.
		dialog.dismiss();
		try {
			JSONObject object = new  JSONObject(result);
			int code = object.getInt("code");
			// A non-zero code shows the server message and calls Utils.intentLogin instead of
			// filling any panel.
			if (code == 0) {
				switch (tag) {
				case GET_ORDER_PAYRESULT:
					// "data" is read as a string and parsed again, which works whether the server
					// nests it as an object or as JSON text.
					JSONObject dataObject = new JSONObject(object.getString("data"));
					if(PAY_TYPE == 1){
						tv_pay_order_price.setText("支付金额：￥"+ Utils.doubleTwo(dataObject.getDouble("dPayPrice")));
						tv_pay_order_zsjf.setText("赠送积分："+dataObject.getString("dPresentIntegral"));
					}else if(PAY_TYPE == 2){
						tv_pay_order_price.setText("支付金额：￥"+ Utils.doubleTwo(dataObject.getDouble("dPayPrice")));
						tv_pay_order_zsjf.setText("赠送积分："+dataObject.getString("dPresentIntegral"));
					}else if(PAY_TYPE == 3){
						// Type 3 reuses the price view for the order number and the points view
						// for the price, and shows the bottom bar only when bIsNormal is true.
						tv_pay_order_price.setText("订单号："+ dataObject.getString("sOrderNO"));
						tv_pay_order_zsjf.setText("支付金额：￥"+Utils.doubleTwo(dataObject.getDouble("dPayPrice")));
                        if(dataObject.getBoolean("bIsNormal")){
							ll_pay_success_bottom.setVisibility(View.VISIBLE);
						}else{
							ll_pay_success_bottom.setVisibility(View.GONE);
						}
					}else{
					String sOrderNos = dataObject.getString("sOrderNos");  //订单
					double dPayPrice = dataObject.getDouble("dPayPrice");  //支付金额
					// Kept in the field so onClick can later pick the order list type.
					iSendType = dataObject.getInt("iSendType");   //1:送货上门，0：不是
					// Example: "A1,B2" splits into two entries and displays "A1\nB2"; an empty
					// sOrderNos splits into one empty entry, leaving "\n", which is cut to an
					// empty string.
					newOrders = sOrderNos.split(",");
					for (int i = 0; i < newOrders.length; i++) {
						newOrder +=newOrders[i] + "\n";
					}
					tv_pay_order_num.setText(newOrder.substring(0, newOrder.length() - 1));
					tv_pay_price.setText("¥"+ Utils.doubleTwo(dPayPrice));
				 }
					break;
				}
			}else {
				Utils.showToast(this, object.getString("message"));
				Utils.intentLogin(this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		// Any network failure for the request ends in this toast and is not retried.
		dialog.dismiss();
		Utils.showToast(this, "服务器连接失败！");
	}

}
