// Stand-in for com.google.android.gms.location.LocationSettingsStatusCodes (play-services-location, which needs the Play services app); it hands on to android.location.LocationManager. Not the library itself.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Status codes of SettingsClient.checkLocationSettings failures (with RESOLUTION_REQUIRED from
 * CommonStatusCodes).
 */
public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    /** The device cannot give locations at all, and no setting can change that. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
