/*
 * Shows the given areas in a grid inside a centred dialog. The constructor keeps the list, the
 * callback and the display. builder() inflates the layout, attaches a SelectAreaAdpter over the
 * list and creates the Dialog. setCancelable and show() then work on that Dialog, so builder()
 * must come first.
 */
package com.ixsario.zhidian.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixsario.zhidian.R;
import com.ixsario.zhidian.adapter.SelectAreaAdpter;
import com.ixsario.zhidian.entity.Area;

import java.util.List;

/**
 * Dialog listing the areas (counties) in a grid; tapping one closes it and passes the area's
 * position to the SelectAreaCallback. Call builder() first.
 */
public class AlertDialogArea {

	public interface SelectAreaCallback {
		void changeArea(int position);
	}

	private Context context;
	private Dialog dialog;
	private List<Area> areaLists;
	private SelectAreaCallback selectAreaCallback;
	private Display display;

	public AlertDialogArea(Context context, List<Area> areaLists, SelectAreaCallback selectAreaCallback) {
		this.context = context;
		this.areaLists = areaLists;
		this.selectAreaCallback = selectAreaCallback;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public AlertDialogArea builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.title_dialog, null);
		LinearLayout lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		NoScrollGridView nsgv_select_area = (NoScrollGridView) view.findViewById(R.id.nsgv_select_area);
		// The positions passed to the callback follow this adapter's order over areaLists.
		nsgv_select_area.setAdapter(new SelectAreaAdpter(context, areaLists));
		nsgv_select_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismisses first, so the callback runs with the dialog already closing.
				dialog.dismiss();
				selectAreaCallback.changeArea(position);
			}
		});

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// The card is 85% of the screen width, e.g. (int)(1080 × 0.85) = 918 px on a 1080 px
		// display, and its height follows the content.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85),
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialogArea setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
