/*
 * Builds the phone hotspot's credentials: a random password that is stored once and then reused,
 * and an SSID derived from the device ID.
 */
package com.norlara.yiqikan.glass.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;

public class GlassContants {

    /**
     * The hotspot's WPA2 password: 12 random letters and digits made on first use and kept in the
     * app's "wifiAp" preferences, so each install has its own and keeps it.
     */
    public static String getWifiApPassword(Context mContext){
        SharedPreferences sp = mContext.getSharedPreferences("wifiAp", Context.MODE_PRIVATE);
        String password = sp.getString("wifiApPassword", null);
        if(password == null){
            String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            password = sb.toString();
            // commit writes synchronously, so the new password is stored before it is returned.
            sp.edit().putString("wifiApPassword", password).commit();
        }
        return password;
    }

    /**
     * The SSID is "see" plus the last five characters of the device ID, e.g. ID 123456789012345
     * gives see12345; a null or empty ID gives just "see", and an ID shorter than five characters
     * makes substring throw. getDeviceId needs the READ_PHONE_STATE permission.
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
