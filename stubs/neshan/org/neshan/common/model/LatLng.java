// Stand-in for org.neshan.common.model.LatLng of the Neshan map SDK (not served); not the library itself.
package org.neshan.common.model;

/**
 * A point on the earth in degrees. Two points with the same latitude and longitude are equal.
 */
public class LatLng {
    private final double latitude;
    private final double longitude;

    /**
     * @param latitude  degrees north
     * @param longitude degrees east
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * @return degrees north
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * @return degrees east
     */
    public double getLongitude() {
        return longitude;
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
     * Depends only on latitude and longitude, e.g. "LatLng(35.7, 51.4)".
     */
    @Override
    public String toString() {
        return "LatLng(" + latitude + ", " + longitude + ")";
    }
}
