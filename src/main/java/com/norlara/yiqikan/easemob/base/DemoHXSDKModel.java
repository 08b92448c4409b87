package com.norlara.yiqikan.easemob.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The chat settings the user can change, kept in the preferences.
 */
public class DemoHXSDKModel {

	private static final String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";

	private final SharedPreferences preferences;

	public DemoHXSDKModel(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getSettingMsgNotification() {
		return preferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}

	public void setSettingMsgNotification(boolean paramBoolean) {
		preferences.edit().putBoolean(SHARED_KEY_SETTING_NOTIFICATION, paramBoolean).apply();
	}
}
