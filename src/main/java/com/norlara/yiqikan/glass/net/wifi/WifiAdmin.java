package com.norlara.yiqikan.glass.net.wifi;

/**
 * The phone's own Wi-Fi. WifiControlActivity keeps a static field of this type and calls nothing on
 * it: the glasses' Wi-Fi is driven over the sync link, the phone's hotspot by WifiApAdmin.
 */
public class WifiAdmin {
}
