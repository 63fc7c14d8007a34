/*
 * Listens for location-provider change broadcasts. When GPS is on, it notifies the main activity
 * and refreshes the pickup map if that screen is showing. The activity comes from the application
 * when the receiver is constructed. The LocationListener callbacks have empty bodies, and nothing
 * in this class registers for location updates.
 */
package in.dornero.dornero.helpers;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import in.dornero.dornero.DorneroApplication;
import in.dornero.dornero.Logger;
import in.dornero.dornero.MainActivity;
import in.dornero.dornero.PickupFragment;
import in.dornero.dornero.R;

public class GpsLocationReceiver extends BroadcastReceiver implements LocationListener {

    private LocationManager locationManager;
    /**
     * Captured once at construction, so it is the activity in front when the broadcast arrived; it
     * is null if none was.
     */
    private MainActivity mainActivity = (MainActivity) DorneroApplication
            .getInstance().getCurrentActivity();


    @Override
    public void onReceive(Context context, Intent intent) {

        // matches() treats the argument as a regular expression; the exact action string still
        // matches itself.
        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
            Logger.d("change location setting");
            try {
                // A failure here, such as a null activity, is only logged and leaves
                // locationManager as it was.
                locationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
            } catch (Exception e) {
                Logger.i("Exception GPS");
            }

            // Only the GPS provider matters. A broadcast after GPS is switched off logs and does
            // nothing further.
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Logger.d("change location setting +++ ENABLE");

                if(mainActivity!=null)
                {
                    this.mainActivity.reciveGpsChange();
                    Logger.d("map refresh");
                }
                // The pickup map is refreshed only while that fragment is in the container and visible.
                Fragment shown = mainActivity.getFragmentManager().findFragmentById(R.id.fragment_container);
                // The fragment currently in the container is checked by type, so any other screen
                // in front is left alone.
                PickupFragment pickupFragment = shown instanceof PickupFragment ? (PickupFragment) shown : null;
                if(pickupFragment!=null && pickupFragment.isVisible() ) {
                    pickupFragment.refreshMap();
                    Logger.d("map refresh");
                }
                else {
                    Logger.d("map not refresh");
                }


            }

        }

    }


    /**
     * Left empty because this receiver reacts only to the provider-change broadcast.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }
}
