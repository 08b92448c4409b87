/*
 * Stand-in for the Umeng analytics SDK: takes the calls the app makes and records nothing.
 */
package com.umeng.analytics;

public class MobclickAgent {

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void onProfileSignIn(String provider, String userId) {
    }

    public static void onProfileSignOff() {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
