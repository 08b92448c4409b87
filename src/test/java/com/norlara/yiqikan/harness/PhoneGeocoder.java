package com.norlara.yiqikan.harness;

import android.location.Address;
import android.location.Geocoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's geocoder (robolectric.properties names it as a shadow of Geocoder): it answers
 * the address that the host gave with its last location fix ({@link Phone#gps}), for any Geocoder.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {
    private static final List<Address> addresses = new ArrayList<>();

    /** Sets the address of the fix: province, city, district, street, feature (each optional). */
    static synchronized void set(double lat, double lon, String... parts) {
        addresses.clear();
        if (parts == null) return;
        String[] p = {"Province", "City", "District", "Street", String.format(Locale.ROOT, "%.5f,%.5f", lat, lon)};
        System.arraycopy(parts, 0, p, 0, Math.min(parts.length, p.length));
        Address a = new Address(Locale.CHINA);
        a.setLatitude(lat);
        a.setLongitude(lon);
        a.setCountryName("中国");
        a.setAdminArea(p[0]);
        a.setLocality(p[1]);
        a.setSubLocality(p[2]);
        a.setThoroughfare(p[3]);
        a.setFeatureName(p[4]);
        a.setAddressLine(0, p[0] + p[1] + p[2] + p[3] + p[4]);
        addresses.add(a);
    }

    static synchronized String addressLine() {
        return addresses.isEmpty() ? "no address" : addresses.get(0).getAddressLine(0);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
        synchronized (PhoneGeocoder.class) {
            return new ArrayList<>(addresses.subList(0, Math.min(max, addresses.size())));
        }
    }

    @Implementation
    protected void getFromLocation(double lat, double lon, int max, Geocoder.GeocodeListener listener) {
        listener.onGeocode(getFromLocation(lat, lon, max));
    }
}
