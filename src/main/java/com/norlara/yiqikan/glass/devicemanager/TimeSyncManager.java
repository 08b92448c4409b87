package com.norlara.yiqikan.glass.devicemanager;

import android.content.Context;

import com.norlara.yiqikan.glass.utils.ImeUtil;

/** Sends the phone's time to the glasses (IME op 29, through ImeUtil.synctimedata). */
public class TimeSyncManager {
	private static TimeSyncManager sInstance;
	private final ImeUtil mImeUtil;

	private TimeSyncManager(Context context) {
		mImeUtil = new ImeUtil(context);
	}

	static void init(Context context) {
		sInstance = new TimeSyncManager(context);
	}

	public static TimeSyncManager getInstance() {
		return sInstance;
	}

	public void syncTime() {
		mImeUtil.synctimedata("timechanged");
	}
}
