package com.norlara.yiqikan.data.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class UserInfoList {
    @JsonProperty("results")
    private List<UserInfoBean> resultsList;

    public List<UserInfoBean> getResultsList() {
        return resultsList;
    }
}
