// Stand-in for com.google.android.gms.location.SettingsClient (play-services-location, which needs the Play services app); it hands on to android.location.LocationManager. Not the library itself.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Checks whether the device's location settings allow location requests.
 */
public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * Succeeds when the GPS or network provider is on. Fails with a ResolvableApiException
     * (RESOLUTION_REQUIRED, resolved by the location settings screen) when both are off, or with
     * an ApiException (SETTINGS_CHANGE_UNAVAILABLE) when the device has neither provider.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        boolean network = manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
        if ((gps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                || (network && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        if (!gps && !network) {
            return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE,
                    "no location provider on this device")));
        }
        PendingIntent settings = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                "location is off", settings)));
    }
}
