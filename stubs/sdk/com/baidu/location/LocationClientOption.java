/*
 * Stand-in for the Baidu location SDK: a LocationClient's settings. The LocationClient uses the
 * scan span (ms between updates) and whether to use GPS; the network provider's last fix comes
 * first, the one priority the app asks for. The address and coordinate types are not kept (every
 * fix has its address; coordinates are handed on as Android gives them).
 */
package com.baidu.location;

public class LocationClientOption {

    public static final int NetWorkFirst = 2;

    private int scanSpan;
    private boolean openGps;

    public void setAddrType(String addrType) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setPriority(int priority) {
    }

    int getScanSpan() {
        return scanSpan;
    }

    boolean isOpenGps() {
        return openGps;
    }
}
