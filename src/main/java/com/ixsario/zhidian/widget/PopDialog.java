/*
 * Defers building its content to onCreate, which runs the first time the dialog is shown. There it
 * uses the caller's view if setContentView(View, LayoutParams) ran first, and otherwise inflates
 * layoutResID; then it sizes the window and wires the click handler onto each id in listenedItems.
 * The dialog never dismisses itself on these clicks; the listener gets the dialog and the tapped
 * view and acts on them.
 */
package com.ixsario.zhidian.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixsario.zhidian.R;

/**
 * Dialog in the middle of the screen. Its content is layoutResID unless the caller sets its own
 * view first; taps on the views with the listened ids go to the OnCenterItemClickListener, which
 * decides whether to dismiss.
 */
public class PopDialog extends Dialog implements View.OnClickListener {

	public interface OnCenterItemClickListener {
		void OnCenterItemClick(PopDialog dialog, View view);
	}

	private int layoutResID;
	private int[] listenedItems;
	/**
	 * Set only by the two-argument setContentView override below; other setContentView overloads
	 * leave it false.
	 */
	private boolean hasContent;
	private OnCenterItemClickListener listener;

	public PopDialog(Context context, int layoutResID, int[] listenedItems) {
		super(context, R.style.AlertDialogStyle);
		this.layoutResID = layoutResID;
		this.listenedItems = listenedItems;
	}

	public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		hasContent = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!hasContent) {
			setContentView(layoutResID);
		}
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Four fifths of the screen width.
		lp.width = getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5;
		window.setAttributes(lp);
		// A tap outside closes it, unlike LoadingDialog.
		setCanceledOnTouchOutside(true);
		for (int id : listenedItems) {
			// Each id must exist in the content; otherwise findViewById returns null and this line
			// throws.
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		// Without a listener, the taps do nothing.
		if (listener != null) {
			listener.OnCenterItemClick(this, view);
		}
	}
}
