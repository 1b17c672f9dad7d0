/*
 * Shows the withdrawal form under a fixed title, but only two controls respond: the back bar
 * closes the screen and the confirm button shows a toast. None of the injected input fields is
 * read and no request is sent, so the amount, account, name, password and method fields do nothing
 * here.
 */
package com.ixsario.zhidian.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.command.MyApplication;
import com.ixsario.zhidian.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 提现
 * 
 */
public class WithdrawalsActivity extends Activity implements View.OnClickListener {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		// Binds every ViewInject field from the layout set in onCreate. It must run after
		// setContentView, or the lookups find no views.
		ViewUtils.inject(this);
		tvTitle.setText("提现");
		ll_title_bar_back.setOnClickListener(this);
		tv_withdrawals_confirm.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_bar_back:
			finish();
			break;
		case R.id.tv_withdrawals_confirm:
			// Only shows a toast; nothing is sent and the screen stays open.
			Utils.showToast(WithdrawalsActivity.this, "提交申请");
			break;
		// Clicks from any other view that has this listener fall through with no effect.
		default:
			break;
		}
	}

}
