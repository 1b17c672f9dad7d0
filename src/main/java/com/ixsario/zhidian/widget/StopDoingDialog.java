/*
 * Displays a dialog with an image and a line of text, which the user closes with its close icon.
 * That icon dismisses the dialog and then calls CloseClickListener.closeActivity(). builder() has
 * to run before the setters, show() or dissmiss(), since it inflates dialog_stop and creates the
 * Dialog they use. show() attaches the close handler each time before displaying.
 */
package com.ixsario.zhidian.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.zhidian.R;

/**
 * 带图片和时间的停止提示对话框，关闭时通知页面结束
 */
public class StopDoingDialog {

	private Context context;
	private Dialog dialog;
	private ImageView iv_stop;
	private TextView tv_time;
	private ImageView iv_close;

	private LinearLayout LLayout_bg;
	private Display display;
	private CloseClickListener confirmClickListener;
	public interface CloseClickListener {
		void closeActivity();
	}

	public StopDoingDialog(Context context, CloseClickListener confirmClickListener) {
		this.context = context;
		this.confirmClickListener = confirmClickListener;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public StopDoingDialog builder() {

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_stop, null);
		LLayout_bg = (LinearLayout) view.findViewById(R.id.LLayout_bg);
		iv_stop = (ImageView) view.findViewById(R.id.iv_stop);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		iv_close = (ImageView) view.findViewById(R.id.iv_close);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		// 调整dialog背景大小
		LLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display
				.getWidth() * 0.65), FrameLayout.LayoutParams.WRAP_CONTENT));

		return this;
	}

	/**
	 * When this is true, Back can dismiss the dialog without reaching closeActivity(). False
	 * leaves the close icon as the only way out that notifies the listener.
	 */
	public StopDoingDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public void dissmiss(){
		dialog.dismiss();
	}

	private void setLayout() {
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback, so a listener that finishes the
				// activity does not leave it showing.
				dialog.dismiss();
				confirmClickListener.closeActivity();
			}
		});
	}

	public void show() {
		setLayout();
		dialog.show();
	}
	public StopDoingDialog setMsg(String msg){
		tv_time.setText(msg);
		return this;
	}
	/**
	 * Loads the image at the given string with Glide through GlideCircleTransform into iv_stop,
	 * falling back to img_comment_icon if the load fails. The load is asynchronous, so the picture
	 * may appear after show().
	 */
	public StopDoingDialog setImage(String sHeadImg){
		Glide.with(context).load(sHeadImg)
				.error(R.drawable.img_comment_icon)
				.transform(new GlideCircleTransform(context))
				.into(iv_stop);
		return this;
	}

}
