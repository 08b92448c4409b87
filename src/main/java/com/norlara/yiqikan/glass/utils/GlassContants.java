package com.norlara.yiqikan.glass.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class GlassContants {

    public static String WIFIAP_PASSWORD="123456789";


    /**
     * SSID is "see" plus the last 5 characters of the device ID, e.g. an ID ending "12345" gives
     * "see12345". An empty or null ID gives "see"; an ID shorter than 5 characters throws.
     */
    public static String getWifiApSsid(Context mContext){
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        Log.d("imei","手机imei=="+imei);
        String ssid="";
        if(TextUtils.isEmpty(imei)){
            ssid="see";
        }else {
            imei=imei.substring(imei.length()-5,imei.length());
            ssid="see"+imei;
        }
        return ssid;
    }

}
