// Stand-in for the settings object of org.neshan.mapsdk.MapView (Neshan map SDK, not served); not the library itself.
package org.neshan.mapsdk;

/**
 * The switches of a map view's controls and gestures, as returned by MapView.getSettings().
 */
public class MapSettings {
    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean mapRotationEnabled = true;
    private boolean markerClusteringEnabled;
    private boolean zoomGesturesEnabled = true;

    /**
     * Shows or hides the zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    /**
     * Shows or hides the my-location button.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    /**
     * Allows or forbids rotating the map.
     */
    public void setMapRotationEnabled(boolean enabled) {
        mapRotationEnabled = enabled;
    }

    /**
     * Groups close markers or not.
     */
    public void setMarkerClusteringEnabled(boolean enabled) {
        markerClusteringEnabled = enabled;
    }

    /**
     * Allows or forbids zoom gestures.
     */
    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
