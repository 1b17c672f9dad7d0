/*
 * Shows how much of an order can be paid with points and submits that payment. initView reads the
 * order number from the "sOrderNo" intent extra and requests order.get.payinfo. successCallback
 * with tag ORDER_DETAIL fills the views and stores orderDetail. The confirm button checks the
 * typed pay password, hashes it with MD5 and sends order.pay. A successful ORDER_PAY reply opens
 * PaySuccessActivity and closes this page. Both requests share one loading dialog, and the integer
 * tag is how the shared callbacks tell the two replies apart.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.PayMethodOrderDetail;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.MD5Utils;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.PayTipAlertDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分支付页面
 */

public class IntegralPayMethodActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback{

	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;//标题
	
	@ViewInject(R.id.tv_order_num)
	private TextView tv_order_num;//订单号
	@ViewInject(R.id.tv_give_point)
	private TextView tv_give_point;//赠送积分
	@ViewInject(R.id.tv_jigz)
	private TextView tv_jigz;//积分规则
	@ViewInject(R.id.tv_have_point)
	private TextView tv_have_point;//当前拥有积分
	@ViewInject(R.id.tv_pay_point_price)
	private TextView tv_pay_point_price;//积分支付金额
	@ViewInject(R.id.tv_pay_price)
	private TextView tv_pay_price;//应付款金额
	
	@ViewInject(R.id.edit_pay_password)
	private EditText edit_pay_password;
	@ViewInject(R.id.rl_point_pay)
	private RelativeLayout rl_point_pay;
	@ViewInject(R.id.rl_pay_point_price)
	private RelativeLayout rl_pay_point_price;
	
	/**
	 * One loading dialog serves both requests: it is shown just before each request is sent and
	 * dismissed at the start of whichever callback fires.
	 */
	private LoadingDialog dialog;
	
	private PayTipAlertDialog payDialog;
	
	private HttpUtilHelper utilHelper;
	
	/**
	 * These tags are passed to doCommandHttpJson and come back in successCallback and
	 * errorCallback, so one callback can tell the order-info reply from the payment reply.
	 */
	private static final int ORDER_DETAIL = 0;//订单支付信息
	private static final int ORDER_PAY = 1;//订单支付
	
	private int iPayType = 3; //3.积分支付  
	
	/**
	 * Static, so each new launch of this screen overwrites it. It is set from the intent extra in
	 * initView and reused for both requests and for the success screen.
	 */
	public static String sOrderNo;
	private String[] newOrders;
	/**
	 * Built by appending each order number and a newline while the ORDER_DETAIL reply is rendered.
	 */
	private String newOrder = "";//新的订单号
	
	public static IntegralPayMethodActivity payMethodActivity = null;
	/**
	 * Static and null until the order-info reply parses, so the set-password shortcut in onClick
	 * does nothing before the detail has loaded.
	 */
	public static PayMethodOrderDetail orderDetail = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_pay_method);
		payMethodActivity = this;
		
		MyApplication.addActivity(this);
		
		initView();
	}
	
	private void initView(){
		ViewUtils.inject(this);
		
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
					
		sOrderNo = getIntent().getStringExtra("sOrderNo");
		
		tv_title_bar_title.setText("积分支付");
		
		// The confirm handler dismisses the tip dialog and submits the payment with an empty
		// string as the password instead of a hashed one.
		payDialog = new PayTipAlertDialog(this, new PayTipAlertDialog.ConfirmClickListener() {
			@Override
			public void confirm() {
				payDialog.dissmiss();
				
				orderPay(Utils.getUserId(IntegralPayMethodActivity.this), sOrderNo, iPayType, "");
			}
		});
		
		// Order info is requested as soon as the screen is built, and the views stay unfilled
		// until the ORDER_DETAIL reply arrives.
		getOrderDetail(Utils.getUserId(this), sOrderNo);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			finish();
			break;
		case R.id.rl_point_pay:
			// Opens password setup only when the loaded detail says no pay password is set.
			if(orderDetail != null && !orderDetail.bIsPayPwd){
				startActivity(new Intent(this, SetPayPwdActivity.class));
			}
			break;
		case R.id.tv_pay_confirm:
			// The password is trimmed and must not be empty; only its MD5 hash is sent, as
			// sPayPwd.
			String sPayPwd = edit_pay_password.getText().toString().trim();
			if(Utils.isEmpty(sPayPwd)){
				Utils.showToast(this, "请输入支付密码！");
				return;
			}
			orderPay(Utils.getUserId(this), sOrderNo, iPayType,MD5Utils.MD5(sPayPwd));
			break;
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			// Any code other than 0 shows the server message and opens the login screen, whichever
			// request it answers.
			if(code==0){
				switch (tag) {
				case ORDER_DETAIL:
					// A code of 0 alone is not enough: UtilJSONHelper.isSuccess must also pass
					// before the data field is parsed.
					if(UtilJSONHelper.isSuccess(result)){						
						orderDetail= UtilJSONHelper.getSingleBean(object.getString("data"), PayMethodOrderDetail.class);
						if(orderDetail ==null){
							Utils.showToast(this, "获取订单信息失败！");
							return;
						}
						
						// The comma-separated order numbers are shown one per line. For example,
						// "A,B" is built as A, newline, B, newline, and the substring then drops
						// the trailing newline.
						newOrders = orderDetail.sOrderNos.split(",");
						for(int i=0;i<newOrders.length;i++){
							newOrder = newOrder + newOrders[i] + "\n";
						}
						tv_order_num.setText(newOrder.substring(0, newOrder.length() - 1));
						tv_pay_price.setText("¥" + Utils.doubleTwo(orderDetail.dPayPrice));
						tv_give_point.setText(Utils.doubleTwo(orderDetail.dSendIntegral));
						tv_have_point.setText(Utils.doubleTwo(orderDetail.memberIntegral));
						tv_pay_point_price.setText("¥"+Utils.doubleTwo(orderDetail.dIntegralPayPrice));

						// The points-price row is revealed only after the detail has loaded
						// successfully.
						rl_pay_point_price.setVisibility(View.VISIBLE);
					}else{
						Utils.showToast(this, object.getString("message"));
					}
					break;
				case ORDER_PAY:
					if(UtilJSONHelper.isSuccess(result)){
						Utils.showToast(this, object.getString("message"));//支付成功
						Intent intent = new Intent(this, PaySuccessActivity.class);
						intent.putExtra("orderNum", sOrderNo);
						startActivity(intent);
						// Finishing means back from the success screen does not return to this
						// payment page.
						finish();
					}else{
						Utils.showToast(this, object.getString("message"));//支付失败
					}
					break;
				}
				
			}else{
				Utils.showToast(this, object.getString("message"));
				Utils.intentLogin(this);//跳转到登录界面
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		// A network failure for either tag ends the same way: the dialog closes and a generic
		// connection-failure toast appears.
		dialog.dismiss();
		Utils.showToast(this, "服务器连接失败！");
	}
	
	/**
	 * 订单基本信息
	 * @param loginmemberId
	 * @param sOrderNo
	 */
	private void getOrderDetail(String loginmemberId, String sOrderNo){
		try {
			com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			// Each request carries a fresh timestamp and a 10-character random nonce. The JSON
			// text is passed through Utils.setSign, and the returned string becomes the UTF-8
			// body.
			object.put("method", "order.get.payinfo");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("sOrderNo", sOrderNo);
			
			String strSignString = object.toString();
			StringEntity entity = new StringEntity(Utils.setSign(strSignString), "UTF-8");
			params.setBodyEntity(entity);
			params.setContentType("applicatin/json");
			// The dialog is shown only after the body is built, so an exception while building it
			// skips both the dialog and the request.
			dialog.show();
			utilHelper.doCommandHttpJson(params, ORDER_DETAIL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 订单支付
	 * @param loginmemberId 会员ID
	 * @param sOrderNo 订单号
	 * @param iPayType 支付方式（3.积分支付）
	 * @param sPayPwd 支付密码
	 */
	private void orderPay(String loginmemberId, String sOrderNo, int iPayType, String sPayPwd){
		// 商品订单(0)：支付结果页按此类型显示
		Utils.putIntegerSharedPreferences(this, "ZHIDIAN2_PAY_TYPE", 0);
		try {
			com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "order.pay");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("sOrderNo", sOrderNo);
			// This is always 3 from this screen, taken from the iPayType field.
			object.put("iPayType", iPayType);
			// Empty when the payment comes from the tip dialog; otherwise it is the MD5 hash of
			// the typed password.
			object.put("sPayPwd", sPayPwd);

			String strSignString = object.toString();
			StringEntity entity = new StringEntity(Utils.setSign(strSignString), "UTF-8");
			params.setBodyEntity(entity);
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, ORDER_PAY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
