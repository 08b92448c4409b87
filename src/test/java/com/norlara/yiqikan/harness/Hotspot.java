package com.norlara.yiqikan.harness;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * The phone's Wi-Fi hotspot (the host's part; Robolectric's WifiManager has none): the system
 * calls startSoftAp and stopSoftAp switch it, isWifiApEnabled tells it, and getWifiApConfiguration
 * gives the network it opens, the phone's default one until the app starts its own. Registered
 * in src/test/resources/robolectric.properties.
 */
@Implements(WifiManager.class)
public class Hotspot extends ShadowWifiManager {
    private boolean on;

    @Implementation
    protected boolean startSoftAp(WifiConfiguration config) {
        setWifiApConfiguration(config);
        on = true;
        return true;
    }

    @Implementation
    protected boolean stopSoftAp() {
        on = false;
        return true;
    }

    @Implementation
    protected boolean isWifiApEnabled() {
        return on;
    }

    @Implementation
    @Override
    protected WifiConfiguration getWifiApConfiguration() {
        if (super.getWifiApConfiguration() == null) {
            WifiConfiguration phones = new WifiConfiguration();
            phones.SSID = "AndroidAP";
            setWifiApConfiguration(phones);
        }
        return super.getWifiApConfiguration();
    }
}
