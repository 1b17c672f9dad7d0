/*
 * Shows a bottom dialog with the order total and item count, where the user chooses between two
 * delivery modes before submitting. showDialogShare fills the texts, sets up the window, attaches
 * listeners through setLayout and shows the dialog. The two option views set the shared type field
 * and swap their colours. The submit button passes type to the listener and closes the dialog.
 */
package com.ixsario.zhidian.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.utils.Utils;

public class AlertDialogSendType {

	private Activity context;
	private OnClickSendAlertDialogListener onClickAlertDialogListener;
	private Dialog dialog;

	private TextView tv_send_type_money, tv_send_type_num, tv_send_type_zhidian,
			tv_send_type_xiaofei;
	private Button btn_send_type_action;// 提交订单

	/**
	 * Starts at 1 and keeps the last choice if the same instance is shown again.
	 */
	private int type = 1;// 1直点配送，0为消费点自提

	private String totalMoney;
	private String totalNum;

	public AlertDialogSendType(Activity context,
			OnClickSendAlertDialogListener onClickAlertDialogListener,
			String totalMoney, String totalNum) {
		this.onClickAlertDialogListener = onClickAlertDialogListener;
		this.totalMoney = totalMoney;
		this.totalNum = totalNum;
		this.context = context;
	}

	public void showDialogShare() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_send_type, null);

		tv_send_type_zhidian = (TextView) view
				.findViewById(R.id.tv_send_type_zhidian);
		tv_send_type_xiaofei = (TextView) view
				.findViewById(R.id.tv_send_type_xiaofei);
		tv_send_type_money = (TextView) view
				.findViewById(R.id.tv_send_type_money);
		// totalMoney must parse as a double, since Double.parseDouble throws on null or
		// non-numeric text. The amount is formatted by Utils.doubleTwo and wrapped in a font tag
		// so that only the figure is coloured.
		tv_send_type_money.setText(Html.fromHtml("合计：￥<font color='#FFd543'>"
				+ Utils.doubleTwo(Double.parseDouble(totalMoney))
				+ "</font>"));
		tv_send_type_num = (TextView) view.findViewById(R.id.tv_send_type_num);
		tv_send_type_num.setText("共" + totalNum + "件");
		btn_send_type_action = (Button) view
				.findViewById(R.id.btn_send_type_action);

		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);

		dialog.setContentView(view, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();

		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = LayoutParams.FILL_PARENT;// 设置宽度
		wl.height = LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		setLayout();
		dialog.show();

	}

	private void setLayout() {

		// Each option gives itself white text and the yellow background, greys the other option,
		// and sets type. Clicking an option only changes state; the choice is sent on submit.
		tv_send_type_zhidian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_send_type_zhidian.setTextColor(0xFFFFFFFF);
				tv_send_type_xiaofei.setTextColor(0xFF666666);
				tv_send_type_zhidian
						.setBackgroundResource(R.drawable.selector_yellow);
				tv_send_type_xiaofei
						.setBackgroundResource(R.drawable.selector_gxdd_qxdd);
				type = 1;
			}
		});

		tv_send_type_xiaofei.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_send_type_zhidian.setTextColor(0xFF666666);
				tv_send_type_xiaofei.setTextColor(0xFFFFFFFF);
				tv_send_type_zhidian
						.setBackgroundResource(R.drawable.selector_gxdd_qxdd);
				tv_send_type_xiaofei
						.setBackgroundResource(R.drawable.selector_yellow);
				type = 0;
			}
		});

		btn_send_type_action.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener receives 1 or 0 before the dialog closes.
				onClickAlertDialogListener.sendType(type);
				dialog.dismiss();
			}
		});

	}

	public interface OnClickSendAlertDialogListener {
		public void sendType(int type);
	}
}
