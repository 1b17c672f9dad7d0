package com.ixsario.zhidian.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One tag of a TagListView (a standard value such as a colour or size); a selected tag is drawn
 * filled in orange, the others outlined in grey.
 */
public class TagView extends TextView {

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(4 * density);
		if (selected) {
			background.setColor(0xFFFFB319);
			setTextColor(0xFFFFFFFF);
		} else {
			background.setColor(0xFFFFFFFF);
			background.setStroke((int) Math.max(1, density), 0xFFCCCCCC);
			setTextColor(0xFF333333);
		}
		setBackgroundDrawable(background);
	}
}
