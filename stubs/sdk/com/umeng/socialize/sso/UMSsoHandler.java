/*
 * Stand-in for the Umeng share SDK: a platform's sign-in handler. Adding it to the SDK changes
 * nothing here: no platform's client app is installed on this device.
 */
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {

    public void addToSocialSDK() {
    }
}
