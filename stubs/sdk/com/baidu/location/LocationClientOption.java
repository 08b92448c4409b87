/*
 * Stand-in for the Baidu location SDK: a LocationClient's settings. The LocationClient uses the
 * scan span (ms between updates), whether to use GPS and which provider's last fix comes first;
 * the address and coordinate types are held only (every fix has its address; coordinates are
 * handed on as Android gives them).
 */
package com.baidu.location;

public class LocationClientOption {

    public static final int GpsFirst = 1;
    public static final int NetWorkFirst = 2;

    private String addrType;
    private String coorType;
    private int scanSpan;
    private boolean openGps;
    private int priority = NetWorkFirst;

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    int getScanSpan() {
        return scanSpan;
    }

    boolean isOpenGps() {
        return openGps;
    }

    int getPriority() {
        return priority;
    }
}
