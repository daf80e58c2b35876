// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location, which needs the Play services app); it hands on to android.location.LocationManager. Not the library itself.
package com.google.android.gms.location;

/**
 * How often and how precisely locations are wanted.
 */
public final class LocationRequest {
    /** The most precise locations (GPS). */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000;
    long fastestInterval = 600000;
    int priority = 102;

    /**
     * A request with the default settings.
     */
    public LocationRequest() {
    }

    /**
     * Sets the wanted time between locations in milliseconds.
     *
     * @return this request
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * Sets the shortest time between locations in milliseconds.
     *
     * @return this request
     */
    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /**
     * Sets the precision, e.g. PRIORITY_HIGH_ACCURACY.
     *
     * @return this request
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
