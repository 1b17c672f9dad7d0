/*
 * Lets the user pay an order whose number arrives in the starting Intent. On creation it fetches
 * the order's payment info, shows the amounts and lets the user pick one of four methods, with the
 * choice held in iPayType. Confirming sends an order.pay request, and successCallback tells the
 * two replies apart by tag. For Alipay, WeChat or UnionPay the reply is passed to payType, which
 * starts the matching SDK; points payment is settled by the server and opens the success screen.
 * Both requests share one HttpUtilHelper and loading dialog, and the static orderDetail must be
 * loaded before any method row is tapped.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.alipay.MyAlipay;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.PayMethodOrderDetail;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.MD5Utils;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.widget.PayTipAlertDialog;
import com.ixsario.zhidian.wxpay.WXPay;
import com.ixsario.zhidian.wxpay.WxPayEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

//支付
public class PayMethodActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	@ViewInject(R.id.edit_pay_password)
	private EditText edit_pay_password;
	@ViewInject(R.id.rl_pay_point_price)
	private RelativeLayout rl_pay_point_price;
	@ViewInject(R.id.tv_pay_point_price)
	private TextView tv_pay_point_price;
	@ViewInject(R.id.tv_order_num)
	private TextView tv_order_num;
	@ViewInject(R.id.tv_pay_price)
	private TextView tv_pay_price;//支付金额
	@ViewInject(R.id.tv_give_point)
	private TextView tv_give_point;//积分多少
	@ViewInject(R.id.tv_have_point)
	private TextView tv_have_point;//我的积分
	@ViewInject(R.id.img_union_pay_select)
	private ImageView img_union_pay_select;
	@ViewInject(R.id.img_wechat_pay_select)
	private ImageView img_wechat_pay_select;
	@ViewInject(R.id.img_alipay_select)
	private ImageView img_alipay_select;
	@ViewInject(R.id.img_point_pay_select)
	private ImageView img_point_pay_select;
	@ViewInject(R.id.tv_jigz)
	private TextView tv_jigz;
	@ViewInject(R.id.rl_point_pay)
	private RelativeLayout rl_point_pay;//积分支付布局
	
	/**
	 * The default 1 preselects WeChat. The value is sent in order.pay and also picks the branch in
	 * successCallback, so it must not change between confirming and the reply.
	 */
	private int iPayType = 1;//订单支付类型 0:支付宝，1:微信支付，2:银联支付，3:积分支付
	/**
	 * Static, so other classes can read it; initView sets it from the Intent extra "sOrderNo".
	 */
	public static String sOrderNo;//订单ID
	/**
	 * Tags handed to doCommandHttpJson come back in successCallback and errorCallback to show
	 * which request answered.
	 */
	private static final int ORDER_DETAIL = 0;
	private static final int ORDER_PAY = 1;
	/**
	 * Static and filled only by a successful ORDER_DETAIL reply. onClick reads it for the bonus
	 * points and the pay-password flag, so tapping a method row before it loads would dereference
	 * null.
	 */
	public static PayMethodOrderDetail orderDetail;
	private LoadingDialog dialog;
	private HttpUtilHelper utilHelper;
	private PayTipAlertDialog payDialog;
	/**
	 * Set in onCreate so other classes can reach the running instance.
	 */
	public static PayMethodActivity payMethodActivity;
	
	private String[] newOrders;
	/**
	 * Built from the order numbers, each followed by a newline, then shown without the last
	 * newline.
	 */
	private String newOrder = "";
	
	private WxPayEntity wxPayEntity;
	private WXPay wxPay;
	private MyAlipay myAlipay;
	private String private_key;
	private String data;
	
	/**
	 * Passed unchanged as the mode argument of UPPayAssistEx.startPay.
	 */
	private String serverMode = "01";
	/**
	 * Passed as the serial argument of UnionPay startPay; nothing shown assigns it after this.
	 */
	private String SerialNumber="";//银联使用
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_method);
		payMethodActivity = this;
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		wxPay = new WXPay();
		myAlipay = new MyAlipay(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		sOrderNo = getIntent().getStringExtra("sOrderNo");
		tv_title_bar_title.setText("支付方式");
		// On confirm the order is paid with the current iPayType and an empty password, which
		// suits only the non-points methods.
		payDialog = new PayTipAlertDialog(this, new PayTipAlertDialog.ConfirmClickListener() {
			@Override
			public void confirm() {
				payDialog.dissmiss();
				orderPay(Utils.getUserId(PayMethodActivity.this), sOrderNo, iPayType, "");
			}
		});
		getOrderDetail(Utils.getUserId(this), sOrderNo);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back://返回
			finish();
			break;
		// Only points payment needs a password. It is MD5-hashed before sending, a blank one stops
		// with a toast and no request, and the other methods send "".
		case R.id.tv_pay_confirm://确定支付
			String sPayPwd =edit_pay_password.getText().toString().trim();//支付密码
			if(iPayType==3){
				if(Utils.isEmpty(sPayPwd)){
					Utils.showToast(this, "请输入支付密码！");
					break;
				}
				orderPay(Utils.getUserId(this), sOrderNo, iPayType,MD5Utils.MD5(sPayPwd));
			}else{
				orderPay(Utils.getUserId(this), sOrderNo, iPayType,"");
			}
			break;
		// Each method row sets iPayType, marks only its own image as chosen, restores the order's
		// bonus points and hides the password field and tv_jigz, which only points payment uses.
		case R.id.rl_union_pay://银联支付
			iPayType = 2;
			tv_give_point.setText(Utils.doubleTwo(orderDetail.dSendIntegral));
			img_union_pay_select.setImageResource(R.drawable.img_choose);
			img_wechat_pay_select.setImageResource(R.drawable.img_unchoose);
			img_alipay_select.setImageResource(R.drawable.img_unchoose);
			img_point_pay_select.setImageResource(R.drawable.img_unchoose);
			edit_pay_password.setVisibility(View.GONE);
			tv_jigz.setVisibility(View.GONE);
			break;
		case R.id.rl_wechat_pay://微信支付
			iPayType = 1;
			tv_give_point.setText(Utils.doubleTwo(orderDetail.dSendIntegral));
			img_union_pay_select.setImageResource(R.drawable.img_unchoose);
			img_wechat_pay_select.setImageResource(R.drawable.img_choose);
			img_alipay_select.setImageResource(R.drawable.img_unchoose);
			img_point_pay_select.setImageResource(R.drawable.img_unchoose);
			edit_pay_password.setVisibility(View.GONE);
			tv_jigz.setVisibility(View.GONE);
			break;
		case R.id.rl_alipay://支付宝支付
			iPayType = 0;
			tv_give_point.setText(Utils.doubleTwo(orderDetail.dSendIntegral));
			img_union_pay_select.setImageResource(R.drawable.img_unchoose);
			img_wechat_pay_select.setImageResource(R.drawable.img_unchoose);
			img_alipay_select.setImageResource(R.drawable.img_choose);
			img_point_pay_select.setImageResource(R.drawable.img_unchoose);
			edit_pay_password.setVisibility(View.GONE);
			tv_jigz.setVisibility(View.GONE);
			break;
		// Without a pay password set, this opens SetPayPwdActivity and leaves iPayType unchanged.
		// Otherwise points is selected, the bonus shows "0.00" and the password field appears.
		case R.id.rl_point_pay://积分支付
			if (!orderDetail.bIsPayPwd) {
				startActivity(new Intent(this, SetPayPwdActivity.class));
			}else{
				iPayType = 3;
				tv_give_point.setText("0.00");
				img_union_pay_select.setImageResource(R.drawable.img_unchoose);
				img_wechat_pay_select.setImageResource(R.drawable.img_unchoose);
				img_alipay_select.setImageResource(R.drawable.img_unchoose);
				img_point_pay_select.setImageResource(R.drawable.img_choose);
				edit_pay_password.setVisibility(View.VISIBLE);
				tv_jigz.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is dismissed for every reply. A top-level code other than 0 shows the message and
	 * sends the user to login; otherwise isSuccess decides between using the data and showing the
	 * message. JSON errors are only printed.
	 */
	@Override
	public void successCallback(int tag, String result) {
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			if(code==0){
				switch (tag) {
				case ORDER_DETAIL:
					if(UtilJSONHelper.isSuccess(result)){
						orderDetail = UtilJSONHelper.getSingleBean(object.getString("data"), PayMethodOrderDetail.class);
						if(orderDetail==null){
							Utils.showToast(this, "获取订单信息失败！");
							break;
						}
						// sOrderNos is comma-separated. For example "A1,A2" builds "A1\nA2\n", and
						// the substring drops the final newline so two lines show.
						newOrders = orderDetail.sOrderNos.split(",");
						for(int i=0;i<newOrders.length;i++){
							newOrder +=newOrders[i]+"\n";
						}
						tv_order_num.setText(newOrder.substring(0,newOrder.length()-1));
						tv_pay_price.setText("¥"+Utils.doubleTwo(orderDetail.dPayPrice));
						tv_give_point.setText(Utils.doubleTwo(orderDetail.dSendIntegral));
						tv_have_point.setText(Utils.doubleTwo(orderDetail.memberIntegral));
						// The points-price row appears only when that price is positive. If cash
						// is also due, the points-payment row is hidden, so points cannot be
						// chosen.
						if(orderDetail.dIntegralPayPrice>0){
							tv_pay_point_price.setText("¥"+Utils.doubleTwo(orderDetail.dIntegralPayPrice));
							rl_pay_point_price.setVisibility(View.VISIBLE);
							if(orderDetail.dPayPrice>0){
								rl_point_pay.setVisibility(View.GONE);
							}
						}
					}else{
						Utils.showToast(this, object.getString("message"));
					}
					break;
				case ORDER_PAY:
					if(UtilJSONHelper.isSuccess(result)){
						// For the external methods, the "data" field is a JSON string that has to
						// be parsed a second time.
						if (iPayType == 0 || iPayType == 1 || iPayType == 2) {
							JSONObject dataObject = new JSONObject(object.getString("data"));
							if (iPayType == 0) {
								data = dataObject.getString("data");
								private_key = dataObject.getString("private_key");
								try {
									// Alipay's order info arrives URL-encoded; it is decoded as
									// UTF-8, then passed with the key to MyAlipay.
									String sOrderInfo = URLDecoder.decode(data, "UTF-8");
									payType(1, null, private_key, sOrderInfo);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							} else if (iPayType == 1) {
								data = dataObject.getString("data");
								// payType reads the field wxPayEntity rather than an argument, so
								// it must be set before payType(2) runs.
								wxPayEntity = UtilJSONHelper.getSingleBean(data, WxPayEntity.class);//wx
								payType(2, null, null, null);
							} else if (iPayType == 2) {
								payType(3, SerialNumber, null, null);
							}
						} else if (iPayType == 3) {
							Utils.showToast(this, object.getString("message"));
							Intent intent = new Intent(this, PaySuccessActivity.class);
							startActivity(intent);
							finish();
						}
					}else{
						Utils.showToast(this, object.getString("message"));
					}
					break;
				default:
					break;
				}
			}else{
				Utils.showToast(this, object.getString("message"));
				Utils.intentLogin(this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		// Covers network failure for either tag; the dialog shown before the request is closed
		// here.
		dialog.dismiss();
		Utils.showToast(this, "服务器连接失败！");
	}
	
	//订单详情
	private void getOrderDetail(String loginmemberId,String sOrderNo) {
		// The request JSON carries the method name, appkey, timestamp, a 10-character nonce,
		// member id and order number. Utils.setSign turns that text into the body, and the dialog
		// shows just before sending.
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "order.get.payinfo");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("sOrderNo", sOrderNo);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, ORDER_DETAIL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//订单支付
	private void orderPay(String loginmemberId,String sOrderNo,int iPayType,String sPayPwd) {
		// 商品订单(0)：支付结果页按此类型显示
		Utils.putIntegerSharedPreferences(this, "ZHIDIAN2_PAY_TYPE", 0);
		// Uses the same signed envelope as getOrderDetail, plus iPayType and sPayPwd. The
		// parameter hides the field of the same name, but every caller passes the field's value.
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "order.pay");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("sOrderNo", sOrderNo);
			object.put("iPayType", iPayType);
			object.put("sPayPwd", sPayPwd);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, ORDER_PAY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Its codes differ from iPayType: 1 is Alipay, 2 WeChat and 3 UnionPay. For example, iPayType
	 * 0 leads to payType(1).
	 */
	private void payType(int iPayMedthod,String SerialNumber,String private_key,String data){
		switch (iPayMedthod) {
		case 1://支付宝
			myAlipay.pay(private_key, data);
			break;
		case 2://微信支付
			// If isWxPay fails, the user gets a toast and no payment is attempted.
			if (wxPay.isWxPay()) {
				wxPay.myWxPay(wxPayEntity);
			} else {
				Utils.showToast(this, "支付失败！您的微信版本过低或者您还没有安装微信");
			}
			break;
		case 3://银联
			// The UnionPay result returns to this activity through onActivityResult.
			int ret = UPPayAssistEx.startPay(this, null, null, SerialNumber, serverMode);
			// -1: 未安装银联支付插件
			if (ret == -1) {
				UPPayAssistEx.installUPPayPlugin(this);
			}
			break;

		default:
			break;
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without an Intent, such as from SetPayPwdActivity, is ignored.
        if (data == null) {
            return;
        }
        String msg = "";
        // 支付控件返回字符串:success、fail、cancel 分别代表支付成功,支付失败,支付取消
        String str = data.getExtras().getString("pay_result");

        // Any other value leaves msg empty, but the toast is still shown.
        if (str.equalsIgnoreCase("success")) {
            msg = "支付成功！";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "支付取消";
        }
         Utils.showToast(this, msg);
   }
}
