/*
 * Bundles a context and a location API client into one value, so both can pass through an
 * AsyncTask's single parameter type, as FetchAddress in UserAddress uses it.
 */
package in.dornero.dornero.entities;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

public class FetchAddressArgs {

        Context context;
        GoogleApiClient googleApiClient;


        public FetchAddressArgs (Context con , GoogleApiClient client) {
                this.context = con;
                this.googleApiClient = client;

        }

        public Context getContext() {
                return this.context;
        }
        public GoogleApiClient getGoogleApiClient () {
                return this.googleApiClient;
        }




}
