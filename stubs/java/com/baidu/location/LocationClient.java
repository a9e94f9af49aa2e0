// Stand-in for Baidu's LocationClient (location is a service, not rebuilt here): hands on to
// Android's LocationManager. Started, it reports the last known position at once (or a failed
// fix when there is none) and then each new one, at most once a scan span.
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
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
        this.context = context;
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
                // A scan span under 1000 ms is raised to one second here, and updates keep coming,
                // whereas Baidu's client locates only once for such a span.
                manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0, updates,
                        Looper.getMainLooper());
            } catch (SecurityException e) {
                // this provider is not allowed; the others may be
            }
        }
        // The last known position, or a failed fix when there is none, goes to the listeners from
        // the main looper after start returns, not as a fresh fix.
        final Location first = best;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                report(first);
            }
        });
    }

    public void stop() {
        manager.removeUpdates(updates);
    }

    private void report(Location location) {
        BDLocation result = location == null ? new BDLocation(false, 0, 0, null)
                : new BDLocation(true, location.getLatitude(), location.getLongitude(), address(location));
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }

    private String address(Location location) {
        if (!option.needAddress) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++) {
                text.append(found.get(0).getAddressLine(i));
            }
            return text.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
