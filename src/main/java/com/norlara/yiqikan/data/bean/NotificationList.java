/*
 * Wraps the "results" array as a list of NotificationBean; an absent key leaves the list null, and
 * an empty array gives an empty list.
 */
package com.norlara.yiqikan.data.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class NotificationList {
    @JsonProperty("results")
    private List<NotificationBean> resultsList;

    public void setResultsList(List<NotificationBean> resultsList) {
        this.resultsList = resultsList;
    }

    public List<NotificationBean> getResultsList() {
        return resultsList;
    }
}
