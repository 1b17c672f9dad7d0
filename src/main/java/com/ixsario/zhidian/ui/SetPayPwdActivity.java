/*
 * Reads a new payment password from two fields, checks it, and submits it as an MD5 hash in a
 * signed JSON request through HttpUtilHelper. The loading dialog is shown just before the request
 * and dismissed in both the success and error callbacks. A successful response, routed by the
 * SET_PAY_PWD tag, marks the pending order in PayMethodActivity as having a pay password and
 * closes the screen.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPwdActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.tv_title_bar_title)
	private TextView tv_title_bar_title;

	@ViewInject(R.id.edt_set_pay_pwd_pwd)
	private EditText edt_set_pay_pwd_pwd;

	@ViewInject(R.id.edt_set_pay_pwd_confirm_pwd)
	private EditText edt_set_pay_pwd_confirm_pwd;

	@ViewInject(R.id.tv_set_pay_pwd_confirm)
	private TextView tv_set_pay_pwd_confirm;

	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;

	private HttpUtilHelper utilHelper;

	private LoadingDialog dialog;

	private String newPWD;

	private String aginPWD;

	/**
	 * Request tag that HttpUtilHelper passes back to successCallback so the response reaches the
	 * right case.
	 */
	private final static int SET_PAY_PWD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pay_pwd);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		ll_title_bar_back.setOnClickListener(this);
		tv_title_bar_title.setText("设置支付密码");
		tv_set_pay_pwd_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			finish();
			break;

		case R.id.tv_set_pay_pwd_confirm:
			// Checks run in a fixed order, each with its own toast: both fields non-empty, then
			// length 6 to 12 inclusive, then equality. Example: "12345" fails on length, while
			// "123456" with "123457" passes length and fails the match.
			newPWD = edt_set_pay_pwd_pwd.getText().toString();
			aginPWD = edt_set_pay_pwd_confirm_pwd.getText().toString();
			if (!Utils.isEmpty(newPWD) && !Utils.isEmpty(aginPWD)) {
				if (!(newPWD.length() < 6 || newPWD.length() > 12)) {
					if (newPWD.equals(aginPWD)) {
						setPayPwdData(Utils.getUserId(SetPayPwdActivity.this), newPWD, 1);
					} else {
						Utils.showToast(SetPayPwdActivity.this, "新密码不匹配");
					}
				} else {
					Utils.showToast(SetPayPwdActivity.this, "请输入6~12位的密码");
				}
			} else {
				Utils.showToast(SetPayPwdActivity.this, "请完善修改信息");
			}
			break;
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		// The dialog is dismissed before parsing, so it closes even when the JSON throws.
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");
			// code 0 leads on to the success check. Any other code shows the server message and
			// then calls Utils.intentLogin.
			if (code == 0) {
				switch (tag) {
				case SET_PAY_PWD:
					if (UtilJSONHelper.isSuccess(result)) {
						Utils.showToast(SetPayPwdActivity.this, object.getString("message"));
						// The flag is only updated when PayMethodActivity holds an order. When it
						// does, that order no longer reports a missing pay password.
						if (PayMethodActivity.orderDetail != null) {
							PayMethodActivity.orderDetail.bIsPayPwd = true;
						}
						finish();
					} else {
						Utils.showToast(SetPayPwdActivity.this, object.getString("message"));
					}
					break;
				default:
					break;
				}
			} else {
				Utils.showToast(SetPayPwdActivity.this, object.getString("message"));
				Utils.intentLogin(SetPayPwdActivity.this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		dialog.dismiss();
		Utils.showToast(SetPayPwdActivity.this, "服务器连接失败！");
	}

	/**
	 * Puts method, appkey, timestamp, a 10-character random noncestr and the request fields into
	 * one JSON object, then sends Utils.setSign's output for its serialized string as the UTF-8
	 * body. The password is hashed with MD5Utils before it is added.
	 */
	private void setPayPwdData(String loginmemberId, String newPwd, int type) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.pay.pwd.edit");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			object.put("newPwd", MD5Utils.MD5(newPwd));
			object.put("Type", type);
			object.toString();
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			// The dialog is only shown after the body is built, so an exception earlier leaves no
			// dialog open.
			dialog.show();
			utilHelper.doCommandHttpJson(params, SET_PAY_PWD);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
