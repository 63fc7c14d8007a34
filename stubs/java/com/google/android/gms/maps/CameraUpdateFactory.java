// Stand-in for Google Maps' CameraUpdateFactory; like the real one it needs the maps
// initialised first (MapsInitializer or a created MapView).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        if (!MapsInitializer.initialized) throw new IllegalStateException("CameraUpdateFactory is not initialized");
        return new CameraUpdate(position);
    }
}
