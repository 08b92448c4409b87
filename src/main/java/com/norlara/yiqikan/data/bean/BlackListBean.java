/*
 * Wraps the "results" array of a response as a list of BlackBean; a missing key leaves the list
 * null.
 */
package com.norlara.yiqikan.data.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class BlackListBean {
    @JsonProperty("results")
    private List<BlackBean> blackBeanList;

    public List<BlackBean> getBlackBeanList() {
        return blackBeanList;
    }
}
