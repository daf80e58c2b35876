// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes camera changes.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * @return a change that looks at latLng at zoom
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(camera -> CameraPosition.fromLatLngZoom(latLng, zoom));
    }

    /**
     * @return a change one zoom level closer
     */
    public static CameraUpdate zoomIn() {
        return new CameraUpdate(camera -> CameraPosition.fromLatLngZoom(camera.target, camera.zoom + 1));
    }

    /**
     * @return a change one zoom level farther
     */
    public static CameraUpdate zoomOut() {
        return new CameraUpdate(camera -> CameraPosition.fromLatLngZoom(camera.target, camera.zoom - 1));
    }

    /**
     * @return a change that centres bounds and zooms so it fits a width x height pixel box less
     * padding on each side
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(camera -> {
            double spanX = CameraUpdate.worldX(bounds.northeast) - CameraUpdate.worldX(bounds.southwest);
            if (spanX < 0) spanX += 1;
            double spanY = CameraUpdate.worldY(bounds.southwest) - CameraUpdate.worldY(bounds.northeast);
            double scale = Math.min((width - 2.0 * padding) / spanX, (height - 2.0 * padding) / spanY);
            float zoom = (float) (Math.log(scale / CameraUpdate.TILE_PIXELS) / Math.log(2));
            return CameraPosition.fromLatLngZoom(bounds.getCenter(), zoom);
        });
    }
}
