/*
 * Declares the callbacks a gesture detector calls for drags, flings and scale changes.
 */
package com.ixsario.zhidian.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
