// Stand-in for com.google.android.gms.location.LocationResult (play-services-location, which needs the Play services app); it hands on to android.location.LocationManager. Not the library itself.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * The locations delivered to a LocationCallback at one time, oldest first.
 */
public final class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /**
     * @return a result of locations, oldest first
     */
    static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    /**
     * @return the newest location, or null if there is none
     */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
