/*
 * Wraps an Android Dialog that asks whether to cancel an order. One button just closes it; the
 * confirm button calls the ConfirmClickListener passed to the constructor. The constructor only
 * stores the context and the display. builder() must run first, because it inflates the layout and
 * creates the dialog, and every setter, dissmiss() and show() use those fields. The setters return
 * this, so they chain between builder() and show().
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
 *取消订单确认对话框
 */

public class CancelOrderDialog {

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

	public CancelOrderDialog(Context context, ConfirmClickListener confirmClickListener) {
		this.context = context;
		this.confirmClickListener = confirmClickListener;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * Inflates view_alertdialog_pay_tip, caches its views and presets both button labels and
	 * colors, so any setter called afterwards overrides these defaults. The panel width is 65% of
	 * the display width truncated to int, e.g. 1080 px gives 702 px, and its height wraps the
	 * content.
	 */
	public CancelOrderDialog builder() {

		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog_pay_tip, null);
		LLayout_bg = (LinearLayout) view.findViewById(R.id.LLayout_bg);
		tv_pay_no = (TextView) view.findViewById(R.id.tv_pay_no);
		tv_pay_yes = (TextView) view.findViewById(R.id.tv_pay_yes);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		view_line = (View) view.findViewById(R.id.view_line);

		tv_pay_no.setText("不取消");
		tv_pay_no.setTextColor(0xffffb319);
		tv_pay_yes.setText("确认取消");
		tv_pay_yes.setTextColor(0xff666666);
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// 调整dialog背景大小
		LLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display
				.getWidth() * 0.65), FrameLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}

	public CancelOrderDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public void dissmiss(){
		dialog.dismiss();
	}

	/**
	 * Runs on every show(), replacing any earlier listeners. The confirm button does not dismiss
	 * the dialog, so the listener or a later dissmiss() call has to close it.
	 */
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
	public CancelOrderDialog setMsg(String msg){
		tv_content.setText(msg);
		return this;
	}

	/**
	 * Hides the keep button together with the divider, leaving only the confirm button visible.
	 */
	public CancelOrderDialog setCancelGone(){
		tv_pay_no.setVisibility(View.GONE);
		view_line.setVisibility(View.GONE);
		return this;
	}

	public CancelOrderDialog setYesGone(){
		tv_pay_yes.setVisibility(View.GONE);
		view_line.setVisibility(View.GONE);
		return this;
	}

	/**
	 * The value goes straight to setTextColor, so it must be a packed color int, not a color
	 * resource id.
	 */
	public CancelOrderDialog setCancelTextColor(int colorId){
		tv_pay_no.setTextColor(colorId);
		return this;
	}

	public CancelOrderDialog setYeslTextColor(int colorId){
		tv_pay_yes.setTextColor(colorId);
		return this;
	}

	public CancelOrderDialog setComfirnText(String cancel){
		tv_pay_yes.setText(cancel);
		return this;
	}
}
