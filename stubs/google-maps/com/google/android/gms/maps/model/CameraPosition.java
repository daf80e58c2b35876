// Stand-in for com.google.android.gms.maps.model.CameraPosition (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps.model;

/**
 * Where the camera looks and how close.
 */
public final class CameraPosition {
    /** The point at the centre. */
    public final LatLng target;
    /** The zoom level. */
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /**
     * @return a camera looking at target at zoom
     */
    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
