package in.dornero.dornero.helpers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import in.dornero.dornero.Logger;

/**
 * Keeps the latest location fix in static fields: the newest last known location at start, then
 * every update from each provider while the service runs. locationEnable tells whether the GPS or
 * network provider is on.
 */
public class AndroidLocationServices extends Service implements LocationListener {

    public static Location locationVal;
    public static double latitude;
    public static double longitude;
    public static boolean locationEnable;

    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on every startService, so a start after the location permission was granted registers
     * the updates that an earlier start could not.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        updateLocationEnable();
        try {
            locationManager.removeUpdates(this);
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (locationVal == null || location.getTime() > locationVal.getTime()))
                    onLocationChanged(location);
                locationManager.requestLocationUpdates(provider, 5000, 10, this);
            }
        } catch (SecurityException se) {
            Logger.e("AndroidLocationServices: no location permission: " + se.getMessage());
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    private void updateLocationEnable() {
        locationEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onLocationChanged(Location location) {
        locationVal = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        Logger.d("location changed " + latitude + "," + longitude);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        updateLocationEnable();
    }

    @Override
    public void onProviderEnabled(String provider) {
        updateLocationEnable();
    }

    @Override
    public void onProviderDisabled(String provider) {
        updateLocationEnable();
    }
}
