/*
 * Binds the one-letter JSON key "p" to a list of PoiBean; there is no setter.
 */
package com.norlara.yiqikan.data.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class PoiBeanList {
    @JsonProperty("p")
    private List<PoiBean> pList;

    public List<PoiBean> getpList() {
        return pList;
    }
}
