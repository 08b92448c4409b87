/*
 * Stand-in for the Baidu location SDK: one location fix, from Android's LocationManager, with its
 * address from Android's Geocoder (address parts null when the Geocoder has none).
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final float radius;
    private String province;
    private String city;
    private String district;
    private String street;
    private String addrStr;

    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        radius = location.getAccuracy();
    }

    void setAddress(Address address) {
        province = address.getAdminArea();
        city = address.getLocality();
        district = address.getSubLocality();
        street = address.getThoroughfare();
        addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * @return the altitude in metres
     */
    public double getAltitude() {
        return altitude;
    }

    /**
     * @return the accuracy in metres
     */
    public float getRadius() {
        return radius;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
