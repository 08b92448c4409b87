/*
 * Adds a nested publishInfo object, parsed into PublishInfoBean, to the fields inherited from
 * UserInfoBean.
 */
package com.norlara.yiqikan.data.bean;

import org.codehaus.jackson.annotate.JsonProperty;

public class GuideUserInfoBean extends UserInfoBean {

    @JsonProperty("publishInfo")
    private PublishInfoBean publishInfo;

    public PublishInfoBean getPublishInfo() {
        return publishInfo;
    }
}
