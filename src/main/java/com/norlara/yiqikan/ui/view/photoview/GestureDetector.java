/*
 * Contract for a touch handler that reports scaling and dragging state to an OnGestureListener.
 */
package com.norlara.yiqikan.ui.view.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);
}
