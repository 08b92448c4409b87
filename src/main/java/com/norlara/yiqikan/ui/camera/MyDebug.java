package com.norlara.yiqikan.ui.camera;

/**
 * With LOG a constant false, blocks guarded by it never run.
 */
public class MyDebug {
	// global switch for debug logging
	public static final boolean LOG = false;
}
