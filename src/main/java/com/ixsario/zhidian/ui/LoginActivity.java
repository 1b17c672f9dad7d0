/*
 * Collects a phone number and password, checks them locally and sends a member.login request. On
 * success it saves the returned user id, phone number and push id, marks the app as logged in and
 * closes. onClick runs the checks and calls userLogin, which shows the loading dialog and sends
 * the request tagged USER_LOGIN; successCallback or errorCallback then dismisses the dialog.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.jpush.ExampleUtil;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.MD5Utils;
import com.ixsario.zhidian.utils.UtilJSONHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener,HttpUtilHelper.HttpUtilHelperCallback{
	
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	
	@ViewInject(R.id.edit_login_user_name)
	private EditText edit_userName;
	@ViewInject(R.id.edit_login_password)
	private EditText edit_password;
	
	private LoadingDialog dialog;
	
	private HttpUtilHelper utilHelper;
	
	/**
	 * Set at the moment of the login click. successCallback reads strPhone, so later edits to the
	 * field do not change the number that is saved.
	 */
	private String strPhone, strPwd;
	public static final int USER_LOGIN = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		MyApplication.addActivity(this);
		
		initView();
	}
	
	private void initView(){
		ViewUtils.inject(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		tv_title_bar_title.setText("登录");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			finish();
			break;
		case R.id.tv_login:
			strPhone = edit_userName.getText().toString().trim();
			strPwd = edit_password.getText().toString().trim();
			
			// Checks run in order and stop at the first failure: empty phone, then invalid phone
			// format, then empty password. The request is sent only when all three pass.
			if(Utils.isEmpty(strPhone)){
				Utils.showToast(this, "请输入手机号码");
				return;
			}
			if(!Utils.isValidPhoneNum(strPhone)){
				Utils.showToast(this, "手机号码无效");
				return;
			}
			if(Utils.isEmpty(strPwd)){
				Utils.showToast(this, "请输入密码");
				return;
			}
			userLogin(strPhone, strPwd);
			break;
		case R.id.tv_goto_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			if(code==0){
				switch (tag) {
				case USER_LOGIN:
					// The server message is shown before isSuccess is checked, so it appears even
					// when a reply with code 0 fails that check.
					Utils.showToast(this, object.getString("message"));//登录成功
					
					if(UtilJSONHelper.isSuccess(result)){
						JSONObject dataObject = new JSONObject(object.getString("data"));
						String userId = dataObject.getString("sId");
						
						// The "ixsario" preference file holds userId, phoneNum and sPushId, and
						// the push id also becomes the push alias through ExampleUtil.setAlias.
						SharedPreferences sharedPreferences = getSharedPreferences("ixsario", MODE_PRIVATE);
						ExampleUtil.setAlias(this, dataObject.getString("sPushId"));
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("userId", userId);
						editor.putString("phoneNum", strPhone);
						editor.putString("sPushId", dataObject.getString("sPushId"));//推送ID
						// commit writes synchronously, so the values are stored before the
						// MyApplication fields are updated and the screen closes.
						editor.commit();
						
						MyApplication.userId = userId;
						MyApplication.isLogin = true;
						MyApplication.phoneNum = strPhone;
						
						// Closing returns to the previous activity in the back stack.
						finish();
					}
					break;
				}
			}else{
				// A non-zero code here only shows the message and keeps the user on the login
				// screen.
				Utils.showToast(this, object.getString("message"));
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
	 * 登录
	 * @param sPhone
	 * @param sPwd
	 */
	private void userLogin(String sPhone, String sPwd){
		try {
			com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.login");
			object.put("appkey", "YOUR_APP_KEY");
			// Each attempt gets a fresh timestamp and a 10-character nonce. The JSON text is
			// passed through Utils.setSign, and the result is sent as the UTF-8 body.
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sPhone", sPhone);
			// Only the MD5 hash of the trimmed password is sent, the same way the payment screen
			// sends its pay password.
			object.put("sPwd", MD5Utils.MD5(sPwd));
			
			String strSignString = object.toString();
			StringEntity entity = new StringEntity(Utils.setSign(strSignString), "UTF-8");
			params.setBodyEntity(entity);
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, USER_LOGIN);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

}
