/*
 * Declares the contract for feeding touch events to a gesture detector and reporting scaling.
 */
package com.ixsario.zhidian.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    void setOnGestureListener(OnGestureListener listener);

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();
}
