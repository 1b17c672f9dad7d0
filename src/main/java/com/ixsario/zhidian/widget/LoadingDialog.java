/*
 * A dialog with no title and a transparent background around the loading layout. A touch outside
 * does not close it; the back key is left to Dialog's default.
 */
package com.ixsario.zhidian.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.ixsario.zhidian.R;

/**
 * 加载框: a small dialog shown while a request is on its way.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_tips_loading);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}
}
