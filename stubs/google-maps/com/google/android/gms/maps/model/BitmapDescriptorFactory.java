// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * @return the image of a drawable resource
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    /**
     * @return the image of a bitmap
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(0, image);
    }
}
