// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location, which needs the Play services app); it hands on to android.location.LocationManager. Not the library itself.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;

/**
 * Delivers the device's locations, taken from LocationManager's GPS and network providers.
 */
public class FusedLocationProviderClient {
    private final Context context;
    private final HashMap<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * Delivers each new location of the GPS and network providers to callback on looper's
     * thread, at most once per request interval per provider; the newest location those
     * providers already know comes first. A callback asked for again replaces its old request.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        listeners.put(callback, listener);
        LocationManager manager = locationManager();
        Location newest = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!manager.getAllProviders().contains(provider)) continue;
            manager.requestLocationUpdates(provider, request.interval, 0, listener, looper);
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) newest = last;
        }
        if (newest != null) {
            Location known = newest;
            new Handler(looper).post(() -> {
                if (listeners.get(callback) == listener) listener.onLocationChanged(known);
            });
        }
        return Tasks.forResult(null);
    }

    /**
     * Stops the locations going to callback.
     */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) locationManager().removeUpdates(listener);
        return Tasks.forResult(null);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
