/*
 * Stand-in for the Umeng share SDK: the QQ zone sign-in handler; its app id and key are not kept
 * (no QQ client on this device).
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
