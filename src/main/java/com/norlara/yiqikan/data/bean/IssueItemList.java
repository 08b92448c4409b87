/*
 * Wraps the "results" array as a list of IssueItemBean; the setter replaces the whole list
 * reference.
 */
package com.norlara.yiqikan.data.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class IssueItemList {
    @JsonProperty("results")
    private List<IssueItemBean> resultsList;


    public void setResultsList(List<IssueItemBean> resultsList) {
        this.resultsList = resultsList;
    }

    public List<IssueItemBean> getResultsList() {
        return resultsList;
    }
}
