/*
 * Callback contract that hands a listener the wheel plus its old and new values.
 */
package com.norlara.yiqikan.ui.view;

/**
 * wheel Changed Listener
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
