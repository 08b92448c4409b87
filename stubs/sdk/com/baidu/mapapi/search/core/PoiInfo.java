/*
 * Stand-in for the Baidu search SDK: a place near a location, by name and address.
 */
package com.baidu.mapapi.search.core;

public class PoiInfo {

    public String name;
    public String address;
}
