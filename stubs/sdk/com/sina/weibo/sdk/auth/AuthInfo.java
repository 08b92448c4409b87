/*
 * Stand-in for the Weibo SDK: the app's Weibo key, sign-in redirect and scope. No Weibo client is
 * installed on this device to hand them to, so none is kept.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
