/*
 * Callbacks for drag deltas, a fling's start point and velocity, and scale around a focus point.
 */
package com.norlara.yiqikan.ui.view.photoview;

public interface OnGestureListener {

    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX, float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);
}
