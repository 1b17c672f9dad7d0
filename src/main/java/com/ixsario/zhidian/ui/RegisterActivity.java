/*
 * Drives phone-number registration in two server round trips: a verification-code request, then a
 * registration request carrying the code and password. onClick validates input and calls
 * getPhoneCode or userRegister. Each builds a signed JSON body, shows the loading dialog and hands
 * the body to HttpUtilHelper with a tag. successCallback and errorCallback dismiss the dialog and
 * branch on that tag. The phone number captured at the code request is kept in strPhone and reused
 * at registration, and an accepted code request starts the 60-second TimeCount that locks the
 * resend button.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

public class RegisterActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;
	@ViewInject(R.id.edit_register_user_name)
	private EditText edit_userName;
	@ViewInject(R.id.tv_get_confirm_code)
	private TextView tv_get_confirm_code;
	@ViewInject(R.id.edit_confirm_code)
	private EditText edit_confirm_code;
	@ViewInject(R.id.edit_register_password)
	private EditText edit_password;
	@ViewInject(R.id.edit_register_password_again)
	private EditText edit_password_again;
	@ViewInject(R.id.img_if_agree)
	private ImageView img_if_agree;
	/**
	 * Starts true, so the agreement counts as accepted by default; the register branch refuses to
	 * proceed while it is false.
	 */
	private boolean isAgree = true; // whether the user agreement is accepted

	private HttpUtilHelper utilHelper;
	private LoadingDialog dialog;
	/**
	 * Created once in initView and started on each accepted code request: 60000 ms in total with
	 * 1000 ms ticks.
	 */
	private TimeCount time;
	private String strPhone;
	private String strCode;
	private String strPwd;
	private String strPwd_2;

	/**
	 * Tags passed to doCommandHttpJson and handed back to the callbacks, so one handler can tell
	 * the two requests apart.
	 */
	public static final int GET_PHONE_CODE = 1;
	public static final int USER_REGISTER = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		MyApplication.addActivity(this);

		initView();

	}

	private void initView() {
		// Must run before any injected view is touched, since the @ViewInject fields are null
		// until then.
		ViewUtils.inject(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		tv_title_bar_title.setText("\u7528\u6237\u6ce8\u518c");
		time = new TimeCount(60000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_confirm_code:// request the SMS verification code
			// strPhone is assigned only here, so the register branch sends whatever number passed
			// these checks at the last code request, not the current contents of the field.
			strPhone = edit_userName.getText().toString().trim();
			if (Utils.isEmpty(strPhone)) {
				Utils.showToast(this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801");
				return;
			}
			if (!Utils.isValidPhoneNum(strPhone)) {
				Utils.showToast(this, "\u624b\u673a\u53f7\u7801\u65e0\u6548");
				return;
			}
			getPhoneCode(strPhone);
			break;
		case R.id.ll_agree_xieyi:// toggle agreement acceptance
			if (isAgree) {
				isAgree = false;
				img_if_agree.setImageResource(R.drawable.img_unagree_xeiyi);
			} else {
				isAgree = true;
				img_if_agree.setImageResource(R.drawable.img_agree_xeiyi);
			}
			break;
		case R.id.tv_look_xieyi:
			startActivity(new Intent(this, UserProtocolActivity.class));
			break;
		case R.id.tv_register:// register
			// The checks below run in a fixed order and stop at the first failure with a toast:
			// agreement, code, password, length, confirmation, match.
			strCode = edit_confirm_code.getText().toString().trim();
			strPwd = edit_password.getText().toString().trim();
			strPwd_2 = edit_password_again.getText().toString().trim();
			if (!isAgree) {
				Utils.showToast(this, "\u8bf7\u540c\u610f\u6ce8\u518c\u534f\u8bae");
				return;
			}
			if (Utils.isEmpty(strCode)) {
				Utils.showToast(this, "\u8bf7\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801");
				return;
			}
			if (Utils.isEmpty(strPwd)) {
				Utils.showToast(this, "\u8bf7\u8f93\u5165\u5bc6\u7801");
				return;
			}
			// Length is measured after trim; for example, a 5- or 13-character password is
			// rejected, while 6 through 12 characters pass.
			if (strPwd.length() < 6 || strPwd.length() > 12) {
				Utils.showToast(this, "\u8bf7\u8f93\u51656~12\u4f4d\u7684\u5bc6\u7801");
				return;
			}
			if (Utils.isEmpty(strPwd_2)) {
				Utils.showToast(this, "\u8bf7\u518d\u6b21\u8f93\u5165\u5bc6\u7801");
				return;
			}
			if (!strPwd_2.equals(strPwd)) {
				Utils.showToast(this, "\u4e24\u6b21\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4");
				return;
			}
			userRegister(strPhone, strPwd, strCode);
			break;
		case R.id.tv_goto_login:
			finish();
			break;
		case R.id.ll_title_bar_back:
			finish();
			break;
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			// A response counts only when code is 0 and UtilJSONHelper.isSuccess also accepts it;
			// otherwise the server message is toasted.
			if (object.getInt("code") == 0) {
				switch (tag) {
				case GET_PHONE_CODE:
					Utils.showToast(this, object.getString("message"));
					if (UtilJSONHelper.isSuccess(result)) {
						// The countdown starts only after the server accepts the request, so a
						// failed send leaves the button clickable.
						time.start();
					}
					break;
				case USER_REGISTER:
					Utils.showToast(this, object.getString("message"));
					if (UtilJSONHelper.isSuccess(result)) {
						JSONObject dataObject = new JSONObject(object.getString("data"));
						String userId = dataObject.getString("sId");
						// commit writes synchronously, so the stored userId and phone are in place
						// before MainActivity starts; the MyApplication statics mirror them in
						// memory.
						SharedPreferences sharedPreferences = getSharedPreferences("ixsario", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("userId", userId);
						editor.putString("phoneNum", strPhone);
						editor.commit();
						MyApplication.userId = userId;
						MyApplication.isLogin = true;
						MyApplication.isRegister = true;
						MyApplication.phoneNum = strPhone;
						startActivity(new Intent(this, MainActivity.class));
					}
					break;
				}
			} else {
				Utils.showToast(this, object.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		dialog.dismiss();
		Utils.showToast(this, "\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\uff01");
	}

	private void getPhoneCode(String sPhone) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			// Every field, including the timestamp and the 10-character nonce, is serialised
			// first, and the whole string is passed through Utils.setSign, whose output becomes
			// the body.
			object.put("method", "app.validcode");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sPhone", sPhone);
			object.put("type", 0);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			// The dialog is shown only after the body is built, so an exception while building
			// never leaves it open.
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_PHONE_CODE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// countdown finished, allow requesting again
			// Restores the button once the full 60 seconds have run out.
			tv_get_confirm_code.setText("\u91cd\u65b0\u83b7\u53d6");
			tv_get_confirm_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// countdown in progress
			tv_get_confirm_code.setClickable(false);
			// Integer division gives whole seconds; for example, 45300 ms left shows 45.
			tv_get_confirm_code.setText(millisUntilFinished / 1000 + "\u79d2\u540e\u91cd\u65b0\u53d1\u9001");
		}
	}

	private void userRegister(String sPhone, String sPwd, String sCode) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.reg");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sPhone", sPhone);
			// The password is sent as MD5Utils.MD5 output, not as typed, while the code is sent as
			// entered.
			object.put("sPwd", MD5Utils.MD5(sPwd));
			object.put("sCode", sCode);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			utilHelper.doCommandHttpJson(params, USER_REGISTER);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
