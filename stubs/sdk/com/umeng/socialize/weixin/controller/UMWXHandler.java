/*
 * Stand-in for the Umeng share SDK: the WeChat (or WeChat moments) handler; holds its app id.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private final String appId;
    private boolean toCircle;

    public UMWXHandler(Context context, String appId) {
        this.appId = appId;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }
}
