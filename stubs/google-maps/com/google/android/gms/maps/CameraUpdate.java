// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.function.UnaryOperator;

/**
 * A change of the camera; made by CameraUpdateFactory, applied by GoogleMap.
 */
public final class CameraUpdate {
    /** Width of the world in pixels at zoom 0. */
    static final double TILE_PIXELS = 256;

    private final UnaryOperator<CameraPosition> change;

    CameraUpdate(UnaryOperator<CameraPosition> change) {
        this.change = change;
    }

    /**
     * @return the camera after this change
     */
    CameraPosition apply(CameraPosition camera) {
        return change.apply(camera);
    }

    /**
     * @return the mercator x of a point, 0 (180 W) to 1 (180 E)
     */
    static double worldX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    /**
     * @return the mercator y of a point, 0 in the north to 1 in the south
     */
    static double worldY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /**
     * @return the point at mercator (x, y)
     */
    static LatLng fromWorld(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }
}
