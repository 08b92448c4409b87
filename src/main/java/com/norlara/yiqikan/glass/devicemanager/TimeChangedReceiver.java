/*
 * Logs each broadcast it receives and, only when the shared time-sync flag is on, asks the sync
 * manager to resync.
 */
package com.norlara.yiqikan.glass.devicemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlara.yiqikan.glass.utils.LogUtil;

public class TimeChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i(LogUtil.TAG, "time changed received, action:" + intent.getAction()+"   DeviceModule.mEnabled="+DeviceModule.mTimeSyncEnabled);
		// The flag is a static field read at delivery time.
		if (DeviceModule.mTimeSyncEnabled) {
			TimeSyncManager.getInstance().syncTime();
		}
	}

}
