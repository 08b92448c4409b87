package com.norlara.yiqikan.wxapi;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * WeChat's sns/userinfo answer.
 */
public class WeiXinUserInfoBean {
    @JsonProperty("openid")
    private String openid;
    @JsonProperty("nickname")
    private String nickname;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public String toString() {
        return "WeiXinUserInfoBean{openid=" + openid + ", nickname=" + nickname + "}";
    }
}
