/*
 * Builds a bottom sheet in stages. The constructor reads the default display. builder() inflates
 * the layout and creates a Dialog anchored at the bottom left, addSheetItem queues entries, and
 * show() turns the queue into rows and displays the dialog. setCancelable,
 * setCanceledOnTouchOutside and show() all use the Dialog, so builder() must run first. The rows
 * are rebuilt on every show(), so items added after one show appear the next time.
 */
package com.ixsario.zhidian.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.zhidian.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sheet of choices that rises from the bottom of the screen (take a photo / pick from the album),
 * with a cancel row below. Call builder() first, then add items, then show().
 */
public class ActionSheetDialog {

	public interface OnSheetItemClickListener {
		/** @param which the item's place in the sheet, from 1 */
		void onClick(int which);
	}

	public enum SheetItemColor {
		/**
		 * Gray is the only colour offered; each value carries a colour resource that is read when
		 * its row is drawn.
		 */
		Gray(R.color.actionsheet_gray);

		private final int colorRes;

		SheetItemColor(int colorRes) {
			this.colorRes = colorRes;
		}

		public int getColorRes() {
			return colorRes;
		}
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;
	private TextView txt_cancel;
	/**
	 * Stays null until the first addSheetItem; setSheetItems treats null as having no items.
	 */
	private List<SheetItem> sheetItemList;
	private Display display;

	public ActionSheetDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_bottom, null);
		// The sheet spans the whole screen width.
		view.setMinimumWidth(display.getWidth());
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the sheet without calling any item listener.
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Left and bottom gravity with zero offsets pin the window to the bottom-left corner, and
		// the view's minimum width set above stretches it across the screen.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/** Items appear in the order added; a tap closes the sheet and calls the item's listener. */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		if (sheetItemList == null) {
			sheetItemList = new ArrayList<SheetItem>();
		}
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	private void setSheetItems() {
		// Clears the rows from an earlier show(), so calling show() twice does not double them.
		lLayout_content.removeAllViews();
		if (sheetItemList == null) {
			return;
		}
		float density = context.getResources().getDisplayMetrics().density;
		// Converts the row height of 45 dp to pixels, rounded. At density 3.0 this is (int)(135 +
		// 0.5) = 135 px; at 1.5 it is (int)(67.5 + 0.5) = 68.
		int height = (int) (45 * density + 0.5f);
		for (int i = 1; i <= sheetItemList.size(); i++) {
			// Positions count from 1, so the first item reports which = 1.
			final int index = i;
			final SheetItem sheetItem = sheetItemList.get(i - 1);
			// A 1 px divider goes before every row except the first, so n items get n - 1
			// dividers.
			if (i > 1) {
				View line = new View(context);
				line.setBackgroundColor(0xFFDDDDDD);
				lLayout_content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(context.getResources().getColor(sheetItem.color.getColorRes()));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item's listener runs before the dialog closes.
					sheetItem.itemClickListener.onClick(index);
					dialog.dismiss();
				}
			});
			lLayout_content.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
	}

	public void show() {
		setSheetItems();
		dialog.show();
	}
}
