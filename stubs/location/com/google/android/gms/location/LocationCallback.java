// Stand-in for com.google.android.gms.location.LocationCallback (play-services-location, which needs the Play services app); it hands on to android.location.LocationManager. Not the library itself.
package com.google.android.gms.location;

/**
 * Receives locations asked for with FusedLocationProviderClient.requestLocationUpdates.
 */
public abstract class LocationCallback {

    /**
     * Called with new locations; does nothing here.
     */
    public void onLocationResult(LocationResult result) {
    }
}
