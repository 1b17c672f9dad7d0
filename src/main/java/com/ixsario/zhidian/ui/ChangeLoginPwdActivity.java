/*
 * Lets a signed-in user change their login password. onClick checks the three fields, then
 * changLoginPWD builds a signed JSON request with MD5-hashed passwords and sends it through
 * HttpUtilHelper. The server's answer arrives in successCallback or errorCallback. The
 * LoadingDialog is shown when a request goes out and dismissed first in either callback. On
 * success the server returns a new sId, which replaces the user id kept in the "ixsario"
 * SharedPreferences and in MyApplication.userId before the screen closes.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码
 *
 */
public class ChangeLoginPwdActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {
	
	private HttpUtilHelper utilHelper;
	/**
	 * Tag handed to doCommandHttpJson and passed back as the tag argument of both callbacks, which
	 * is how successCallback's switch matches a reply to its request.
	 */
	private static final int GET_CHANGE_LOGIN_PWD = 1;
	private LoadingDialog dialog;
	
	/**
	 * Overwritten from the three EditTexts on every confirm tap.
	 */
	private String oldPWD, newPWD, aginPWD;

	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	@ViewInject(R.id.edt_change_pwd_old_pwd)
	private EditText edt_change_pwd_old_pwd;
	@ViewInject(R.id.edt_change_pwd_new_pwd)
	private EditText edt_change_pwd_new_pwd;
	@ViewInject(R.id.edt_change_pwd_confirm_pwd)
	private EditText edt_change_pwd_confirm_pwd;
	@ViewInject(R.id.tv_change_pwd_confirm)
	private TextView tv_change_pwd_confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		// Must run before any listener is set, because the @ViewInject fields stay null until
		// injection fills them.
		ViewUtils.inject(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		ll_title_bar_back.setOnClickListener(this);
		tv_title_bar_title.setText("修改登录密码");
		tv_change_pwd_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			finish();
			break;
		case R.id.tv_change_pwd_confirm:
			oldPWD=edt_change_pwd_old_pwd.getText().toString();
			newPWD=edt_change_pwd_new_pwd.getText().toString();
			aginPWD=edt_change_pwd_confirm_pwd.getText().toString();
			// Checks run in order: all three fields non-empty, then new password length 6 to 12,
			// then new equals confirmation; only the first failing rule shows its toast. For
			// example "abcde" (5 chars) is rejected for length even when both copies match, while
			// "abcdef" goes on to the match check.
			if(!Utils.isEmpty(oldPWD)&&!Utils.isEmpty(newPWD)&&!Utils.isEmpty(aginPWD)){
				if(newPWD.length()>=6 && newPWD.length()<=12){
					if(newPWD.equals(aginPWD)){
						changLoginPWD(Utils.getUserId(this), oldPWD, newPWD);
					} else {
						Utils.showToast(this, "新密码不匹配");
					}
				} else {
					Utils.showToast(this, "请输入6~12位的密码");
				}
			} else {
				Utils.showToast(this, "请完善修改信息");
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void successCallback(int tag, String result) {
		// Dismissed before parsing, so a malformed body, caught below as JSONException, still
		// clears the dialog.
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			// A non-zero top-level code skips the tag switch entirely; it shows the server message
			// and hands over to Utils.intentLogin.
			if (code == 0) {
				switch (tag) {
				case GET_CHANGE_LOGIN_PWD:
					// Code 0 alone is not enough; UtilJSONHelper.isSuccess must also pass,
					// otherwise all three fields are cleared so the user re-enters them.
					if (UtilJSONHelper.isSuccess(result)) {
						// The "data" value is read as a string and parsed again, so it must hold
						// an object containing "sId", or getString throws and the catch below
						// swallows it.
						JSONObject dataObject = new JSONObject(object.getString("data"));
						String userId = dataObject.getString("sId");
						SharedPreferences preferences = getSharedPreferences("ixsario", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("userId", userId);
						// commit writes synchronously, so the new id is stored before finish is
						// called.
						editor.commit();
						MyApplication.userId=userId;//将全局变量重新赋值
						Utils.showToast(this, object.getString("message"));
						finish();
					} else {
						Utils.showToast(this, object.getString("message"));
						edt_change_pwd_old_pwd.setText("");
						edt_change_pwd_new_pwd.setText("");
						edt_change_pwd_confirm_pwd.setText("");
					}
					break;
				default:
					break;
				}
			} else {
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
	 * @Function: 获取修改登录密码
	 */
	private void changLoginPWD(String loginmemberId, String oldPwd,String newPwd){
		try {
			RequestParams params = new RequestParams(HTTP.UTF_8);
			JSONObject object = new JSONObject();
			object.put("method", "member.pwd.edit");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("oldPwd", MD5Utils.MD5(oldPwd));
			object.put("newPwd", MD5Utils.MD5(newPwd));
			// The whole serialized object, hashed passwords included, goes to Utils.setSign, and
			// what it returns becomes the UTF-8 request body.
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), HTTP.UTF_8));
			params.setContentType("applicatin/json");
			// Shown only after the body is built, so an exception while building leaves no dialog
			// on screen.
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_CHANGE_LOGIN_PWD);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
