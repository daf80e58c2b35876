// Stand-in for com.carto.utils.BitmapUtils of the CARTO mobile SDK that the Neshan map SDK exposes (not served); not the library itself.
package com.carto.utils;

import com.carto.graphics.Bitmap;

/**
 * Turns Android bitmaps into map bitmaps.
 */
public class BitmapUtils {

    /**
     * @return the map bitmap of androidBitmap, or null when it is null
     */
    public static Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap androidBitmap) {
        return androidBitmap == null ? null : new Bitmap(androidBitmap);
    }
}
