// Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps;

/**
 * The switches of a map's controls and gestures.
 */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean zoomControlsEnabled;

    UiSettings() {
    }

    /**
     * Shows or hides the my-location button.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    /**
     * Allows or forbids rotating.
     */
    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    /**
     * Shows or hides the zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
