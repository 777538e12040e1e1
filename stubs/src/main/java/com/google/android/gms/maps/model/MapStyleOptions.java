// Stand-in for com.google.android.gms.maps.model.MapStyleOptions (play-services-maps): keeps the style JSON
// read from a raw resource; the stand-in map only records which style it was given.
package com.google.android.gms.maps.model;

import android.content.Context;
import java.io.InputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) { this.json = json; }

    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            return new MapStyleOptions(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read map style " + resourceId, e);
        }
    }

    public String getJson() { return json; }
}
