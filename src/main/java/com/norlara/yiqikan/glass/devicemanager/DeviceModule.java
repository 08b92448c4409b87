package com.norlara.yiqikan.glass.devicemanager;

import android.content.Context;

import cn.solvodor.glasssync.services.SyncModule;

/**
 * The device module: the phone's time goes to the glasses (TimeChangedReceiver) while the link is
 * up.
 */
public class DeviceModule extends SyncModule {
	public static boolean mTimeSyncEnabled = false;
	private static DeviceModule sInstance;

	private DeviceModule(Context context) {
		super("device_module", context);
		TimeSyncManager.init(context);
	}

	public static DeviceModule getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DeviceModule(context);
		}
		return sInstance;
	}

	@Override
	protected void onCreate() {
	}

	@Override
	protected void onConnectionStateChanged(boolean connect) {
		mTimeSyncEnabled = connect;
	}
}
