/*
 * Shows the user's points page, with income and withdrawal record tabs and a withdraw button, and
 * asks the server whether a payment password is set. initView runs on every onResume. Each return
 * to this screen re-injects the views, makes new fragments, resets to the income tab and sends the
 * member.integral.get request again. The reply's IsPayPwd flag is stored in the static hasPayPwd.
 * The withdraw button reads that flag to open either the withdrawal form or the password setup
 * screen.
 */
package com.ixsario.zhidian.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.fragment.FragmentIncomeRecord;
import com.ixsario.zhidian.fragment.FragmentWithdrawalsRecord;
import com.ixsario.zhidian.utils.HttpUtilHelper;
import com.ixsario.zhidian.utils.Utils;
import com.ixsario.zhidian.widget.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分
 * 
 */
@SuppressLint("NewApi")
public class MyIntegralActivity extends Activity implements View.OnClickListener, HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.ll_title_bar_back)
	private LinearLayout ll_title_bar_back;
	@ViewInject(R.id.tv_title_bar_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_my_integral_withdrawals)
	private TextView tv_my_integral_withdrawals;
	

	@ViewInject(R.id.rl_my_integral_income_record)
	private RelativeLayout rl_my_integral_income_record;
	@ViewInject(R.id.rl_my_integral_withdrawals_record)
	private RelativeLayout rl_my_integral_withdrawals_record;

	@ViewInject(R.id.tv_my_integral_income_record)
	private TextView tv_my_integral_income_record;
	@ViewInject(R.id.tv_my_integral_withdrawals_record)
	private TextView tv_my_integral_withdrawals_record;

	@ViewInject(R.id.view_pink_line_income_record)
	private View view_pink_line_income_record;
	@ViewInject(R.id.view_pink_line_withdrawals_record)
	private View view_pink_line_withdrawals_record;

	private FragmentIncomeRecord incomeRecordFragment;
	private FragmentWithdrawalsRecord withdrawalsRecordFragment;

	private LoadingDialog dialog;
	private HttpUtilHelper utilHelper;


	private int type;

	/**
	 * Public and static. It keeps its last value until a new successful reply arrives, and stays
	 * false until the first one.
	 */
	public static boolean hasPayPwd;

	/**
	 * Request tag passed to the helper and matched in successCallback.
	 */
	private static final int GET_USEFUL_INTEGRAL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_integral);
		MyApplication.addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called here rather than in onCreate, so returning from the password setup screen fetches
		// the flag again.
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);

		tvTitle.setText("我的积分");
		
		// Read on each resume; the tab setup below does not depend on it.
		type = getIntent().getIntExtra("type", 6);

		utilHelper = new HttpUtilHelper(this, this);

		dialog = new LoadingDialog(this);
		
		// New instances on each resume. The replace below drops whatever fragment was attached
		// before.
		incomeRecordFragment = new FragmentIncomeRecord();
		withdrawalsRecordFragment = new FragmentWithdrawalsRecord();
		
		getFragmentManager().beginTransaction()
		.replace(R.id.fl_my_integral_content, incomeRecordFragment).commit();
		
		view_pink_line_income_record.setVisibility(View.VISIBLE);
		view_pink_line_withdrawals_record.setVisibility(View.GONE);
		
		tv_my_integral_income_record.setTextColor(getResources().getColor(R.color.pink));
		tv_my_integral_withdrawals_record.setTextColor(getResources().getColor(R.color.text_black));
		ll_title_bar_back.setOnClickListener(this);
		
		rl_my_integral_income_record.setOnClickListener(this);
		rl_my_integral_withdrawals_record.setOnClickListener(this);
		tv_my_integral_withdrawals.setOnClickListener(this);
		
		// Sent last, after the helper and the dialog exist, because the request needs both.
		getUsefulFroIntegralData(Utils.getUserId(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			this.finish();
			break;
		case R.id.rl_my_integral_income_record:
			getFragmentManager().beginTransaction()
			.replace(R.id.fl_my_integral_content, incomeRecordFragment).commit();
			
			view_pink_line_income_record.setVisibility(View.VISIBLE);
			view_pink_line_withdrawals_record.setVisibility(View.GONE);
			
			tv_my_integral_income_record.setTextColor(getResources().getColor(R.color.pink));
			tv_my_integral_withdrawals_record.setTextColor(getResources().getColor(R.color.text_black));
			break;
		case R.id.rl_my_integral_withdrawals_record:
			getFragmentManager().beginTransaction()
			.replace(R.id.fl_my_integral_content, withdrawalsRecordFragment).commit();
			
			view_pink_line_income_record.setVisibility(View.GONE);
			view_pink_line_withdrawals_record.setVisibility(View.VISIBLE);
			
			tv_my_integral_income_record.setTextColor(getResources().getColor(R.color.text_black));
			tv_my_integral_withdrawals_record.setTextColor(getResources().getColor(R.color.pink));
			break;
		case R.id.tv_my_integral_withdrawals:
			// Uses the flag from the most recent reply. If tapped before a reply arrives, the
			// earlier value decides.
			if (hasPayPwd) {
				Intent intent = new Intent(this, WithdrawalsApplyActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, SetPayPwdActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取可用积分以及用户是否已经设置支付密码
	 * 
	 * @param loginmemberId
	 */
	private void getUsefulFroIntegralData(String loginmemberId) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "member.integral.get");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginmemberId", loginmemberId);
			final String strSignString = object.toString();
			// Utils.setSign turns the serialized envelope into the body that is sent.
			params.setBodyEntity(new StringEntity(
					Utils.setSign(strSignString), "UTF-8"));
			params.setContentType("applicatin/json");
			dialog.show();
			// Tag 1 makes successCallback read the payment-password flag.
			utilHelper.doCommandHttpJson(params, GET_USEFUL_INTEGRAL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		// Dismissed before parsing so it closes even when the reply is malformed. JSON errors are
		// only printed.
		dialog.dismiss();
		try {
			JSONObject object = new JSONObject(result);
			// Code 0 means the call succeeded. Any other code, whatever the tag, shows the
			// server's message and sends the user to login.
			if (object.getInt("code") == 0) {
				switch (tag) {
				case GET_USEFUL_INTEGRAL:
					// getString returns the data value as text, which is parsed again into an
					// object so IsPayPwd can be read.
					JSONObject data = new JSONObject(object.getString("data"));
					hasPayPwd = data.getBoolean("IsPayPwd");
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
		// Network failures only close the dialog and show a toast. hasPayPwd keeps its previous
		// value.
		Utils.showToast(this, "服务器连接失败！");
	}
}
