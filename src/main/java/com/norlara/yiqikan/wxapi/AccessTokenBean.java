package com.norlara.yiqikan.wxapi;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * WeChat's sns/oauth2/access_token answer.
 */
public class AccessTokenBean {
    @JsonProperty("access_token")
    private String accessToken;
    @JsonProperty("openid")
    private String openId;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }
}
