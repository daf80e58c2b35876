package com.project.gtctracker.helper;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from whichever enabled provider knows the newest one.
 */
public class LocationProvider {

    private final LocationManager locationManager;

    private LocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * A provider reading the given activity's location service.
     */
    public static LocationProvider getInstance(Activity activity) {
        return new LocationProvider(activity);
    }

    /**
     * The newest last known location of the enabled providers, or null when none knows one.
     * Needs a location permission.
     */
    public Location getLocation() {
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
