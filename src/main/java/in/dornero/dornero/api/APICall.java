/*
 * Wraps an asynchronous HTTP client so each call's relative path is prefixed with one of two base
 * URLs read from string resources: a backend base and a maps base. The first constructor call
 * fills the static context, cookie store and URLs. Later instances reuse those values, so all
 * instances share one persistent cookie store.
 */
package in.dornero.dornero.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.entity.StringEntity;

import in.dornero.dornero.Logger;
import in.dornero.dornero.R;

import org.json.JSONObject;

/**
 * Async HTTP client for REST calls against the backend and the maps API.
 * Backend calls share a persistent cookie store.
 */
public class APICall extends AsyncHttpClient {
    private static String baseUrl = null;
    private static String basemapURL = null;

    private static Context applicationContext = null;

    public int intenetStatus = 0;

    private static PersistentCookieStore apiCookieStore = null;

    public static PersistentCookieStore getApiCookieStore() {
        return apiCookieStore;
    }

    public APICall(Context applicationContext) {
        if(this.applicationContext == null) {
            this.applicationContext = applicationContext;
        }
        // The persistent store keeps cookies in shared preferences, so session cookies survive app
        // restarts.
        if(apiCookieStore == null) {
            apiCookieStore = new PersistentCookieStore(applicationContext);
        }
        if(baseUrl == null) {
            baseUrl =  applicationContext.getString(R.string.url_base_url);
            basemapURL = applicationContext.getString(R.string.url_google_map_api);
        }
    }

    /**
     * The shared cookie store is installed before each request, so cookies from earlier backend
     * responses are sent with this call.
     */
    public void getWithSession(String url, AsyncHttpResponseHandler onResponse) {
        setCookieStore(apiCookieStore);
        get(baseUrl + url, onResponse);
    }


    /**
     * Maps requests do not install the shared cookie store. The path is appended directly to the
     * maps base, as UserAddress does with "12.97,77.59".
     */
    public void getWithSessionMaps(String url, AsyncHttpResponseHandler onResponse) {
        get(basemapURL + url, onResponse);
    }

    /**
     * The JSON text of data becomes the request body, posted to the backend base with content type
     * application/json.
     */
    public void postWithSession(String url, JSONObject data, AsyncHttpResponseHandler onResponse) {
        setCookieStore(apiCookieStore);
        StringEntity strEnt = null;
        try {
            strEnt = new StringEntity(data.toString());
        } catch(Exception ex) {
            Logger.i("DorneRo:APICall:postWithSession exception in data to string entity: " + ex.getMessage());
        }
        
        setCookieStore(apiCookieStore);
        post(applicationContext, baseUrl + url, strEnt, "application/json", onResponse);
    }
}
