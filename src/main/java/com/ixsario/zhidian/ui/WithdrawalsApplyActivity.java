/*
 * Lets a member turn points into a cash withdrawal request. On setup it loads the available points
 * from the server into strCanUse. A watcher on the points field keeps the entry at or below that
 * figure and shows its cash value at 25 points per unit. The confirm button checks every field in
 * a fixed order and then posts the application, and the three method icons set sDrawWay and
 * highlight the chosen one. Both requests share one helper and one loading dialog, and the tag
 * passed with each request decides how successCallback reads the reply.
 */
package com.ixsario.zhidian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.text.DecimalFormat;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class WithdrawalsApplyActivity extends Activity implements
		View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {
	/**
	 * Tags sent with each request and handed back in the callbacks, so the two replies can be told
	 * apart.
	 */
	private static final int GET_USEFUL_INTEGRAL = 1;
	private static final int GET_APPLY_DATA = 2;
	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_withdrawals_confirm)
	private TextView tv_withdrawals_confirm;
	@ViewInject(R.id.tv_withdrawals_current_integral)
	private TextView tv_withdrawals_current_integral;
	@ViewInject(R.id.edt_withdrawals_use_integral)
	private EditText edt_withdrawals_use_integral;
	@ViewInject(R.id.tv_withdrawals_money)
	private TextView tv_withdrawals_money;
	@ViewInject(R.id.edt_withdrawals_account_number)
	private EditText edt_withdrawals_account_number;
	@ViewInject(R.id.edt_withdrawals_user_name)
	private EditText edt_withdrawals_user_name;
	@ViewInject(R.id.edt_withdrawals_pay_pwd)
	private EditText edt_withdrawals_pay_pwd;
	@ViewInject(R.id.iv_withdrawals_alipay)
	private ImageView iv_withdrawals_alipay;
	@ViewInject(R.id.iv_withdrawals_wxpay)
	private ImageView iv_withdrawals_wxpay;
	@ViewInject(R.id.iv_withdrawals_union)
	private ImageView iv_withdrawals_union;
	private HttpUtilHelper utilHelper;
	/**
	 * Last accepted entry, used only to compute the cash label.
	 */
	private float duihuanNum;// 用户输入的积分
	/**
	 * Null until the points request succeeds. Confirm will not submit while it is null.
	 */
	private String strCanUse;// 可用积分
	private LoadingDialog dialog;
	// 提现数据定义
	private String iDrawIntegral;// 提现的积分数
	private int sDrawWay = 3;// 提现方式：0支付宝，1微信，2银行卡，3未选择
	private String sReceiveCarID;// 支付宝账号 微信号或银行卡号
	private String sReceiveName;// 真实姓名
	private String payPwd;// 支付密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		tvTitle.setText("提现");
		// The activity is both the click listener and the HTTP callback, so replies to both
		// requests arrive in successCallback or errorCallback.
		utilHelper = new HttpUtilHelper(this, this);
		dialog = new LoadingDialog(this);
		edt_withdrawals_use_integral.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					// Empty text is ignored. This also covers the second pass of the watcher that
					// happens when the field is cleared below.
					if (!Utils.isEmpty(s.toString().trim())) {
						// Rejects a leading zero on multi-digit input: "05" clears the field,
						// while a lone "0" passes and shows ¥0.00.
						if (s.toString().trim().length() > 1
								&& s.toString().trim().subSequence(0, 1)
										.equals("0")) {
							edt_withdrawals_use_integral.setText("");
							Utils.showToast(WithdrawalsApplyActivity.this,
									"请输入大于0的正整数");
						} else if (Float
								.parseFloat(s.toString().trim()) > Float
								.parseFloat(strCanUse)) {
							// Caps the entry at the available points. setText fires this watcher
							// again with the capped value, which then takes the last branch.
							edt_withdrawals_use_integral.setText(strCanUse);
						} else {
							// 转化数统计
							duihuanNum = Float.parseFloat(s.toString());
							// 转化金额统计
							Double duihuanPrice = (double) (duihuanNum / 25);
							// Twenty-five points make one unit of cash: 100 points give 4.0, shown
							// as ¥4.00, and 2 points give 0.08. The pattern always keeps at least
							// one integer digit and two decimals.
							DecimalFormat df = new DecimalFormat("######0.00");
							tv_withdrawals_money.setText("¥"
									+ df.format(duihuanPrice));
						}
					}
				} catch (Exception e) {
					// Catches parse failures, including Float.parseFloat(null) while strCanUse is
					// still null before the points arrive. In that case the cash label is left as
					// it was.
					e.printStackTrace();
				}
			}

		});

		ll_title_bar_back.setOnClickListener(this);
		tv_withdrawals_confirm.setOnClickListener(this);

		iv_withdrawals_alipay.setOnClickListener(this);
		iv_withdrawals_wxpay.setOnClickListener(this);
		iv_withdrawals_union.setOnClickListener(this);
		// Loads the available points right away; the loading dialog stays up until a reply
		// arrives.
		getUsefulFroIntegralData(Utils.getUserId(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			finish();
			break;
		case R.id.tv_withdrawals_confirm:
			// The fields are read fresh on every press. The checks below run in order and stop at
			// the first failure, each with its own toast.
			iDrawIntegral = edt_withdrawals_use_integral.getText().toString();
			sReceiveCarID = edt_withdrawals_account_number.getText().toString();
			sReceiveName = edt_withdrawals_user_name.getText().toString();
			payPwd = edt_withdrawals_pay_pwd.getText().toString();
			if (Utils.isEmpty(iDrawIntegral)) {
				Utils.showToast(WithdrawalsApplyActivity.this, "请输入要提现的积分数");
			} else if (strCanUse == null) {
				Utils.showToast(WithdrawalsApplyActivity.this, "正在获取可用积分，请稍后重试");
				// Requests the points again, so a later press can go through once the reply has
				// set strCanUse.
				getUsefulFroIntegralData(Utils.getUserId(this));
			} else if (Double.parseDouble(iDrawIntegral) > Double
					.parseDouble(strCanUse)) {
				// The entry is compared with the balance by numeric value, so "100" against "99.5"
				// lands here.
				Utils.showToast(WithdrawalsApplyActivity.this, "可用积分不足");
			} else if (Utils.isEmpty(sReceiveCarID)) {
				Utils.showToast(WithdrawalsApplyActivity.this, "请输入账号或卡号");
			} else if (Utils.isEmpty(sReceiveName)) {
				Utils.showToast(WithdrawalsApplyActivity.this, "请输入姓名");
			} else if (Utils.isEmpty(payPwd)) {
				Utils.showToast(WithdrawalsApplyActivity.this, "请输入支付密码");
			} else if (sDrawWay == 3) {
				// sDrawWay stays 3 until one of the three method icons is tapped.
				Utils.showToast(WithdrawalsApplyActivity.this, "请选择提现方式");
			} else {
				// The password is passed as typed; getApplyData hashes it before sending.
				getApplyData(MyApplication.userId, iDrawIntegral, sDrawWay,
						sReceiveCarID, sReceiveName, payPwd);
			}
			break;
		case R.id.iv_withdrawals_alipay:
			// Each icon case gives its own icon the pink stroke and the other two the gray one, so
			// exactly one method looks selected and sDrawWay matches it.
			iv_withdrawals_alipay.setBackground(getResources().getDrawable(
					R.drawable.shape_pink_stroke));
			iv_withdrawals_wxpay.setBackground(getResources().getDrawable(
					R.drawable.shape_gray_stroke));
			iv_withdrawals_union.setBackground(getResources().getDrawable(
					R.drawable.shape_gray_stroke));
			sDrawWay = 0;
			break;
		case R.id.iv_withdrawals_wxpay:
			iv_withdrawals_alipay.setBackground(getResources().getDrawable(
					R.drawable.shape_gray_stroke));
			iv_withdrawals_wxpay.setBackground(getResources().getDrawable(
					R.drawable.shape_pink_stroke));
			iv_withdrawals_union.setBackground(getResources().getDrawable(
					R.drawable.shape_gray_stroke));
			sDrawWay = 1;
			break;
		case R.id.iv_withdrawals_union:
			iv_withdrawals_alipay.setBackground(getResources().getDrawable(
					R.drawable.shape_gray_stroke));
			iv_withdrawals_wxpay.setBackground(getResources().getDrawable(
					R.drawable.shape_gray_stroke));
			iv_withdrawals_union.setBackground(getResources().getDrawable(
					R.drawable.shape_pink_stroke));
			sDrawWay = 2;
			break;

		default:
			break;
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		// Dismissed first, so the dialog closes whatever the reply holds, even if parsing fails.
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			// A code of 0 means the server accepted the call; any other code just shows the
			// server's message.
			if (object.getInt("code") == 0) {
				switch (tag) {
				case GET_USEFUL_INTEGRAL:
					// The data field is read as a string and parsed again, so it must hold a JSON
					// object.
					JSONObject object2 = new JSONObject(
							object.getString("data"));
					strCanUse = object2.getString("CanUseIntegral");
					tv_withdrawals_current_integral.setText(strCanUse);
					break;
				case GET_APPLY_DATA:
					Utils.showToast(WithdrawalsApplyActivity.this,
							object.getString("message"));
					// Besides code 0, UtilJSONHelper.isSuccess must also accept the reply before
					// the screen closes. Otherwise only the server's message is shown and the form
					// stays open.
					if (UtilJSONHelper.isSuccess(result)) {
						MyIntegralActivity.hasPayPwd=true;
						finish();
					}
					break;

				default:
					break;
				}
			} else {
				Utils.showToast(WithdrawalsApplyActivity.this,
						object.getString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void errorCallback(int tag) {
		// Any transport failure shows one generic toast. The tag is not checked, so both requests
		// fail the same way.
		dialog.dismiss();
		Utils.showToast(WithdrawalsApplyActivity.this, "服务器连接失败！");
	}

	/**
	 * 获取可用积分
	 */
	private void getUsefulFroIntegralData(String loginmemberId) {
		try {
			// Builds a JSON envelope with the method name, app key, current timestamp, a
			// 10-character random nonce and the member id. Its text is passed through
			// Utils.setSign, and the returned string becomes the request body.
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.integral.get");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),
					"UTF-8"));
			params.setContentType("applicatin/json");
			// Shown just before sending and dismissed by either callback. If building the request
			// throws first, nothing is sent and the dialog stays hidden.
			dialog.show();
			utilHelper.doCommandHttpJson(params, GET_USEFUL_INTEGRAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交申请
	 */
	private void getApplyData(String loginmemberId, String iDrawIntegral,
			int sDrawWay, String sReceiveCarID, String sReceiveName,
			String payPwd) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			// The withdrawal details travel in a nested draw object. The points stay a string,
			// while the method is sent as the number 0, 1 or 2.
			JSONObject drawObject = new JSONObject();
			drawObject.put("iDrawIntegral", iDrawIntegral);
			drawObject.put("sDrawWay", sDrawWay);
			drawObject.put("sReceiveCarID", sReceiveCarID);
			drawObject.put("sReceiveName", sReceiveName);
			object.put("method", "member.drawmoney.apply");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			// Only the MD5 hash of the password is sent, and it sits at the top level rather than
			// inside draw.
			object.put("payPwd", MD5Utils.MD5(payPwd));
			object.put("loginmemberId", loginmemberId);
			object.put("draw", drawObject);
			String strSignString = object.toString();
			params.setBodyEntity(new StringEntity(Utils.setSign(strSignString),
					"UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			// The reply arrives in successCallback under GET_APPLY_DATA.
			utilHelper.doCommandHttpJson(params, GET_APPLY_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
