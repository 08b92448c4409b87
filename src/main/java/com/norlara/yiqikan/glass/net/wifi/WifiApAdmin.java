package com.norlara.yiqikan.glass.net.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * The phone's Wi-Fi hotspot, through WifiManager's hidden methods (isWifiApEnabled,
 * getWifiApConfiguration, setWifiApEnabled, or startSoftAp and stopSoftAp from Android 8) called
 * by reflection. Where the platform lacks one or refuses, the call is logged and does nothing
 * (false / null).
 */
public class WifiApAdmin {
	private static final String TAG = "WifiApAdmin";
	private final WifiManager mWifiManager;

	public WifiApAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean iswifiApEnabled() {
		return Boolean.TRUE.equals(invoke("isWifiApEnabled", new Class<?>[0]));
	}

	public WifiConfiguration getWifiApConfiguration() {
		return (WifiConfiguration) invoke("getWifiApConfiguration", new Class<?>[0]);
	}

	/** Turns Wi-Fi off (the two exclude each other) and opens the hotspot, WPA2 when secured. */
	public void startWifiAp(String ssid, String password, boolean secured) {
		mWifiManager.setWifiEnabled(false);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		if (secured) {
			config.preSharedKey = password;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		setWifiApEnabled(config, true);
	}

	public static void closeWifiAp(Context context) {
		WifiApAdmin admin = new WifiApAdmin(context);
		admin.setWifiApEnabled(admin.getWifiApConfiguration(), false);
	}

	private void setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		if (invoke("setWifiApEnabled", new Class<?>[]{WifiConfiguration.class, boolean.class}, config, enabled) == null) {
			if (enabled) {
				invoke("startSoftAp", new Class<?>[]{WifiConfiguration.class}, config);
			} else {
				invoke("stopSoftAp", new Class<?>[0]);
			}
		}
	}

	private Object invoke(String name, Class<?>[] types, Object... args) {
		try {
			return WifiManager.class.getMethod(name, types).invoke(mWifiManager, args);
		} catch (Exception e) {
			Log.w(TAG, name + " failed: " + e);
			return null;
		}
	}
}
