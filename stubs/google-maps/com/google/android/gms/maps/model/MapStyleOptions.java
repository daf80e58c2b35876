// Stand-in for com.google.android.gms.maps.model.MapStyleOptions (play-services-maps, whose map needs the Play services app); not the library itself.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A map style written in JSON.
 */
public final class MapStyleOptions {
    private final String json;

    /**
     * @param json the style
     */
    public MapStyleOptions(String json) {
        this.json = json;
    }

    /**
     * @return the style held in a raw resource
     * @throws Resources.NotFoundException if the resource cannot be read
     */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return new MapStyleOptions(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Resources.NotFoundException("failed to read style resource " + resourceId + ": " + e);
        }
    }
}
