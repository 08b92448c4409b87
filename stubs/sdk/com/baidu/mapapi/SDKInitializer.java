/*
 * Stand-in for the Baidu map SDK: keeps the application context for the search classes, and the
 * one Android Geocoder that the map, search and location stand-ins look addresses up with (the host
 * feeds it). There is no key check here, so the two error broadcasts whose actions it names are
 * never sent.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class SDKInitializer {

    public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "permission check error";
    public static final String SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR = "network error";

    private static Context context;
    private static Geocoder geocoder;
    private static Context geocoderContext;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * @return the application's one Geocoder (a new one when the application is a new one)
     */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context application = context.getApplicationContext();
        if (geocoder == null || geocoderContext != application) {
            geocoder = new Geocoder(application);
            geocoderContext = application;
        }
        return geocoder;
    }
}
