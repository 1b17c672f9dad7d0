/*
 * Resets a password through an SMS code. The user first requests a code for the typed phone
 * number; only a successful reply starts a 60-second countdown that keeps the button disabled. The
 * user then enters the code and the new password twice, and after local checks findPassword sends
 * the phone, an MD5 hash of the password and the code. Both replies arrive in successCallback,
 * told apart by tag, and each request shows the loading dialog that either callback dismisses.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class FindPasswordActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback{

	/**
	 * Tags passed with each request so successCallback can tell the replies apart.
	 */
	private final static int GET_PHONE_CODE=1;//获取手机验证码
	private final static int FIND_PASSWORD=2;//找回密码
	
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	
	@ViewInject(R.id.edit_findpassword_user_name)
	private EditText edit_userName;//用户名
	@ViewInject(R.id.edit_findpassword_confirm_code)
	private EditText edit_confirm_code;//短信验证码
	
	@ViewInject(R.id.edit_findpassword_password)
	private EditText edit_password;//密码
	@ViewInject(R.id.edit_findpassword_password_again)
	private EditText edit_password_again;//确认密码
	
	@ViewInject(R.id.tv_findpassword_get_confirm_code)
	private TextView tv_get_confirm_code;//获取短信验证码
	
	private LoadingDialog dialog;
	private HttpUtilHelper httpUtilHelper;//http请求帮助类
	/**
	 * Created once in initView with a 60000 ms total and 1000 ms ticks.
	 */
	private TimeCount time;//倒计时60s
	private String strPhone,//账号=手机号码
			strCode,//短信验证码
			strPwd,//密码
			strPwd_2;//再次输入密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		
		httpUtilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		
		tv_title_bar_title.setText("找回密码");
		
		//倒计时60s
		time = new TimeCount(60000, 1000);
	}


	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
			case R.id.tv_findpassword_get_confirm_code://获取短信验证码
				// strPhone is captured only here, so the reset request sends the number from the
				// moment the code was requested.
				strPhone = edit_userName.getText().toString().trim();
				if(Utils.isEmpty(strPhone)){
					Utils.showToast(this, "请输入手机号码");
				}else{
					
					if(!Utils.isValidPhoneNum(strPhone)){
						Utils.showToast(this, "手机号码无效");
					}else{
					
						//获取手机验证码
						getPhoneCode(strPhone);
						
						
					}
				}
				break;
			case R.id.tv_findpassword://忘记密码
				
				strCode = edit_confirm_code.getText().toString().trim();
				strPwd = edit_password.getText().toString().trim();
				strPwd_2 = edit_password_again.getText().toString().trim();
				
				// Checks run in order and the first failure shows its toast and stops. The length
				// is measured after trim and must be 6 to 12 inclusive, so a 5-character "abc12"
				// is rejected.
				if(Utils.isEmpty(strCode)){
					Utils.showToast(this, "请输入短信验证码");
				}else if(Utils.isEmpty(strPwd)){
					Utils.showToast(this, "请输入密码");
				}else if(strPwd.length()<6 || strPwd.length()>12){
					Utils.showToast(this, "请输入6~12位的密码");
				}else if(Utils.isEmpty(strPwd_2)){
					Utils.showToast(this, "请再次输入密码");
				}else if(!strPwd_2.equals(strPwd)){
					Utils.showToast(this, "两次密码输入不一致");
				}else{
					
					// strPhone is not re-read from the field here.
					findPassword(strPhone, strPwd, strCode);
					
				}
				break;
			case R.id.ll_title_bar_back://返回键
				finish();
				break;
		
		}
		
	}

	
	/**
	 * 找回密码
	 * @param sPhone 用户名
	 * @param sPwd 密码
	 * @param sCode 短信验证码
	 */
	private void findPassword(String sPhone,String sPwd,String sCode){
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject object = new JSONObject();
			object.put("method", "member.findpwd");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sPhone", sPhone);
			// Only the MD5 hash of the password is sent.
			object.put("sPwd", MD5Utils.MD5(sPwd));
			object.put("sCode", sCode);
			
			// The signature is appended by hand: the closing brace is cut off and
			// ,"signature":"…"} is added, so the sign is computed over the JSON without it.
			// Example: {"a":1} becomes {"a":1,"signature":"…"}.
			String strObject = object.toString();
			//排除最后的花括号
			strObject = strObject.substring(0, strObject.length()-1);
			strObject += ",\"signature\":"+ "\""+Utils.buildSign(object.toString())+"\"}";
			
			params.setBodyEntity(new StringEntity(strObject,HTTP.UTF_8));
			params.setContentType("applicatin/json");
			dialog.show();
			httpUtilHelper.doCommandHttpJson(params, FIND_PASSWORD);
					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	

	@Override
	public void successCallback(int tag, String result) {
		
		dialog.dismiss();
		
		try {
			JSONObject object = new JSONObject(result);
			// With code 0 the message is shown for both tags; any other code shows it and opens
			// login.
			if(object.getInt("code")==0){
				
				Utils.showToast(this, object.getString("message"));
				
				switch(tag){
					case GET_PHONE_CODE://获取手机验证码
						if(UtilJSONHelper.isSuccess(result)){
							
							// The countdown starts only after a successful send, so failed
							// requests leave the button usable.
							time.start();
							
						}
					
						break;
					case FIND_PASSWORD://找回密码
						if(UtilJSONHelper.isSuccess(result)){
							finish();
						}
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
		dialog.dismiss();
		Utils.showToast(this, "服务器连接失败！");
	}

	
	/**
	 * 获取手机验证码
	 * @param sPhone 手机号
	 */
	private void getPhoneCode(String sPhone){
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject object = new JSONObject();
			object.put("method", "app.validcode");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sPhone", sPhone);
			object.put("type", 1);
			
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),HTTP.UTF_8));
			
			params.setContentType("applicatin/json");
			dialog.show();
			httpUtilHelper.doCommandHttpJson(params, GET_PHONE_CODE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/** 
     * 计时器
     */  
    class TimeCount extends CountDownTimer {  
        /**
         * The arguments are the total duration and the tick interval, both in milliseconds.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        }  
        @Override  
        public void onFinish() {//计时完毕  
            // Re-enables the button and changes its label once the countdown ends.
            tv_get_confirm_code.setText("重新获取");  
            tv_get_confirm_code.setClickable(true);
        }  
  
        @Override  
        public void onTick(long millisUntilFinished){//计时过程  
        	// Each tick keeps the button unclickable and shows whole seconds left; 59500 ms shows
        	// "59秒后重新发送".
        	tv_get_confirm_code.setClickable(false);//防止重复点击  
            tv_get_confirm_code.setText(millisUntilFinished /1000 + "秒后重新发送");  
        }  
    }  

	
}
