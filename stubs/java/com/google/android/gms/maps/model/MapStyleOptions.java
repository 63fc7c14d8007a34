// Stand-in for Google Maps' MapStyleOptions: a map style as JSON text.
package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.InputStream;
import java.util.Scanner;

public final class MapStyleOptions {
    private final String json;

    private MapStyleOptions(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    /** Throws Resources.NotFoundException when there is no such raw resource. */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resId) {
        InputStream in = context.getResources().openRawResource(resId);
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        try {
            return new MapStyleOptions(s.hasNext() ? s.next() : "");
        } finally {
            s.close();
        }
    }
}
