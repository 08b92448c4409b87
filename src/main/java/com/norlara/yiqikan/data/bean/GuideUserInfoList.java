/*
 * Wraps the "results" array as a list of GuideUserInfoBean, so each entry carries both the
 * inherited user fields and its publishInfo.
 */
package com.norlara.yiqikan.data.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GuideUserInfoList {
    @JsonProperty("results")
    private List<GuideUserInfoBean> resultsList;

    public void setResultsList(List<GuideUserInfoBean> resultsList) {
        this.resultsList = resultsList;
    }

    public List<GuideUserInfoBean> getResultsList() {
        return resultsList;
    }
}
