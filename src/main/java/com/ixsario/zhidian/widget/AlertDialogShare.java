/*
 * Shows a bottom share dialog with three share targets and a cancel button. The caller supplies
 * the listener at construction and the activity at show time. Each target passes its code to the
 * listener and then dismisses the dialog, while cancel only dismisses.
 */
package com.ixsario.zhidian.widget;

import android.app.Activity;
import android.app.Dialog;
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

/**
 * 分享的窗体
 */
public class AlertDialogShare {
	/**
	 * The codes are 1 for tv_share_qqhy, 2 for tv_share_wxhy and 3 for tv_share_pyq.
	 */
	public interface OnClickAlertDialogListener {
		public void onClickShareAlertDialog(int type);
	}

	private OnClickAlertDialogListener onClickAlertDialogListener;

	private Dialog dialog;

	private TextView tv_share_wxhy;// 微信好友
	private TextView tv_share_pyq;// 朋友圈
	private TextView tv_share_qqhy;// QQ好友
	private Button btn_cancel;

	public AlertDialogShare(OnClickAlertDialogListener onClickAlertDialogListener) {
		this.onClickAlertDialogListener = onClickAlertDialogListener;
	}

	public void showDialogShare(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);

		tv_share_wxhy = (TextView) view.findViewById(R.id.tv_share_wxhy);
		tv_share_pyq = (TextView) view.findViewById(R.id.tv_share_pyq);
		tv_share_qqhy = (TextView) view.findViewById(R.id.tv_share_qqhy);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

		dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);

		dialog.setContentView(view, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();

		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = LayoutParams.FILL_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		// setLayout runs after the views are found and the dialog exists, since its handlers use
		// both.
		setLayout();
		dialog.show();

	}

	private void setLayout() {
		tv_share_qqhy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickAlertDialogListener.onClickShareAlertDialog(1);
				dialog.dismiss();
			}
		});

		tv_share_wxhy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickAlertDialogListener.onClickShareAlertDialog(2);
				dialog.dismiss();
			}
		});

		tv_share_pyq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickAlertDialogListener.onClickShareAlertDialog(3);
				dialog.dismiss();
			}
		});

		// Cancel closes the dialog without notifying the listener.
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
}
