/*
 * Stand-in for the Baidu map SDK: the map of a MapView. It draws nothing and keeps nothing: the
 * centre, zoom and position the app sets are read back by nobody.
 */
package com.baidu.mapapi.map;

public class BaiduMap {

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void clear() {
    }
}
