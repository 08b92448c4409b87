/*
 * Wraps the "results" array as a list of HotTagBean; there is no setter.
 */
package com.norlara.yiqikan.data.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class HotTagListBean {

    @JsonProperty("results")
    private List<HotTagBean> results;

    public List<HotTagBean> getResults() {
        return results;
    }
}
