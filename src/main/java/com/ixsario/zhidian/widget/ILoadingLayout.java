package com.ixsario.zhidian.widget;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Text and icon setters for a pull-to-refresh loading layout; CharSequence labels also accept
 * styled text.
 */
public interface ILoadingLayout {

    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * Set the typeface to be used for all of the text displayed in this Layout.
     *
     * @param tf - New Typeface for the Pull to Refresh Text.
     */
    public void setTextTypeface(Typeface tf);

    public void setLastUpdatedLabel(CharSequence label);

    public void setLoadingDrawable(Drawable drawable);
}
