/*
 * Stand-in for the Umeng share SDK: the WeChat (or WeChat moments) handler; its app id is not
 * kept (no WeChat client on this device).
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    public UMWXHandler(Context context, String appId) {
    }

    public void setToCircle(boolean toCircle) {
    }
}
