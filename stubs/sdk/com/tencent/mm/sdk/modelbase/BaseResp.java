/*
 * Stand-in for the WeChat SDK: the WeChat client's answer to a request. Never made here: no
 * WeChat client is installed on this device.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_USER_CANCEL = 1;
        int ERR_AUTH_DENIED = 2;
    }

    public int errCode;

    public abstract int getType();
}
