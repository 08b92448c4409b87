/*
 * Stand-in for the Baidu location SDK: location fixes from Android's LocationManager (network and,
 * when the option opens it, GPS providers): the last known fix at start and on requestLocation,
 * then each update. Each fix gets its address from Android's Geocoder (SDKInitializer.getGeocoder)
 * on a worker thread and reaches the listeners on the main thread while the client is started.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationClient {

    private static final String TAG = "LocationClient";
    private static final ExecutorService geocoding = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : providers()) {
            try {
                manager.requestLocationUpdates(provider, option.getScanSpan(), 0, updates, Looper.getMainLooper());
            } catch (RuntimeException e) {
                Log.w(TAG, "no updates from " + provider, e);
            }
        }
        requestLocation();
    }

    public void stop() {
        started = false;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
    }

    /**
     * Hands on the last known fix of the preferred provider.
     *
     * @return 0 when a fix was handed on, 1 when the client is not started, 2 when no fix is known
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : providers()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    deliver(location);
                    return 0;
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "no last fix from " + provider, e);
            }
        }
        return 2;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<String>();
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (option.isOpenGps()) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        return providers;
    }

    private void deliver(Location location) {
        final BDLocation bdLocation = new BDLocation(location);
        geocoding.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = SDKInitializer.getGeocoder(context).getFromLocation(
                            bdLocation.getLatitude(), bdLocation.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        bdLocation.setAddress(addresses.get(0));
                    }
                } catch (Exception e) {
                    Log.w(TAG, "no address for the fix", e);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started) {
                            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                                listener.onReceiveLocation(bdLocation);
                            }
                        }
                    }
                });
            }
        });
    }
}
