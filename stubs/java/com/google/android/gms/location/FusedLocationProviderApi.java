// Stand-in for Google Play services' FusedLocationProviderApi: the last fix Android's
// LocationManager knows, GPS first, then network; null when there is none.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    /** Throws SecurityException without a location permission. */
    public Location getLastLocation(GoogleApiClient client) {
        return lastKnown(client.getContext());
    }

    public static Location lastKnown(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = lm.getLastKnownLocation(p);
            if (l != null) return l;
        }
        return null;
    }
}
