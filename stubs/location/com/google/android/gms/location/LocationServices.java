// Stand-in for com.google.android.gms.location.LocationServices (play-services-location, which needs the Play services app); it hands on to android.location.LocationManager. Not the library itself.
package com.google.android.gms.location;

import android.app.Activity;

/**
 * Entry point to the location clients.
 */
public class LocationServices {

    private LocationServices() {
    }

    /**
     * @return a client delivering the device's locations
     */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    /**
     * @return a client checking the location settings
     */
    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
