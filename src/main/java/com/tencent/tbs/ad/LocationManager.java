/*
 * Reads the newest last-known fix from the platform location service and gives its latitude and
 * longitude through one lazily created shared instance. Each getter asks the providers again on
 * its own, so nothing is cached between calls.
 */
package com.tencent.tbs.ad;

import android.content.Context;
import android.location.Location;

import com.tencent.mtt.ContextHolder;

/**
 * The device's last known location, newest over all enabled providers. Both coordinates are 0 when
 * no location is known or the location service refuses.
 */
public class LocationManager {

    private static LocationManager instance = null;

    public static synchronized LocationManager getInstance() {
        if(instance == null) {
            instance = new LocationManager();
        }

        return instance;
    }

    /**
     * Keeps the fix with the largest getTime among enabled providers. A SecurityException, as when
     * location permission is missing, ends the loop and returns whatever was found before it,
     * possibly null.
     */
    private Location getLastLocation() {
        android.location.LocationManager manager = (android.location.LocationManager)ContextHolder.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if(manager != null) {
            try {
                for(String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if(location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            } catch (SecurityException e) {
            }
        }

        return best;
    }

    /**
     * Separate lookups mean a newer fix arriving between getLatitude and getLongitude can pair
     * coordinates from two different fixes.
     */
    public double getLatitude() {
        Location location = this.getLastLocation();
        return location == null?0.0D:location.getLatitude();
    }

    public double getLongitude() {
        Location location = this.getLastLocation();
        return location == null?0.0D:location.getLongitude();
    }
}
