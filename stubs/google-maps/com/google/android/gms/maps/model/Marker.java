// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.Observer;

/**
 * A marker on a map; made by GoogleMap.addMarker.
 */
public final class Marker {
    private final List<Marker> owner;
    private final Observer infoWindows;
    private LatLng position;
    private BitmapDescriptor icon;
    private final String title;
    private final String snippet;
    private boolean infoWindowShown;

    /**
     * Made by GoogleMap: the marker lives in owner, and infoWindows is told (with this marker)
     * when its info window opens or closes.
     */
    public Marker(MarkerOptions options, List<Marker> owner, Observer infoWindows) {
        this.owner = owner;
        this.infoWindows = infoWindows;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
    }

    /**
     * Moves the marker.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * @return where the marker stands
     */
    public LatLng getPosition() {
        return position;
    }

    /**
     * Replaces the image.
     */
    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /**
     * @return the title, or null
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the text under the title, or null
     */
    public String getSnippet() {
        return snippet;
    }

    /**
     * @return whether the info window is open
     */
    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /**
     * Opens the info window.
     */
    public void showInfoWindow() {
        if (!owner.contains(this)) return;
        infoWindowShown = true;
        infoWindows.update(null, this);
    }

    /**
     * Closes the info window.
     */
    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindows.update(null, this);
    }

    /**
     * Takes the marker off the map.
     */
    public void remove() {
        owner.remove(this);
        hideInfoWindow();
    }
}
