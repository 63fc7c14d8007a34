// Stand-in for Google Maps' MapsInitializer: readies the map classes for use.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    static boolean initialized;

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
