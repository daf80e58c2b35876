// Stand-in for com.google.android.gms.location.LocationSettingsResponse (play-services-location, which needs the Play services app); it hands on to android.location.LocationManager. Not the library itself.
package com.google.android.gms.location;

/**
 * The answer of a successful SettingsClient.checkLocationSettings.
 */
public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
