/*
 * Resolves a location to an Address and keeps it in one static field shared by every instance and
 * static reader. locateAddress runs the FetchAddress task and waits for it. The platform Geocoder
 * is tried first; on failure, a maps web request is scheduled on the UI thread, and its parsed
 * JSON later replaces the stored address. The stringify methods join the stored address lines, and
 * the pincode helper prefers the postal code and otherwise scans the joined text for six digits.
 * getgeoaddress_WebApi relies on the context saved by locateAddress, so locateAddress must run
 * first.
 */
package in.dornero.dornero.entities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.DorneroApplication;
import in.dornero.dornero.Logger;
import in.dornero.dornero.MainActivity;
import in.dornero.dornero.api.APICall;
import in.dornero.dornero.helpers.AndroidLocationServices;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the user's current address, resolved from a location via the Geocoder
 * and provides it in stringified form.
 */
public class UserAddress {

    /**
     * Written by locateAddress, by FetchAddress on success and by the web fallback when its
     * response parses. Read by the stringify and pincode methods.
     */
    public static Address address = null;
    private Context context;
    private Location location;

    public static void setAddress(Address obj){
        address = obj;
    }
    public static Address getAddress(){
        return address;

    }

    public String toString() {
        return getStringifiedAddress();
    }

    public void locateAddress(Context context, GoogleApiClient mGoogleClientApiForLocation, Location location) {

        FetchAddressArgs faddr = new FetchAddressArgs(context, mGoogleClientApiForLocation);
        // Both fields are kept for FetchAddress and getgeoaddress_WebApi, which read them after
        // this method has returned.
        this.location = location;
        this.context = context;
        try {
            // get() blocks the calling thread until doInBackground finishes. The assignment
            // therefore sees either the geocoded address or, after a caught failure, whatever
            // address held before; a web fallback, if started, overwrites address later.
            address = new FetchAddress().execute(faddr).get(); //set the address for future use

        }
        catch (Exception ex) {
            // An interruption or a task failure is only logged, and address keeps its value.
            Logger.e("Exception "+ex.getMessage()+": "+ex.getStackTrace());

        }

    }

    /**
     * Joins every address line with ", ". For example, lines "12 Road", "Area", "City", "Country"
     * give "12 Road, Area, City, Country". Returns null when there is no address or it has no
     * lines, because the maximum index is then -1.
     */
    public static String getStringifiedAddress() {
        String concatenatedAddress = null;

        if (address !=  null && address.getMaxAddressLineIndex() >= 0) {
            Logger.i("address is not null.. ");
            concatenatedAddress = address.getAddressLine(0);
            for(int i=1; i <= address.getMaxAddressLineIndex(); i++) {
                concatenatedAddress = concatenatedAddress +", " + address.getAddressLine(i);
            }
            Logger.i("concatenated `: " + concatenatedAddress);
        } else {
            Logger.i ("no address. returning null");
        }
        return concatenatedAddress;
    }
    public static String getStringAddress() {
        String concatenatedAddress = null;

        if (address !=  null && address.getMaxAddressLineIndex() >= 0) {
            Logger.i("address is not null.. ");
            concatenatedAddress = address.getAddressLine(0);
            for(int i=1; i <= address.getMaxAddressLineIndex() -2 ; i++) {
                concatenatedAddress = concatenatedAddress +", " + address.getAddressLine(i);
            }
            Logger.i("concatenated `: " + concatenatedAddress);
        } else {
            Logger.i ("no address. returning null");
        }
        return concatenatedAddress;
    }

    /**
     * Returns the parameter's postal code if it is non-empty. Otherwise it scans the joined static
     * address, not the parameter, for digits. It returns "" when the parameter is null or nothing
     * matches.
     */
    private String getPincodeFromGeoAddress(Address address) {


        String pincode = "";
        // Finds the first six consecutive digits. "Sector 5, 560001 City" yields "560001", and a
        // longer run such as "1234567" yields "123456".
        Pattern ZIP_PATTERN = Pattern.compile("(\\d{6})");
        if (address != null) {
            if (!TextUtils.isEmpty(address.getPostalCode()))
                pincode = address.getPostalCode();
            else {
                if (!TextUtils.isEmpty(getStringifiedAddress())) {

                    Matcher matcher = ZIP_PATTERN.matcher(getStringifiedAddress());
                    if (matcher.find()) {
                        pincode = matcher.group(1);
                    }
                }
            }
        }

        return pincode;
    }
    private  class FetchAddress extends AsyncTask<FetchAddressArgs, Integer, Address> {

         protected Address doInBackground(FetchAddressArgs ...args) {
            // Only the first argument is used.
            FetchAddressArgs contextAndAPIClient = args[0];
            GoogleApiClient mGoogleClientApiForLocation = contextAndAPIClient.getGoogleApiClient();
            Context context = contextAndAPIClient.getContext();

            Logger.d(" geo address  ");

            try {

                // Falls back to the location held by AndroidLocationServices when locateAddress
                // was given null.
                if (location == null)
                    location = AndroidLocationServices.locationVal;

                Double latitude = location.getLatitude();
                Double longitude = location.getLongitude();
                Logger.i("latitude: " + latitude);
                Logger.i("longitude: " + longitude);

                Geocoder geocoder = new Geocoder(context, Locale.getDefault());

                // Asks for at most one result. An empty list makes get(0) throw, and the general
                // catch below turns that into the web fallback.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);


                Logger.d("address print  " + addresses);
                String fullAddress = addresses.get(0).getAddressLine(0);

                String city = addresses.get(0).getLocality();

                String sublocality = addresses.get(0).getSubLocality();

                String state = addresses.get(0).getAdminArea() != null ? addresses.get(0).getAdminArea() : "";

                String country = addresses.get(0).getCountryName() != null ? addresses.get(0).getCountryName() : "";

                String postalCode = addresses.get(0).getPostalCode() != null ? addresses.get(0).getPostalCode() : "";

                String knownName = addresses.get(0).getFeatureName(); // Only if available else return NULL

                // Stored statically before returning, so getAddress sees it even while
                // locateAddress is still waiting in get().
                UserAddress.address = addresses.get(0); //set the address for future use

                return  addresses.get(0);
            }

            catch (SecurityException se){
                Logger.e("UserAddress - FetchAddress: SecurityException: ", se.getMessage(), se.getStackTrace());

            }

            catch (Exception ex) {
                Logger.e("Oops! An exception occured in getting address:  "+Log.getStackTraceString(ex));
                final MainActivity mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
                Thread x = new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            mainActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    getgeoaddress_WebApi(location.getLatitude(), location.getLongitude());
                                    Logger.d("running");
                                }
                            });
                        } catch (Exception e) {}
                    }

                });
                x.start();
            }





          // Reached only after a caught exception, so it returns the address as it stood before
          // this run.
          return UserAddress.address;


        }

        @Override
         protected void onPostExecute(Address address){

            super.onPostExecute(address);

        }




    }
    /**
     * Uses the context saved by locateAddress. The coordinates are joined with a comma and
     * appended to the maps base URL, so 12.97 and 77.59 give the path "12.97,77.59".
     */
    public void getgeoaddress_WebApi(double latitude, double longitude) {

        //call to google api..


        APICall apiCall = new APICall(context.getApplicationContext());
        Logger.d("Web API FOR GEOCODE CALL");
        apiCall.getWithSessionMaps(latitude+","+longitude, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCodeParam, Header[] headers, byte[] responseParam) {

                // A fresh address starting with the query coordinates; only the fields matched
                // below are filled in.
                Address geoAddress = new Address(Locale.getDefault());
                geoAddress.setLatitude(latitude);
                geoAddress.setLongitude(longitude);

                try {
                    String responseString = new String(responseParam, "UTF-8");
                    JSONObject responseObj = new JSONObject(responseString);
                    Logger.i("responseObj:" + responseObj);
                    JSONArray temporaryArr = new JSONArray();
                    temporaryArr = responseObj.getJSONArray("results");
                    Logger.i("responseObj:" + temporaryArr);
                    // Only the first result is read. An empty results array throws here, so
                    // address is left unchanged.
                    responseObj = temporaryArr.getJSONObject(0);
                    Logger.i("responseObj:" + responseObj);
                    temporaryArr = responseObj.getJSONArray("address_components");
                    Logger.i("responseObj:" + temporaryArr);


                    int addressLineIndex = 0;
                    for (int i = 0; i < temporaryArr.length(); i++) {
                        JSONObject temp_address = (JSONObject) temporaryArr.get(i);
                        // Only the first entry of each component's types decides which field it
                        // fills.
                        if (temp_address.getJSONArray("types").getString(0).equals("route")) {
                            geoAddress.setAddressLine(addressLineIndex, temp_address.getString("long_name"));
                            addressLineIndex++;
                        }

                        if (temp_address.getJSONArray("types").getString(0).equals("sublocality")) {
                            geoAddress.setAddressLine(addressLineIndex, temp_address.getString("long_name"));
                            addressLineIndex++;
                        }

                        // The second call overwrites the first, so the country code ends up as
                        // short_name.
                        if (temp_address.getJSONArray("types").getString(0).equals("country")) {
                            geoAddress.setCountryCode(temp_address.getString("long_name"));
                            geoAddress.setCountryCode(temp_address.getString("short_name"));
                        }
                        if (temp_address.getJSONArray("types").getString(0).equals("postal_code")) {
                            geoAddress.setPostalCode(temp_address.getString("long_name"));
                            Logger.i("responseObj:" + temp_address.getString("long_name"));
                        }

                        // getString(1) is evaluated only for a level-1 area. It throws if that
                        // component has a single type, and the catch then abandons the whole parse
                        // without calling setAddress.
                        if (temp_address.getJSONArray("types").getString(0).equals("administrative_area_level_1")
                                && temp_address.getJSONArray("types").getString(1).equals("political")
                                ) {
                            geoAddress.setAdminArea(temp_address.getString("long_name"));

                        }
                        if (temp_address.getJSONArray("types").getString(0).equals("administrative_area_level_2")
                                && temp_address.getJSONArray("types").getString(1).equals("political")
                                ) {
                            // The level-2 administrative area is stored as the locality.
                            geoAddress.setLocality(temp_address.getString("long_name"));
                        }


                    }
                    // The address is published only after every component has parsed without
                    // error.
                    setAddress(geoAddress);

                } catch (Exception ex) {
                    Logger.d("exception in calling web api " + Log.getStackTraceString(ex));
                }
            }

            // An HTTP failure leaves address as it was.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }
}
