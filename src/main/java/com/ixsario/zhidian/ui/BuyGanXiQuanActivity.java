/*
 * Lets the user choose a number of dry-cleaning coupons, shows the unit and total price, and
 * starts a WeChat or Alipay payment for them. onCreate builds the views and helpers, then requests
 * the page data with tag 0; the reply's price fills dPrice and its HTML goes into the WebView. The
 * quantity field, the plus and minus buttons and the price reply all recompute the total as buyNum
 * × dPrice. The buy button posts an order with tag 1, and successCallback stores the returned
 * order id in sId and passes the payment data to the chosen payment SDK.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.alipay.MyAlipay;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.ixsario.zhidian.wxpay.WXPay;
import com.ixsario.zhidian.wxpay.WxPayEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.net.URLDecoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 购买干洗券页面
 */
public class BuyGanXiQuanActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback {
	/**
	 * Set to the live instance in inintView and exposed statically, alongside sId, for code
	 * outside this activity.
	 */
	public static BuyGanXiQuanActivity buyGanXiQuanActivity;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	@ViewInject(R.id.et_gmgxq_num)
	private EditText et_gmgxq_num;
	@ViewInject(R.id.img_gmgxq_wechat)
	private ImageView img_gmgxq_wechat;
	@ViewInject(R.id.img_gmgxq_alipay)
	private ImageView img_gmgxq_alipay;
	@ViewInject(R.id.tv_gmgxq_price)
	private TextView tv_gmgxq_price;
	@ViewInject(R.id.tv_gmgxq_tprice)
	private TextView tv_gmgxq_tprice;
	@ViewInject(R.id.wv_buy_gxq)
	private WebView wv_buy_gxq;
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	/**
	 * Current quantity, kept in step with the text field by the TextWatcher and the plus and minus
	 * buttons; the minus button never takes it below 0.
	 */
	private int buyNum = 0;
	/**
	 * Unit price from the page reply; it stays 0.00 until the reply arrives, so any total shown
	 * before then is ¥0.00.
	 */
	private double dPrice = 0.00;
	/** 0支付宝支付 1微信支付 */
	private int iPayType = 1;
	private WXPay wxPay;
	private MyAlipay myAlipay;
	/**
	 * Order id from the buy reply, overwritten on each successful tag 1 response.
	 */
	public static String sId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_gxq);
		MyApplication.addActivity(this); //添加Activity到MyApplication中
		inintView();
	}
	
	private void inintView() {
		// Injection must run before any @ViewInject field is used, so it comes first.
		ViewUtils.inject(this);
		buyGanXiQuanActivity = this;
		tv_title_bar_title.setText("购买干洗券"); //设置标题栏的标题
		wxPay = new WXPay();
		myAlipay = new MyAlipay(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		onClickListener();
		//加载购买干洗券界面数据
		getBuyCouponPage();
	}
	
	//添加监听事件
	private void onClickListener() {
		et_gmgxq_num.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Blank input means zero coupons; non-numeric or overflowing input makes
					// parseInt throw, the catch swallows it, and buyNum keeps its previous value.
					if (Utils.isEmpty(s.toString().trim())) {
						buyNum = 0;
						tv_gmgxq_tprice.setText("¥0.00");
					}else{
						buyNum = Integer.parseInt(s.toString().trim());
						// The total is buyNum × dPrice, for example 3 × 12.5 = 37.5, formatted
						// through Utils.doubleTwo.
						tv_gmgxq_tprice.setText("¥" + Utils.doubleTwo(buyNum * dPrice));
					}
				} catch (Exception e) {}
			}
		});
	}
	
	/**页面View点击事件*/
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back: //标题栏返回
			finish();
			break;
		case R.id.iv_gmgxq_jian: //减
			try {
				// This guard keeps the count from going negative; at 0 only the total text is
				// reset.
				if (buyNum != 0) {
					buyNum --;
					// setText also fires afterTextChanged, which parses the same number again, so
					// buyNum and the field stay consistent.
					et_gmgxq_num.setText(buyNum + "");
					tv_gmgxq_tprice.setText("¥" + Utils.doubleTwo(buyNum * dPrice));
				}else{
					tv_gmgxq_tprice.setText("¥0.00");
				}
			} catch (Exception e) {}
			break;
		case R.id.iv_gmgxq_add: //加
			try {
				buyNum ++;
				et_gmgxq_num.setText(buyNum + "");
				tv_gmgxq_tprice.setText("¥" + Utils.doubleTwo(buyNum * dPrice));
			} catch (Exception e) {}
			break;
		case R.id.rl_gmgxq_wechat: //微信支付
			iPayType = 1;
			img_gmgxq_wechat.setImageResource(R.drawable.img_choose);
			img_gmgxq_alipay.setImageResource(R.drawable.img_unchoose);
			break;
		case R.id.rl_gmgxq_alipay: //支付宝支付
			iPayType = 0;
			img_gmgxq_wechat.setImageResource(R.drawable.img_unchoose);
			img_gmgxq_alipay.setImageResource(R.drawable.img_choose);
			break;
		case R.id.btn_gmgxq_bug: //购买
			// Only a zero count is refused here; any other parsed number is sent as it is.
			if (buyNum == 0) {
				Utils.showToast(BuyGanXiQuanActivity.this, "购买数量必须大于0");
			}else{
				//提交购买干洗券
				submitBuyCoupon(MyApplication.userId, buyNum, iPayType);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 购买干洗券界面
	 */
	private void getBuyCouponPage(){
		try {
        	RequestParams params = new RequestParams("UTF-8");
        	JSONObject object = new JSONObject();
        	object.put("method", "clean.buycouponpage"); //方法名
        	object.put("appkey", "YOUR_APP_KEY");
        	object.put("timestamp", Utils.getTimestamp()); //时间戳
        	object.put("noncestr", Utils.getRandomString(10)); //随机字符串
        	String strJSON = object.toString();
        	// The signature is computed over the JSON without it; then the closing brace is cut
        	// off and the signature is appended as one more field, so {"method":"x"} becomes
        	// {"method":"x","signature":"…"}.
        	String bodyParams = strJSON.substring(0, strJSON.length()-1) + ",\"signature\":\"" + Utils.buildSign(strJSON) + "\"}";
    		StringEntity bodyEntity = new StringEntity(bodyParams, "UTF-8");
    		params.setBodyEntity(bodyEntity);
    		params.setContentType("applicatin/json");
    		// Both successCallback and errorCallback dismiss this dialog.
    		dialog.show();
			// Tag 0 sends the reply to the page-data branch of successCallback.
			utilHelper.doCommandHttpJson(params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 购买干洗卷提交
	 */
	private void submitBuyCoupon(String loginmemberId, int iCount, int iPayType){
		try {
        	RequestParams params = new RequestParams("UTF-8");
        	JSONObject object = new JSONObject();
        	object.put("method", "clean.buycoupon"); //方法名
        	object.put("appkey", "YOUR_APP_KEY");
        	object.put("timestamp", Utils.getTimestamp()); //时间戳
        	object.put("noncestr", Utils.getRandomString(10)); //随机字符串
        	object.put("loginmemberId", loginmemberId);//用户ID
        	object.put("iCount", iCount);//干洗券数量
        	object.put("iPayType", iPayType);
        	String strJSON = object.toString();
        	// Signed the same way, so loginmemberId, iCount and iPayType are covered by the
        	// signature.
        	String bodyParams = strJSON.substring(0, strJSON.length()-1) + ",\"signature\":\"" + Utils.buildSign(strJSON) + "\"}";
    		StringEntity bodyEntity = new StringEntity(bodyParams, "UTF-8");
    		params.setBodyEntity(bodyEntity);
    		params.setContentType("applicatin/json");
    		dialog.show();
			// Tag 1 sends the reply to the payment branch of successCallback.
			utilHelper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 网络访问成功回调（覆写方法）
	 * @param connectTag 网络请求返回的标签
	 * @param result 网络访问返回的数据
	 */
	@Override
	public void successCallback(int connectTag, String result) {
		try {
			// The dialog is closed first so it also closes when parsing below fails.
			dialog.dismiss();
			JSONObject object = new JSONObject(result);
			if (object.getBoolean("success")) {
				switch (connectTag) {
				case 0: //购买干洗券界面
					dPrice = object.getJSONObject("data").getDouble("dPrice");
					tv_gmgxq_price.setText("¥" + Utils.doubleTwo(dPrice) +"/" + "张");
					// The total is recomputed here because any quantity entered before the price
					// arrived was multiplied by 0.
					tv_gmgxq_tprice.setText("¥" + Utils.doubleTwo(buyNum * dPrice));
					String sContent = object.getJSONObject("data").getString("sContent");
					// sContent arrives URL-encoded; it is decoded, passed through
					// Utils.getNewContent and loaded as HTML with no base URL.
					wv_buy_gxq.loadDataWithBaseURL(null, Utils.getNewContent(URLDecoder.decode(sContent, "utf-8")),  
                            "text/html", "UTF-8", null);
					break;
				case 1: //购买干洗券提交
					sId = object.getJSONObject("data").getString("sId");
					Log.d("ixsario","sId=====>"+sId);
					// iPayType is read when the reply arrives, not when buy was pressed.
					if (iPayType == 1){
						// If WeChat is unavailable, only a toast is shown and the preference is
						// left unchanged.
						if (wxPay.isWxPay()) {
							// This screen stores 2 under this key and BuyMemberActivity stores 1,
							// so the value shows which screen started the latest payment.
							Utils.putIntegerSharedPreferences(this, "ZHIDIAN2_PAY_TYPE", 2);
							wxPay.myWxPay(UtilJSONHelper.getSingleBean(object.getJSONObject("data").getString("data"), WxPayEntity.class));
						}else{
							Utils.showToast(BuyGanXiQuanActivity.this, "支付失败，请检查微信是否安装了微信客户端，或微信版本过低");
						}
					}else{
						Utils.putIntegerSharedPreferences(this, "ZHIDIAN2_PAY_TYPE", 2);
						// Alipay receives the private_key and data fields of the reply.
						myAlipay.pay(object.getJSONObject("data").getString("private_key"), object.getJSONObject("data").getString("data"));
					}
					break;
				}
			}else{
				Utils.showToast(BuyGanXiQuanActivity.this, object.getString("message"));
			}
		} catch (Exception e) {
			// A missing field or malformed JSON lands here, including failures inside the payment
			// calls.
			Utils.showToast(BuyGanXiQuanActivity.this, "数据解析异常，请稍后再试");
		}
		
	}

	/**
	 * 网络访问失败回调
	 * @param connectTag 网络请求返回的标签
	 */
	@Override
	public void errorCallback(int connectTag) {
		try {
			dialog.dismiss();
			Utils.showToast(BuyGanXiQuanActivity.this, "服务连接异常，请稍后再试");
		} catch (Exception e) {}
	}

}
