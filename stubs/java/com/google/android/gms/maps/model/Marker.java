// Stand-in for Google Maps' Marker: a marker on the map, made from MarkerOptions.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final String title, snippet;

    public Marker(MarkerOptions o) {
        position = o.position;
        title = o.title;
        snippet = o.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "Marker{" + title + ", " + snippet + " at " + position + "}";
    }
}
