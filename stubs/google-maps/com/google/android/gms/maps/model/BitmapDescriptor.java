// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * An image for a marker; made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
