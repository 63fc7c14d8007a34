// Stand-in for Google Maps' GoogleMap: draws nothing; checks its style, keeps its my-location
// layer, markers and camera, and answers the my-location button of its MapView.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Process;
import android.view.View;

import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is drawn; the map only keeps state. animateCamera sets the camera at once without
 * animating. getMyLocation reads the last known GPS fix, or failing that the network fix, rather
 * than a live location layer. The my-location button moves the camera there and keeps the zoom.
 */
public final class GoogleMap {
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final Context context;
    private final View myLocationButton;
    private final List<Marker> markers = new ArrayList<>();
    private boolean myLocationEnabled;
    private OnMyLocationButtonClickListener myLocationListener;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);

    GoogleMap(Context context, View myLocationButton) {
        this.context = context;
        this.myLocationButton = myLocationButton;
        myLocationButton.setOnClickListener(v -> onMyLocationButton());
    }

    /** False when the style is not a JSON array. */
    public boolean setMapStyle(MapStyleOptions style) {
        try {
            if (style != null) new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public Location getMyLocation() {
        return myLocationEnabled ? FusedLocationProviderApi.lastKnown(context) : null;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationListener = listener;
    }

    /** Unless the listener consumes the click, the camera moves to the current location. */
    private void onMyLocationButton() {
        if (myLocationListener != null && myLocationListener.onMyLocationButtonClick()) return;
        Location l = getMyLocation();
        if (l != null) camera = new CameraPosition(new LatLng(l.getLatitude(), l.getLongitude()), camera.zoom);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        return m;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }
}
