/*
 * Reads the device's last known location in the background and reverse-geocodes it into one
 * Address held in a static field. Each pullGeoAddress call starts a new task. onPreExecute shows
 * the main activity's progress dialog; doInBackground picks a provider, reads its cached fix and
 * asks the Geocoder for one result; onPostExecute stores that result and hides the dialog. The
 * activity and location manager come from the constructor, so an instance must be created while a
 * MainActivity is current.
 */
package in.dornero.dornero.entities;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import in.dornero.dornero.DorneroApplication;
import in.dornero.dornero.Logger;
import in.dornero.dornero.MainActivity;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoAddress {

    private GoogleApiClient mGoogleClientApi;

    /**
     * Static, so the last resolved address is visible to every instance and through getGeoAddress.
     * It keeps its previous value when a lookup finds nothing.
     */
    public static Address geoAddress;

    private MainActivity mainActivity;

    private Context context;
    LocationManager locationManager;

    public static Address getGeoAddress() {
        return geoAddress;
    }


    public GeoAddress() {

         // The cast throws ClassCastException if the current activity is not a MainActivity.
         mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();

        locationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);

    }

    public void pullGeoAddress() {

        // An AsyncTask instance can execute only once, so each call creates a new runner.
        AsyncTaskRunner tasker = new AsyncTaskRunner();
        tasker.execute();

    }
    private class AsyncTaskRunner extends AsyncTask<Void, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(Void... params) {

            Geocoder geo = new Geocoder(mainActivity.getApplicationContext(), Locale.getDefault());
            Logger.d("Geo address error ");
            List<Address> listAddress = null;


              Criteria criteria = new Criteria();
              // Empty criteria with enabledOnly set to true chooses among enabled providers. A
              // null result means none is enabled, so the network provider is tried anyway.
              String bestProviderName = locationManager.getBestProvider(criteria, true);
              if (bestProviderName == null)
              {
                    bestProviderName =  LocationManager.NETWORK_PROVIDER;
              }




              // Only a cached fix is read. If there is none, no geocoding happens and null is
              // returned.
              Location location = locationManager.getLastKnownLocation(bestProviderName);
              if (location != null)
              {

                    double lat = location.getLatitude();
                    double lng = location.getLongitude();

                    try {
                        listAddress = geo.getFromLocation(lat, lng, 1);
                     }
                     catch(IOException e) {
                            Logger.d("exception "+Log.getStackTraceString(e));
                            e.printStackTrace();

                      }
               }



            return listAddress;
        }
         @Override
        protected void onPostExecute(List<Address> result) {

            if ((result != null) && (result.size() > 0))
            {

                Address address = result.get(0);
                geoAddress = address;
                Logger.d("Log address "+geoAddress.toString());


            }
             // Runs whether or not an address was found, matching the dialog shown in
             // onPreExecute.
             mainActivity.hideProgressDialogue();

        }

        @Override
        protected void onPreExecute() {
           mainActivity.showProgressDialogue("Wait ....");
        }
    }

}
