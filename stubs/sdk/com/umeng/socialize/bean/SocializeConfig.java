/*
 * Stand-in for the Umeng share SDK: a share service's settings; holds the SSO handler it is given.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    private UMSsoHandler ssoHandler;

    public void setSsoHandler(UMSsoHandler ssoHandler) {
        this.ssoHandler = ssoHandler;
    }
}
