package com.norlara.yiqikan.data.bean;

/**
 * A point of interest in a PoiBeanList.
 */
public class PoiBean {
}
