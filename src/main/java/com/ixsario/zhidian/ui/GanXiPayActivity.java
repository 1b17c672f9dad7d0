/*
 * Shows the payment details for the shop whose sId arrives in the intent, and starts payment
 * through WeChat or Alipay. On creation it clears the shared coupon and requests the pay info with
 * tag 0. Returning from the coupon picker requests it again when a coupon has been set. The pay
 * button sends the pay type, coupon and remark with tag 1. successCallback routes each reply by
 * its tag, either filling the price views or passing the returned data to the matching payment
 * wrapper.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.alipay.MyAlipay;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.Coupon;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.wxpay.WXPay;
import com.ixsario.zhidian.wxpay.WxPayEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GanXiPayActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback
{
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	@ViewInject(R.id.tv_gxpay_zsjf)
	private TextView tv_gxpay_zsjf;
	@ViewInject(R.id.tv_gxpay_yhmoney)
	private TextView tv_gxpay_yhmoney;
	@ViewInject(R.id.tv_gxpay_tprice)
	private TextView tv_gxpay_tprice;
	@ViewInject(R.id.tv_gxpay_price)
	private TextView tv_gxpay_price;
	@ViewInject(R.id.tv_gxpay_ordernum)
	private TextView tv_gxpay_ordernum;
	@ViewInject(R.id.et_gxpay_bz)
	private EditText et_gxpay_bz;
	@ViewInject(R.id.img_gxpay_wechat)
	private ImageView img_gxpay_wechat;
	@ViewInject(R.id.img_gxpay_alipay)
	private ImageView img_gxpay_alipay;
	
	private Intent intent;
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	private MyAlipay myAlipay;//支付宝工具类
	private WXPay wxPay;
	/**
	 * Sent with clean.pay, and read again when that reply arrives to choose the payment branch in
	 * successCallback.
	 */
	private int iPayType = 1;//支付类型 0:支付宝 ;  1：微信
	private String strBeiZhu;
	/**
	 * Points at the most recently created instance and is set in inintView.
	 */
	public static GanXiPayActivity ganXiPayActivity = null;
	/**
	 * The coupon is static so that SelectCouponActivity can set it; each new pay screen starts
	 * without one.
	 */
	public static Coupon coupon = null;//优惠券
	/**
	 * Shop id taken from the launching intent; it is static, so onRestart reuses it when it
	 * requests the pay info again.
	 */
	public static String sId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gxpay);
		
		MyApplication.addActivity(this);
		
		inintView();
	}
	
	/**
	 * Runs when the user comes back, for example from SelectCouponActivity. If a coupon has been
	 * set, the pay info is requested again so the discounted price and coupon amount refresh; with
	 * no coupon, the earlier figures stay.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (coupon != null) {
			getOrder(MyApplication.userId, sId, coupon);
		}
	}
	
	/**
	 * 初始化
	 */
	private void inintView()
	{
		ViewUtils.inject(this);
		ganXiPayActivity = this;
		

		wxPay = new WXPay();
		myAlipay = new MyAlipay(this);
		
		sId = getIntent().getStringExtra("sId");
		// Cleared before the first request so that a coupon left in the static field by an earlier
		// pay screen is not sent.
		coupon = null;
		tv_title_bar_title.setText("支付方式");
		
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		getOrder(MyApplication.userId, sId, coupon);
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back://返回上一页
			finish();
			break;
		case R.id.rl_gxpay_2:
			// The picker gets the shop id as ids plus the GanXi flag; the chosen coupon comes back
			// through the static coupon field, which onRestart reads.
			intent = new Intent(this, SelectCouponActivity.class);
			intent.putExtra("flag", "GanXi");
			intent.putExtra("ids", sId);
			startActivity(intent);
			
			break;
		case R.id.rl_gxpay_wechat://微信选择
			iPayType = 1;
			img_gxpay_wechat.setImageResource(R.drawable.img_choose);
			img_gxpay_alipay.setImageResource(R.drawable.img_unchoose);
			break;
		case R.id.rl_gxpay_alipay://支付宝选择
			iPayType = 0;
			img_gxpay_wechat.setImageResource(R.drawable.img_unchoose);
			img_gxpay_alipay.setImageResource(R.drawable.img_choose);
			break;
		case R.id.btn_gxpay_bug://付款到指店
			// The trimmed remark is sent as sRemark; a null coupon is sent as an empty sCouponId.
			strBeiZhu = et_gxpay_bz.getText().toString().trim();
			getPayValues(MyApplication.userId, sId, iPayType, coupon, strBeiZhu);
			break;
		default:
			break;
		}
	}

	
	/**
	 * 获取订单信息
	 * @param loginmemberId 登录人ID
	 * @param sId 杆洗店家ID
	 * @param coupon 优惠券
	 */
	private void getOrder(String loginmemberId,String sId,Coupon coupon){
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject obj = new JSONObject();
			obj.put("method", "clean.get.payinfo");
			obj.put("appkey", "YOUR_APP_KEY");
			obj.put("timestamp", Utils.getTimestamp());
			obj.put("noncestr", Utils.getRandomString(10));
			obj.put("loginmemberId", loginmemberId);
			obj.put("sId", sId);
			if (coupon != null) {
				obj.put("sCouponId", coupon.sId);
			}else{
				obj.put("sCouponId", "");
			}
			
			// Signs the unsigned JSON, then drops its closing brace and appends the signature
			// field, so the signature covers every other field. Example: {"a":1} becomes
			// {"a":1,"signature":"<sign>"}. The comma is valid because the object always has
			// fields by this point.
			String jsonstr = obj.toString();
			jsonstr = jsonstr.subSequence(0, jsonstr.length() - 1)
					+ ",\"signature\":" + "\"" + Utils.buildSign(jsonstr) + "\""
					+ "}";
			params.setBodyEntity(new StringEntity(jsonstr,"UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			// Tag 0 marks this as the pay-info request in successCallback.
			utilHelper.doCommandHttpJson(params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 支付 
	 * @param loginmemberId 登录人ID
	 * @param sId 杆洗店家ID
	 * @param iPayType 支付类型（1微信，0支付宝）
	 * @param coupon 优惠券
	 * @param sRemark 备注
	 */
	private void getPayValues(String loginmemberId,String sId,int iPayType,Coupon coupon,String sRemark){
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject obj = new JSONObject();
			obj.put("method", "clean.pay");
			obj.put("appkey", "YOUR_APP_KEY");
			obj.put("timestamp", Utils.getTimestamp());
			obj.put("noncestr", Utils.getRandomString(10));
			obj.put("loginmemberId", loginmemberId);
			obj.put("sId", sId);
			obj.put("iPayType", iPayType);
			obj.put("sRemark", sRemark);
			if (coupon != null) {
				obj.put("sCouponId", coupon.sId);
			}else{
				obj.put("sCouponId", "");
			}
			
			String jsonstr = obj.toString();
			jsonstr = jsonstr.subSequence(0, jsonstr.length() - 1)
					+ ",\"signature\":" + "\"" + Utils.buildSign(jsonstr) + "\""
					+ "}";
			params.setBodyEntity(new StringEntity(jsonstr,"UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			// Tag 1 sends the reply to the payment branch of successCallback.
			utilHelper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void successCallback(int tag, String result) {
		try {
			dialog.dismiss();
			JSONObject obj = new JSONObject(result);
			// For either tag, a reply with success false only shows the server's message and
			// changes nothing else.
			if (!obj.getBoolean("success")) {
				Utils.showToast(this, obj.getString("message"));
			}else{
				switch (tag) {
				case 0:
					// dPayPrice fills both the total view and the amount-due view.
					tv_gxpay_tprice.setText("￥" + obj.getJSONObject("data").getString("dPayPrice"));
					tv_gxpay_price.setText("应付金额：￥" + obj.getJSONObject("data").getString("dPayPrice"));
					tv_gxpay_ordernum.setText("订单编号：" + obj.getJSONObject("data").getString("sOrderNO"));
					tv_gxpay_zsjf.setText("赠送积分：" + obj.getJSONObject("data").getString("dSendIntegral"));
					tv_gxpay_yhmoney.setText("已优惠" + obj.getJSONObject("data").getString("dCouponPrice") + "元");
					break;
				case 1:
					if (iPayType == 1 ) {//微信支付
						if (wxPay.isWxPay()) {//判断是否可以微信支付
							// Stores 3 under ZHIDIAN2_PAY_TYPE before payment starts; on this
							// branch that happens only when the WeChat client check passes.
							Utils.putIntegerSharedPreferences(this, "ZHIDIAN2_PAY_TYPE", 3);
							WxPayEntity wxPayEntity = UtilJSONHelper.getSingleBean(obj.getJSONObject("data").getString("data"), WxPayEntity.class);
							wxPay.myWxPay(wxPayEntity);
						}else {
							Utils.showToast(this, "支付失败，请检查微信是否安装了微信客户端，或微信版本过低");
						}
					}else {//支付宝
						Utils.putIntegerSharedPreferences(this, "ZHIDIAN2_PAY_TYPE", 3);
						// The Alipay wrapper receives both the private_key string and the data
						// string from the reply's data object.
						myAlipay.pay(obj.getJSONObject("data").getString("private_key"), obj.getJSONObject("data").getString("data"));
					}
					break;
					
				default:
					break;
				}
			}
		} catch (Exception e) {
			// A missing field or malformed JSON ends up here, after the loading dialog has already
			// been dismissed.
			Utils.showToast(this, "数据解析异常，请稍后再试");
		}
	}

	
	@Override
	public void errorCallback(int tag) {
		try {
			// A network failure on either tag hides the dialog and shows one generic toast.
			dialog.dismiss();
			Utils.showToast(this, "服务连接异常，请稍后再试");
		} catch (Exception e) {
		}
	}
}
