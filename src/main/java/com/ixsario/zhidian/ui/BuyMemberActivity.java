/*
 * Shows three membership tiers with their prices and an HTML description, lets the user pick a
 * tier and a payment method, and pays through WeChat or Alipay. On creation it requests the page
 * data with tag 0; successCallback fills userLevelEntities and setViewValues renders them,
 * preselecting the first entry's level. Tapping a tier highlights it, shows its price and records
 * its level in iLevel. The buy button posts iLevel and iPayType with tag 1, and the reply's order
 * id goes to sId while its payment data goes to the chosen SDK.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.alipay.MyAlipay;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.entity.UserLevelEntity;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购买会员页面
 */
public class BuyMemberActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback {
	/**
	 * Set to the live instance in inintView and exposed statically, alongside sId, for code
	 * outside this activity.
	 */
	public static BuyMemberActivity buyMemberActivity;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	//一级会员是否选中
	@ViewInject(R.id.rl_gmhy_one)
	private RelativeLayout rl_gmhy_one;
	//二级会员是否选中
	@ViewInject(R.id.rl_gmhy_two)
	private RelativeLayout rl_gmhy_two;
	//三级会员是否选中
	@ViewInject(R.id.rl_gmhy_ther)
	private RelativeLayout rl_gmhy_ther;
	//是否选择提示
	@ViewInject(R.id.iv_gmhy_click1)
	private ImageView iv_gmhy_click1;
	//是否选择提示
	@ViewInject(R.id.iv_gmhy_click2)
	private ImageView iv_gmhy_click2;
	//是否选择提示
	@ViewInject(R.id.iv_gmhy_click3)
	private ImageView iv_gmhy_click3;
	//不同会员等级数据
	@ViewInject(R.id.tv_bugmember_one)
	private TextView tv_bugmember_one;
	@ViewInject(R.id.tv_bugmember_two)
	private TextView tv_bugmember_two;
	@ViewInject(R.id.tv_bugmember_there)
	private TextView tv_bugmember_there;
	//不同会员价格
	@ViewInject(R.id.tv_bugmember_pone)
	private TextView tv_bugmember_pone;
	@ViewInject(R.id.tv_bugmember_ptwo)
	private TextView tv_bugmember_ptwo;
	@ViewInject(R.id.tv_bugmember_pthere)
	private TextView tv_bugmember_pthere;
	//购买应该金额
	@ViewInject(R.id.tv_gmhy_tprice)
	private TextView tv_gmhy_tprice;
	//支付方式
	@ViewInject(R.id.img_gmhy_wechat)
	private ImageView img_gmhy_wechat;
	@ViewInject(R.id.img_gmhy_alipay)
	private ImageView img_gmhy_alipay;
	//详细介绍
	@ViewInject(R.id.wv_buy_member)
	private WebView wv_buy_member;
	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	/**
	 * HTML description from the page reply, still URL-encoded as received.
	 */
	private String sContent;
	/**
	 * Tier list from the page reply, rebuilt in place on each reply; the click handlers and
	 * setViewValues index it by position 0 to 2.
	 */
	private List<UserLevelEntity> userLevelEntities = new ArrayList<UserLevelEntity>();
	/**
	 * The level sent with the buy request: 0 until the page reply sets it to the first entry's
	 * level, then changed by tier taps.
	 */
	private int iLevel;
	/** 0支付宝支付 1微信支付 */
	private int iPayType = 1;
	private WXPay wxPay;
	private MyAlipay myAlipay;
	/**
	 * Order id from the latest successful buy reply.
	 */
	public static String sId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bug_member);
		MyApplication.addActivity(this); //添加Activity到MyApplication中
		inintView();
	}
	
	private void inintView() {
		ViewUtils.inject(this);
		buyMemberActivity = this;
		tv_title_bar_title.setText("购买会员"); //设置标题栏的标题
		wxPay = new WXPay();
		myAlipay = new MyAlipay(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		// Page data is requested at once; the tier views stay unfilled until the reply arrives.
		submitOrder();
	}

	/**页面View点击事件*/
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back: //标题栏返回
			finish();
			break;
		case R.id.rl_gmhy_one: //一级会员
			// Each tier case sets all three backgrounds and check icons, so exactly one tier
			// appears selected.
			rl_gmhy_one.setBackgroundResource(R.drawable.layer_list_member_click);
			rl_gmhy_two.setBackgroundResource(R.drawable.layer_list_member);
			rl_gmhy_ther.setBackgroundResource(R.drawable.layer_list_member);
			iv_gmhy_click1.setVisibility(View.VISIBLE);
			iv_gmhy_click2.setVisibility(View.GONE);
			iv_gmhy_click3.setVisibility(View.GONE);
			// The price is appended to ¥ by plain string concatenation, without the
			// Utils.doubleTwo formatting used on the coupon screen.
			tv_gmhy_tprice.setText("¥" + userLevelEntities.get(0).dPrice);
			// Position 0 is treated as the first tier; the level that is sent is whatever that
			// entry carries.
			iLevel = userLevelEntities.get(0).iLevel;
			break;
		case R.id.rl_gmhy_two: //二级会员
			rl_gmhy_one.setBackgroundResource(R.drawable.layer_list_member);
			rl_gmhy_two.setBackgroundResource(R.drawable.layer_list_member_click);
			rl_gmhy_ther.setBackgroundResource(R.drawable.layer_list_member);
			iv_gmhy_click1.setVisibility(View.GONE);
			iv_gmhy_click2.setVisibility(View.VISIBLE);
			iv_gmhy_click3.setVisibility(View.GONE);
			tv_gmhy_tprice.setText("¥" + userLevelEntities.get(1).dPrice);
			iLevel = userLevelEntities.get(1).iLevel;
			break;
		case R.id.rl_gmhy_ther: //三级会员
			rl_gmhy_one.setBackgroundResource(R.drawable.layer_list_member);
			rl_gmhy_two.setBackgroundResource(R.drawable.layer_list_member);
			rl_gmhy_ther.setBackgroundResource(R.drawable.layer_list_member_click);
			iv_gmhy_click1.setVisibility(View.GONE);
			iv_gmhy_click2.setVisibility(View.GONE);
			iv_gmhy_click3.setVisibility(View.VISIBLE);
			tv_gmhy_tprice.setText("¥" + userLevelEntities.get(2).dPrice);
			iLevel = userLevelEntities.get(2).iLevel;
			break;
		case R.id.rl_gmhy_wechat: //微信支付
			img_gmhy_wechat.setImageResource(R.drawable.img_choose);
			img_gmhy_alipay.setImageResource(R.drawable.img_unchoose);
			iPayType = 1;
			break;
		case R.id.rl_gmhy_alipay: //支付宝支付
			img_gmhy_wechat.setImageResource(R.drawable.img_unchoose);
			img_gmhy_alipay.setImageResource(R.drawable.img_choose);
			iPayType = 0;
			break;
		case R.id.btn_gmhy_bug: //购买
			//购买會員
			buyVip(MyApplication.userId, iLevel, iPayType);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 显示界面数据
	 * @param userLevelEntities
	 * @param sContent
	 */
	private void setViewValues(List<UserLevelEntity> userLevelEntities, String sContent){
		try {
			// An empty description hides the WebView instead of loading blank HTML.
			if (Utils.isEmpty(sContent)) {
				wv_buy_member.setVisibility(View.GONE);
			}else{
				wv_buy_member.setVisibility(View.VISIBLE);
				// The description is URL-decoded and passed through Utils.getNewContent before
				// loading.
				wv_buy_member.loadDataWithBaseURL(null, Utils.getNewContent(URLDecoder.decode(sContent, "utf-8")),  
		                "text/html", "UTF-8", null);
			}
			// Preselects the first entry's level so that pressing buy without tapping a tier still
			// sends a level.
			iLevel = userLevelEntities.get(0).iLevel;
			// Each name and price is written only when the entry's level matches its position; for
			// example, levels [1,2,3] fill all three rows, but if position 1 held level 3 the
			// second row would keep its layout text.
			if (userLevelEntities.get(0).iLevel == 1) {
				tv_bugmember_one.setText("黄金会员"); //一级会员名字
				tv_bugmember_pone.setText("¥" + userLevelEntities.get(0).dPrice); //一级会员价格
			}
			if (userLevelEntities.get(1).iLevel == 2) {
				tv_bugmember_two.setText("铂金会员"); //二级会员名字
				tv_bugmember_ptwo.setText("¥" + userLevelEntities.get(1).dPrice); //二级会员价格
			}
			// With fewer than three entries, get throws and the catch below stops rendering
			// silently; rows already filled keep their values.
			if (userLevelEntities.get(2).iLevel == 3) {
				tv_bugmember_there.setText("钻石会员"); //三级会员名字
				tv_bugmember_pthere.setText("¥" + userLevelEntities.get(2).dPrice); //三级会员价格
			}
			
		} catch (Exception e) {}
	}
	
	/**
	 * 购买会员界面
	 */
	private void submitOrder(){
		try {
        	RequestParams params = new RequestParams("UTF-8");
        	JSONObject object = new JSONObject();
        	object.put("method", "clean.buyvippage"); //方法名
        	object.put("appkey", "YOUR_APP_KEY");
        	object.put("timestamp", Utils.getTimestamp()); //时间戳
        	object.put("noncestr", Utils.getRandomString(10)); //随机字符串
        	String strJSON = object.toString();
        	// The signature is computed over the JSON without it; then the closing brace is cut
        	// off and "signature" is appended as a final field.
        	String bodyParams = strJSON.substring(0, strJSON.length()-1) + ",\"signature\":\"" + Utils.buildSign(strJSON) + "\"}";
    		StringEntity bodyEntity = new StringEntity(bodyParams, "UTF-8");
    		params.setBodyEntity(bodyEntity);
    		params.setContentType("applicatin/json");
    		dialog.show();
			// Tag 0 sends the reply to the tier-list branch of successCallback.
			utilHelper.doCommandHttpJson(params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交购买會員
	 */
	private void buyVip(String loginmemberId, int iLevel, int iPayType){
		try {
        	RequestParams params = new RequestParams("UTF-8");
        	JSONObject object = new JSONObject();
        	object.put("method", "clean.buyvip"); //方法名
        	object.put("appkey", "YOUR_APP_KEY");
        	object.put("timestamp", Utils.getTimestamp()); //时间戳
        	object.put("noncestr", Utils.getRandomString(10)); //随机字符串
        	object.put("loginmemberId", loginmemberId);//用戶id
        	object.put("iLevel", iLevel);//会员等级
        	object.put("iPayType", iPayType);
        	String strJSON = object.toString();
        	// Signed the same way, so loginmemberId, iLevel and iPayType are covered by the
        	// signature.
        	String bodyParams = strJSON.substring(0, strJSON.length()-1) + ",\"signature\":\"" + Utils.buildSign(strJSON) + "\"}";
    		StringEntity bodyEntity = new StringEntity(bodyParams, "UTF-8");
    		params.setBodyEntity(bodyEntity);
    		params.setContentType("applicatin/json");
    		dialog.show();
			// Tag 1 sends the reply to the payment branch.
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
			// The dialog is closed before parsing so a malformed reply still ends the spinner.
			dialog.dismiss();
			JSONObject object = new JSONObject(result);
			if (object.getBoolean("success")) {
				switch (connectTag) {
				case 0: //購買会员
					sContent = object.getJSONObject("data").getString("sContent");
					JSONArray ary = object.getJSONObject("data").getJSONArray("list");
					// The list is cleared before refilling so a repeated page reply does not add
					// duplicate tiers.
					this.userLevelEntities.clear();
					for (int i = 0; i < ary.length(); i++) {
						// Each array element is read as a string and mapped to UserLevelEntity.
						this.userLevelEntities.add(UtilJSONHelper.getSingleBean(ary.getString(i), UserLevelEntity.class));
					}
					setViewValues(this.userLevelEntities,sContent);
					break;
				case 1: //购買会员提交
					sId = object.getJSONObject("data").getString("sId");
					Log.d("ixsario","sId=====>"+sId);
					// The pay method is read when the reply arrives, so changing it after pressing
					// buy changes which SDK receives this order.
					if (iPayType == 1) {
						// Without a usable WeChat client, only a toast appears and no preference
						// is written.
						if (wxPay.isWxPay()) {
							// This screen stores 1 under the key that BuyGanXiQuanActivity sets to
							// 2, so the value shows this screen started the latest payment.
							Utils.putIntegerSharedPreferences(this, "ZHIDIAN2_PAY_TYPE", 1);
							wxPay.myWxPay(UtilJSONHelper.getSingleBean(object.getJSONObject("data").getString("data"), WxPayEntity.class));
						}else{
							Utils.showToast(BuyMemberActivity.this, "支付失败，请检查微信是否安装了微信客户端，或微信版本过低");
						}
					}else{
						Utils.putIntegerSharedPreferences(this, "ZHIDIAN2_PAY_TYPE", 1);
						// Alipay receives the private_key and data fields of the reply.
						myAlipay.pay(object.getJSONObject("data").getString("private_key"), object.getJSONObject("data").getString("data"));
					}
					break;
				}
			}else{
				Utils.showToast(BuyMemberActivity.this, object.getString("message"));
			}
		} catch (Exception e) {
			// Missing fields such as data.list or sId, malformed JSON, or a failure inside the
			// payment calls end up here.
			Utils.showToast(BuyMemberActivity.this, "数据解析异常，请稍后再试");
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
			// Any request failure, for either tag, shows the same toast after the dialog closes.
			Utils.showToast(BuyMemberActivity.this, "服务连接异常，请稍后再试");
		} catch (Exception e) {}
	}
	
}
