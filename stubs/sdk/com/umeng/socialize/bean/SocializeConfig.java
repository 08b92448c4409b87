/*
 * Stand-in for the Umeng share SDK: a share service's settings. No platform's client app is
 * installed on this device, so the SSO handler it is given is not kept.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public void setSsoHandler(UMSsoHandler ssoHandler) {
    }
}
