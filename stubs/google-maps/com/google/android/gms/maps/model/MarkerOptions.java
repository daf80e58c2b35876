// Stand-in for com.google.android.gms.maps.model.MarkerOptions (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps.model;

/**
 * The settings of a marker to add.
 */
public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    String snippet;

    /**
     * Empty options.
     */
    public MarkerOptions() {
    }

    /**
     * @return these options
     */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * @return these options
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * @return these options
     */
    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * @return these options
     */
    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
