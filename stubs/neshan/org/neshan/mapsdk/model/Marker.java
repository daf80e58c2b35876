// Stand-in for org.neshan.mapsdk.model.Marker of the Neshan map SDK (not served); not the library itself.
package org.neshan.mapsdk.model;

import com.carto.styles.BalloonPopupStyle;
import com.carto.styles.MarkerStyle;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.MapView;

/**
 * A marker at a point, with a title and description shown in its info window.
 */
public class Marker {
    private final LatLng latLng;
    private MarkerStyle style;
    private BalloonPopupStyle infoWindowStyle;
    private String title;
    private String description;
    private boolean infoWindowShown;
    private MapView map;

    /**
     * @param latLng where the marker stands
     * @param style  how it is drawn
     */
    public Marker(LatLng latLng, MarkerStyle style) {
        this.latLng = latLng;
        this.style = style;
    }

    /**
     * @return where the marker stands
     */
    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * @return this marker
     */
    public Marker setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * @return this marker
     */
    public Marker setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Replaces the drawing style.
     */
    public void setStyle(MarkerStyle style) {
        this.style = style;
    }

    /**
     * Sets the style of the info window.
     */
    public void setInfoWindowStyle(BalloonPopupStyle infoWindowStyle) {
        this.infoWindowStyle = infoWindowStyle;
    }

    /**
     * Opens the info window with the title and description; while the marker is on no map, it
     * opens once the marker is added.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
        if (map != null) map.showBalloon(this, title, description);
    }

    /**
     * Closes the info window.
     */
    public void hideInfoWindow() {
        infoWindowShown = false;
        if (map != null) map.hideBalloon(this);
    }

    /**
     * Called by MapView when the marker is added to it (map) or removed from it (null).
     */
    public void setMap(MapView map) {
        if (this.map != null && this.map != map) this.map.hideBalloon(this);
        this.map = map;
        if (map != null && infoWindowShown) map.showBalloon(this, title, description);
    }
}
