/*
 * Lets the video grid take header clicks and reload requests from the activity.
 */
package com.norlara.yiqikan.glass.ui.activity;

public interface OnVideoUIChangeListener {
	void setVideoChangUi(int type);
	void notifyRefreshIVideo(int postion);
}
