/*
 * Stand-in for the Baidu map SDK: how the map shows the user's position; the map draws nothing,
 * so nothing of it is kept.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection, Bitmap customMarker) {
    }
}
