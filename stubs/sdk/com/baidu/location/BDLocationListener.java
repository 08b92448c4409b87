/*
 * Stand-in for the Baidu location SDK: hears each location fix.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
