// Stand-in for com.google.android.gms.maps.model.LatLng (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps.model;

/**
 * A point on the earth in degrees. Two points with the same latitude and longitude are equal.
 */
public final class LatLng {
    /** Degrees north, -90 to 90. */
    public final double latitude;
    /** Degrees east, -180 up to 180. */
    public final double longitude;

    /**
     * @param latitude  degrees north, clamped to -90..90
     * @param longitude degrees east, wrapped into -180..180
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = -180.0 <= longitude && longitude < 180.0 ? longitude : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }

    /**
     * Equal when latitude and longitude are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LatLng)) return false;
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    /**
     * Agrees with equals.
     */
    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    /**
     * Depends only on latitude and longitude, e.g. "lat/lng: (35.7,51.4)".
     */
    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
