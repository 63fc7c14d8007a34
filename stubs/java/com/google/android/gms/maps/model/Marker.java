// Stand-in for Google Maps' Marker: a marker on the map at a position, made from MarkerOptions.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;

    public Marker(MarkerOptions o) {
        position = o.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
