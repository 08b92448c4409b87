/*
 * Stand-in for the Weibo SDK: the Weibo client's answer to a share. Never made here: no Weibo
 * client is installed on this device.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    public int errCode;
    public String errMsg;
}
