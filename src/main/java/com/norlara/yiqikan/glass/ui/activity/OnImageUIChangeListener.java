/*
 * Lets the image grid take header clicks and reload requests from the activity.
 */
package com.norlara.yiqikan.glass.ui.activity;

public interface OnImageUIChangeListener {
	void setImageChangUi(int type);
	void notifyRefreshImage(int position);
}
