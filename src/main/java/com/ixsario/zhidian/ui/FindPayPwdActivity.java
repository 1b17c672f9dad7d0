/*
 * Lets a logged-in user reset the payment password: one button asks the server to send an SMS code
 * to MyApplication.phoneNum, and the other checks the code and the two password fields, then
 * submits the new password. Both requests go through the shared HttpUtilHelper, tagged
 * GET_PHONE_CODE or GET_FIND_PAY_PWD, and the helper reports back through successCallback or
 * errorCallback, which use that tag to decide what to do. The loading dialog is shown before each
 * request and dismissed in either callback. A successful code request starts a 60-second countdown
 * that keeps the get-code button disabled.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.MD5Utils;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回支付密码
 */
public class FindPayPwdActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {
	/**
	 * Created in initView with this activity as both context and callback, so every request result
	 * comes back to successCallback or errorCallback in this class.
	 */
	private HttpUtilHelper utilHelper;
	
	/**
	 * Request tags passed to doCommandHttpJson and handed back as the tag argument of the
	 * callbacks, so the two values must stay distinct.
	 */
	private static final int GET_PHONE_CODE = 1;
	private static final int GET_FIND_PAY_PWD = 2;
	
	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	@ViewInject(R.id.tv_find_pay_pwd_get_code)
	private TextView tv_find_pay_pwd_get_code;
	@ViewInject(R.id.tv_find_pay_pwd_confirm)
	private TextView tv_find_pay_pwd_confirm;
	@ViewInject(R.id.edt_find_pay_pwd_code)
	private EditText edt_find_pay_pwd_code;
	@ViewInject(R.id.edt_find_pay_pwd_new_pwd)
	private EditText edt_find_pay_pwd_new_pwd;
	@ViewInject(R.id.edt_find_pay_pwd_confirm_pwd)
	private EditText edt_find_pay_pwd_confirm_pwd;
	
	/**
	 * Snapshots of the three input fields, re-read on every confirm click.
	 */
	private String code;
	private String newPWD;
	private String aginPWD;
	
	private LoadingDialog dialog;
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pay_pwd);
		MyApplication.addActivity(this);
		initView();
	}
	
	private void initView() {
		ViewUtils.inject(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		// 60000 ms in total with 1000 ms steps gives about one onTick per second for a minute,
		// then onFinish.
		time =  new TimeCount(60000, 1000);//构造CountDownTimer对象
		
		ll_title_bar_back.setOnClickListener(this);
		tv_title_bar_title.setText("找回支付密码");
		tv_find_pay_pwd_get_code.setOnClickListener(this);
		tv_find_pay_pwd_confirm.setOnClickListener(this);
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back://返回
			finish();
			break;
		case R.id.tv_find_pay_pwd_get_code://获取验证码
			// The phone number comes from MyApplication.phoneNum, not from any field on this
			// screen.
			getPhoneCode(MyApplication.phoneNum);
			break;
		case R.id.tv_find_pay_pwd_confirm://确认
			code = edt_find_pay_pwd_code.getText().toString();
			newPWD = edt_find_pay_pwd_new_pwd.getText().toString();
			aginPWD = edt_find_pay_pwd_confirm_pwd.getText().toString();
			// The checks run in order, and the first failure shows its toast and leaves the switch
			// with break, so each click shows at most one message.
			if (Utils.isEmpty(code)) {
				Utils.showToast(this, "请输入短信验证码");
				break;
			}
			if (Utils.isEmpty(newPWD)) {
				Utils.showToast(this, "请输入密码");
				break;
			}
			// Both bounds are inclusive: "abc12" (5 characters) gets the 6~12 toast, while
			// "abc123" (6) and any 12-character value go on to the confirm-field checks.
			if (newPWD.length() >= 6 && newPWD.length() <= 12) {
				if (Utils.isEmpty(aginPWD)) {
					Utils.showToast(this, "请再次输入密码");
					break;
				}
				if (!aginPWD.equals(newPWD)) {
					Utils.showToast(this, "两次密码输入不一致");
					break;
				}
				// The password is passed in plain form here, and getFindPayPwdData replaces it
				// with its MD5Utils digest before it goes into the body.
				getFindPayPwdData(Utils.getUserId(this), newPWD, code);
			}else {
				Utils.showToast(this, "请输入6~12位的密码");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void successCallback(int tag, String result) {
        // Dismissing first closes the dialog even if the JSON parsing below throws.
        dialog.dismiss();
        try {
            JSONObject object = new JSONObject(result);
            // A code of 0 shows the server message for either tag, and UtilJSONHelper.isSuccess
            // then picks the outcome; any other code shows the message and sends the user to the
            // login screen through Utils.intentLogin.
            if(object.getInt("code")==0){
            	Utils.showToast(this, object.getString("message"));
            	switch (tag) {
    			case GET_PHONE_CODE:
    				if (UtilJSONHelper.isSuccess(result)) {
    					// The countdown starts only after the server reports success, so a failed
    					// code request leaves the button clickable.
    					time.start();
    				}
    				break;
    			case GET_FIND_PAY_PWD:
    				if (UtilJSONHelper.isSuccess(result)) {
    					finish();
    				}else {
    					// On a rejected reset all three fields are cleared, so the user must enter
    					// the code and both passwords again.
    					edt_find_pay_pwd_code.setText("");
    					edt_find_pay_pwd_new_pwd.setText("");
    					edt_find_pay_pwd_confirm_pwd.setText("");
    				}
    				break;
    			}
            	
            }else{
            	Utils.showToast(this, object.getString("message"));
            	Utils.intentLogin(this);
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; the dialog is already gone and no message is shown.
            e.printStackTrace();
        }
	}

	@Override
	public void errorCallback(int tag) {
		dialog.dismiss();
		// The tag is ignored, so both requests show the same connection-failure toast.
		Utils.showToast(this, "服务器连接失败！");
	}
	
	/**
	 * As an inner class it updates the activity's get-code TextView directly.
	 */
	class TimeCount extends CountDownTimer {

		// 参数依次为总时长,和计时的时间间隔
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_find_pay_pwd_get_code.setText("重新获取");
			tv_find_pay_pwd_get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabling on every tick keeps the button unclickable until onFinish enables it
			// again. With millisUntilFinished at 59000 the text reads "59秒后重新发送"; integer division
			// truncates, so 59500 also shows 59.
			tv_find_pay_pwd_get_code.setClickable(false);
			tv_find_pay_pwd_get_code.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}

	}
	
	/**
	 * 请求手机验证码
	 * @param sPhone 手机号
	 */
	private void getPhoneCode(String sPhone) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			// 创建JSONObject
			JSONObject jsonObject = new JSONObject();
			// 加入元素
			jsonObject.put("method", "app.validcode");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			// The timestamp and the 10-character noncestr make each body different; Utils.setSign
			// receives the finished JSON string, and what it returns becomes the request body.
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			jsonObject.put("sPhone", sPhone);	//验证手机号码
			jsonObject.put("type", 2);	//获取类型
			String lng = jsonObject.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(lng), "UTF-8"));// 加入Json数据
			params.setContentType("applicatin/json");

			// The dialog is shown only once the body is built, so an exception while building it
			// is just printed, and nothing is sent or left on screen.
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_PHONE_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 找回支付密码
	 * @param loginmemberId 用户id
	 * @param newPwd 新密码
	 * @param sCode 手机验证码
	 */
	private void getFindPayPwdData(String loginmemberId, String newPwd, String sCode) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			// 创建JSONObject
			JSONObject jsonObject = new JSONObject();
			// 加入元素
			jsonObject.put("method", "member.pay.pwd.find");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));
			// loginmemberId comes from Utils.getUserId, and sCode is the raw text typed into the
			// code field.
			jsonObject.put("loginmemberId", loginmemberId);
			// Only the MD5Utils digest of the new password goes into the request.
			jsonObject.put("newPwd", MD5Utils.MD5(newPwd));
			jsonObject.put("sCode", sCode);
			String lng = jsonObject.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(lng), "UTF-8"));// 加入Json数据
			params.setContentType("applicatin/json");

			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_FIND_PAY_PWD);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
