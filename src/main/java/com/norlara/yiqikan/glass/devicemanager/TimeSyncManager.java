package com.norlara.yiqikan.glass.devicemanager;

import android.content.Context;

import cn.solvodor.glasssync.services.SyncData;

import com.norlara.yiqikan.glass.ime.ImeSyncModule;

/** Sends the phone's time to the glasses (IME op 29, as ImeUtil.synctimedata does). */
public class TimeSyncManager {
	private static TimeSyncManager sInstance;
	private final ImeSyncModule mIme;

	private TimeSyncManager(Context context) {
		mIme = ImeSyncModule.getInstance(context);
	}

	static void init(Context context) {
		sInstance = new TimeSyncManager(context);
	}

	public static TimeSyncManager getInstance() {
		return sInstance;
	}

	public void syncTime() {
		SyncData data = new SyncData();
		data.putInt("op", ImeSyncModule.OP_SETTING_SYNC_TIME);
		data.putLong("systemtime", System.currentTimeMillis());
		mIme.sendToWatch(data);
	}
}
