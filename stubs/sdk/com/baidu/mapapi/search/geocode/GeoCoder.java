/*
 * Stand-in for the Baidu search SDK: location to places lookups through Android's Geocoder
 * (SDKInitializer.getGeocoder, on the context given to SDKInitializer.initialize), on a worker
 * thread; the listener hears on the main thread. Each address found gives a place: its feature
 * name, and its first address line.
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GeoCoder {

    private static final String TAG = "GeoCoder";
    private static final int MAX_RESULTS = 10;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private volatile boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final double latitude = option.location.latitude;
        final double longitude = option.location.longitude;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                List<PoiInfo> pois = new ArrayList<PoiInfo>();
                try {
                    List<Address> addresses = SDKInitializer.getGeocoder(SDKInitializer.getContext())
                            .getFromLocation(latitude, longitude, MAX_RESULTS);
                    for (Address address : addresses != null ? addresses : new ArrayList<Address>()) {
                        PoiInfo poi = new PoiInfo();
                        poi.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                        poi.name = address.getFeatureName() != null ? address.getFeatureName() : poi.address;
                        pois.add(poi);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "reverse geocode failed", e);
                }
                final ReverseGeoCodeResult result = new ReverseGeoCodeResult(pois);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && listener != null) {
                            listener.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
