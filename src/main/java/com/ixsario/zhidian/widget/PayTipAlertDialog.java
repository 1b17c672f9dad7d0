/*
 * Shows a payment prompt with the same layout and call order as the cancel dialog, but without
 * preset button text or colors, so the labels come from the layout unless setComfirnText changes
 * the yes button. builder() must be called before any other method, because it creates the dialog
 * and looks up the views. show() then binds the click handlers and displays the dialog. The no
 * button only dismisses, while the yes button calls ConfirmClickListener.confirm() and leaves the
 * dialog open.
 */
package com.ixsario.zhidian.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;

/**
 *支付提示对话框
 */

public class PayTipAlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView tv_pay_no;
	private TextView tv_pay_yes;
	private TextView tv_content;
	private View view_line;

	private LinearLayout LLayout_bg;
	private Display display;
	private ConfirmClickListener confirmClickListener;
	public interface ConfirmClickListener{
		void confirm();
	}

	public PayTipAlertDialog(Context context, ConfirmClickListener confirmClickListener) {
		this.context = context;
		this.confirmClickListener = confirmClickListener;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * The width is 65% of the display width truncated to int, e.g. 720 px gives 468 px, and the
	 * height wraps the content.
	 */
	public PayTipAlertDialog builder() {

		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog_pay_tip, null);
		LLayout_bg = (LinearLayout) view.findViewById(R.id.LLayout_bg);
		tv_pay_no = (TextView) view.findViewById(R.id.tv_pay_no);
		tv_pay_yes = (TextView) view.findViewById(R.id.tv_pay_yes);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		view_line = (View) view.findViewById(R.id.view_line);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// 调整dialog背景大小
		LLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display
				.getWidth() * 0.65), FrameLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}

	public PayTipAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public void dissmiss(){
		dialog.dismiss();
	}

	private void setLayout() {
		tv_pay_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_pay_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmClickListener.confirm();
			}
		});
	}

	public void show() {
		setLayout();
		dialog.show();
	}
	public PayTipAlertDialog setMsg(String msg){
		tv_content.setText(msg);
		return this;
	}

	/**
	 * Removes the no button and its divider so only the yes button remains; nothing in this class
	 * makes them visible again.
	 */
	public PayTipAlertDialog setCancelGone(){
		tv_pay_no.setVisibility(View.GONE);
		view_line.setVisibility(View.GONE);
		return this;
	}

	public PayTipAlertDialog setComfirnText(String cancel){
		tv_pay_yes.setText(cancel);
		return this;
	}
}
