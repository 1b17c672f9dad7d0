/*
 * A ViewFlipper whose children are single-line TextViews, one per notice. The constructor reads
 * the XML attributes, sets the flip interval and loads the in and out animations. startWithList
 * replaces the children and starts the automatic flipping. Text size, colour and gravity are read
 * once and applied to each TextView as it is made.
 */
package com.ixsario.zhidian.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixsario.zhidian.R;

import java.util.List;

/**
 * One-line notices that flip upwards one after another (the shop's notice bar). Attributes:
 * mvInterval (ms between notices), mvAnimDuration (ms of a flip), mvTextSize, mvTextColor,
 * mvGravity (left, center, right).
 */
public class MarqueeView extends ViewFlipper {

	private int interval = 3000;
	private int animDuration = 500;
	private boolean hasSetAnimDuration = false;
	private float textSize = 14;
	private int textColor = 0xFF333333;
	private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// scaledDensity turns the 14 sp default into pixels that follow the user's font size
		// setting, e.g. 14 × 2.0 = 28 px. An mvTextSize attribute replaces this value below.
		float density = context.getResources().getDisplayMetrics().scaledDensity;
		textSize = textSize * density;
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MarqueeViewStyle);
			interval = ta.getInteger(R.styleable.MarqueeViewStyle_mvInterval, interval);
			// Only an explicit mvAnimDuration overrides the durations in the animation resources;
			// without it, the 500 default is never applied.
			hasSetAnimDuration = ta.hasValue(R.styleable.MarqueeViewStyle_mvAnimDuration);
			animDuration = ta.getInteger(R.styleable.MarqueeViewStyle_mvAnimDuration, animDuration);
			textSize = ta.getDimension(R.styleable.MarqueeViewStyle_mvTextSize, textSize);
			textColor = ta.getColor(R.styleable.MarqueeViewStyle_mvTextColor, textColor);
			// 0 or any unknown value keeps the left-aligned default; 1 centres the text and 2
			// right-aligns it.
			switch (ta.getInt(R.styleable.MarqueeViewStyle_mvGravity, 0)) {
			case 1:
				gravity = Gravity.CENTER;
				break;
			case 2:
				gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				break;
			default:
				break;
			}
			ta.recycle();
		}
		setFlipInterval(interval);

		Animation animIn = AnimationUtils.loadAnimation(context, R.anim.anim_marquee_in);
		Animation animOut = AnimationUtils.loadAnimation(context, R.anim.anim_marquee_out);
		if (hasSetAnimDuration) {
			animIn.setDuration(animDuration);
			animOut.setDuration(animDuration);
		}
		setInAnimation(animIn);
		setOutAnimation(animOut);
	}

	/** Shows the notices, flipping through them when there is more than one. */
	public void startWithList(List<String> notices) {
		// Stops the current flipping before the children are swapped, so a second call with a new
		// list starts over from its first notice.
		stopFlipping();
		removeAllViews();
		for (String notice : notices) {
			addView(createTextView(notice));
		}
		// A single notice is shown still, and an empty list leaves the view empty.
		if (notices.size() > 1) {
			startFlipping();
		}
	}

	private TextView createTextView(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(gravity);
		tv.setText(text);
		tv.setTextColor(textColor);
		// The size is already in pixels, either scaled in the constructor or read by getDimension,
		// so it is set with COMPLEX_UNIT_PX.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setSingleLine(true);
		return tv;
	}
}
