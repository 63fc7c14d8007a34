/*
 * Hosts the app's main screen and acts as the hub its fragments call back into. onCreate installs
 * crash handling, starts the location service, asks for location permissions, starts network loads
 * of user details, addresses and transactions, builds the location client and picks the first
 * screen based on whether the stored profile is complete. The bottom bar, the options menu and app
 * links swap fragments into one container, and each swap pushes a back-stack entry. Server
 * responses are cached in the default SharedPreferences and SessionManager, and the cached
 * transactions drive the rating prompt through getUserTransactions, checkRatings, enter_ratings
 * and ratenow. The location client must be built in onCreate before onStart connects it; onStop
 * disconnects it.
 */
package in.dornero.dornero;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.api.APICall;
import in.dornero.dornero.entities.CurrentUser;
import in.dornero.dornero.entities.ExceptionHandler;
import in.dornero.dornero.entities.User;
import in.dornero.dornero.entities.UserAddress;
import in.dornero.dornero.helpers.AndroidLocationServices;
import in.dornero.dornero.helpers.SessionManager;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as both connection listeners of the location client, so a failed connection
 * gets one retry and a later successful connection re-arms that retry.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Static, so there is one client for the class rather than one per instance; each onCreate
     * replaces it. onStart and onStop connect and disconnect whichever client was built last, and
     * the permission result and setGeoAddress read it too.
     */
    static GoogleApiClient mGoogleApiClient;
    // Set when a failed connection has been retried, cleared on the next connection.
    private boolean connectionRetried;
    /**
     * Assigned the same default preferences object as prefs in onCreate; enter_ratings has a
     * parameter of the same name that shadows this field inside that method.
     */
    SharedPreferences addprefs;
    /**
     * The request code used in every requestPermissions call and in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_ACCESS_COARSE_LOCATION = 11;
    private final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 1;
    private final String ROOT_FRAGMENT = "rateCardFragment";
    private int currentFragmentResId = R.id.ratecard;

    /**
     * transactions is replaced by each successful transactions response and starts as the empty
     * array set in the constructor, so it is not null before the first response arrives.
     */
    private JSONArray transactions,address;
    DorneroApplication dorneroApplication;
    SessionManager sessionManager;
    private ProgressDialog progressDialog;
    SharedPreferences prefs;
    /**
     * These fragments are created once with the activity and reused on every tab or menu
     * selection, so a fragment keeps the same instance, and any state held in its fields, across
     * switches.
     */
    PickupFragment pickupFragment = new PickupFragment();
    AddAddressFragment addAddressFragment = new AddAddressFragment();
    EditAddressFragment editAddressFragment = new EditAddressFragment();
    PickupsListFragment pickupsListFragment = new PickupsListFragment();
    RateCardFragment rateCardFragment = new RateCardFragment();
    RedeemDorneroCreditFragment redeemDorneroCreditFragment = new RedeemDorneroCreditFragment();
    ProfileFragment profileFragment = new ProfileFragment();
    VersionFragment versionFragment = new VersionFragment();
    AboutFragment aboutFragment = new AboutFragment();
    ScrapReminderFragment scrapReminderFragment = new ScrapReminderFragment();
    public CoordinatorLayout main_activity_coordinator;
    MainActivity mainActivity;
    public BottomBar bottomBar;
    /**
     * Filled by getLocality from the server's locality list and handed by reference to the
     * fragment that asked; it stays null until the first locality response is parsed.
     */
    public ArrayList<String> localityArrayList;

    public MainActivity() {
        this.transactions = new JSONArray();
    }

    /**
     * Assigned in onCreate and installed as the support action bar, which lets onCreateOptionsMenu
     * place its items in it.
     */
    public Toolbar toolbar = null;
    /**
     * Holds the first item of the inflated options menu; hideMenu and showMenu toggle it, and its
     * title shows the cached credit.
     */
    public MenuItem dorneroCreditMenuItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the rest of onCreate runs, so an exception escaping any thread from
        // here on goes to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        Logger.d("thread is called");
        Fabric.with(this, new Crashlytics());
        // Registers this activity with the application object; onResume repeats it so the
        // registration points back here after another activity has taken it.
        dorneroApplication = (DorneroApplication)getApplication();
        dorneroApplication.setCurrentActivity(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        addprefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Starts the location service early, because onRequestPermissionsResult falls back to its
        // cached AndroidLocationServices.locationVal when the location client gives no fix.
        startService(new Intent(this, AndroidLocationServices.class));

        // The layout must be set before the findViewById calls below, otherwise they return null
        // and the casts and setters fail.
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        sessionManager = new SessionManager(getApplicationContext());
        // One indeterminate progress dialog shared by showProgressDialogue and
        // hideProgressDialogue; refreshTransaction is handed its dialog separately.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);

        setSupportActionBar(toolbar);

        mainActivity = this;
        main_activity_coordinator = (CoordinatorLayout)findViewById(R.id.main_activity_coordinator);
        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        bottomBar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Runs asynchronously, so the stored details it writes arrive later; showFirstFragment
        // further down reads whatever SessionManager held before this request finished.
        updateUserDetailsFromNetwork();


        Logger.d("start service ");


        // requestPermissions does not block: the user's answer arrives later in
        // onRequestPermissionsResult with this request code, while checkSelfPermission below reads
        // the grant state as it stands at this moment.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION},
                MY_PERMISSION_ACCESS_COARSE_LOCATION);
        // The block runs only when neither coarse nor fine location is granted at the time of the
        // check.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


            // Both branches issue the same request with the same request code, so the rationale
            // check does not change what the user is asked.
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {

                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSION_ACCESS_COARSE_LOCATION);
            } else {

                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSION_ACCESS_COARSE_LOCATION);
            }


        }

        // Maps the four tab ids to their fragments; any other id falls through the switch and
        // changes nothing. Each selection goes through the two-argument switchFragment, which uses
        // the standard open transition instead of the slide animations and adds one back-stack
        // entry.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                switch (tabId){
                    case R.id.ratecard:
                        switchFragment(rateCardFragment,tabId);
                        break;
                    case R.id.request_pickup:
                        Logger.d("click on pickup ");
                        switchFragment(pickupFragment,tabId);
                        break;
                    case R.id.transaction:
                        switchFragment(pickupsListFragment,tabId);
                        break;
                    case R.id.accounts:
                        switchFragment(aboutFragment,tabId);
                        break;

                }
            }
        });

        // The address and transaction requests are asynchronous and finish in no fixed order; a
        // successful transactions response leads into checkRatings and may open the rating dialog.
        getUserAddress();
        CurrentUser.getUser();
        sessionManager.getUserName();
        sessionManager.getUserPhone();

        getUserTransactions();
        getUserAddress();

        // Each activity instance builds its own client, so its callbacks reach the current one.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Runs after the location client exists and after the tab listener is attached, so
        // selecting the first tab goes through that listener.
        showFirstFragment(sessionManager);

        // Handles the intent that launched the activity; intents delivered to an already running
        // instance come through onNewIntent instead.
        handleIntent(getIntent());
        Intent appLinkIntent = getIntent();
        appLinkIntent.getAction();
        appLinkIntent.getData();

    }

    /**
     * Receives intents sent to this existing instance and routes them through the same link
     * handling used at creation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * A VIEW action with a non-null data URI opens the pickup fragment; any other intent,
     * including a VIEW without data, leaves the current screen as it is.
     */
    private void handleIntent(Intent intent) {
        String appLinkAction = intent.getAction();
        Uri appLinkData = intent.getData();
        if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null){
            appLinkData.getLastPathSegment();
            switchFragment(pickupFragment);

        }
    }

    /**
     * Chooses the start screen from the profile stored in SessionManager rather than from the
     * parameter's contents. An incomplete profile hides the bottom bar and shows a profile
     * fragment built with "1"; setTitle runs twice and the string resource set last is the title
     * that ends up shown. A complete profile shows the bar and selects its first tab.
     */
    public void showFirstFragment(SessionManager sessionManager){
        if (!isUserDeatilsFilled()){
            bottomBar.setVisibility(View.GONE);
            setTitle("Profile");
            ProfileFragment newProfile = ProfileFragment.newInstance("1");
            switchFragment(newProfile);
            setTitle(R.string.title_profile);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.selectTabAtPosition(0);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Reconnects once after a failure; after that only the next onStart connects again.
        if (!connectionRetried) {
            connectionRetried = true;
            mGoogleApiClient.connect();
        }
    }

    /**
     * Clearing the flag here re-arms the single retry in onConnectionFailed for the next failure.
     */
    @Override
    public void onConnected(Bundle bundle) {
        connectionRetried = false;
        Logger.i("OnConnected called and will be run:");
    }


    @Override
    public void onConnectionSuspended(int i) {


    }

    /**
     * Only the request code used in onCreate is handled; other codes fall out of the switch.
     * grantResults[0] matches the first requested permission, coarse location, so for example
     * coarse granted with fine denied gives {GRANTED, DENIED} and takes the granted branch. Both
     * branches end in setGeoAddress, which ignores a null location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Logger.d("request code" + requestCode);
        switch (requestCode) {
            case MY_PERMISSION_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                Logger.d("ask location permission");
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Location location = null;
                    // getLastLocation may throw SecurityException, or IllegalStateException while
                    // the client is not yet connected. Then location stays null and the service's
                    // cached value is used.
                    try {
                        location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    } catch (SecurityException | IllegalStateException e) {

                    }
                    // No fix from the client: the service's cached location is used, and it may
                    // itself be null.
                    if (location == null){
                        location = AndroidLocationServices.locationVal;
                        setGeoAddress(location);
                    } else {
                        setGeoAddress(location);
                    }

                    Logger.i("Great location permission was granted");
                } else {
                    // Without permission the client is not asked at all; the service's cached
                    // value is the only source.
                    Location location = AndroidLocationServices.locationVal;
                    setGeoAddress(location);

                    Logger.i("Location permission was denied." + location);
                }
                return;
            }
        }
    }


    /**
     * Connects before the superclass call and checks the server for a newer version on every
     * start, so the update dialog can appear each time the screen comes back to the foreground
     * while the server reports a higher version. The indexing action started here is ended in
     * onStop.
     */
    @Override
    protected void onStart() {
        mGoogleApiClient.connect();
        super.onStart();
        checkversion();
        FirebaseUserActions.getInstance().start(getIndexApiAction());
    }

    @Override
    protected void onStop() {
        // Pairs with the connect in onStart, so the client is connected only while the activity is
        // visible.
        mGoogleApiClient.disconnect();
        super.onStop();

        FirebaseUserActions.getInstance().end(getIndexApiAction());
    }

    /**
     * Runs after every pause, so the application's current activity points back here whenever this
     * screen is in front again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        dorneroApplication.setCurrentActivity(this);
    }

    /**
     * With exactly one back-stack entry the exit dialog is shown instead of popping, so the
     * container is never emptied by Back. Otherwise Back proceeds only when name is non-empty,
     * phone has at least 8 characters and email is non-empty, all measured untrimmed. For example,
     * phone "12345678" passes here, although isUserDeatilsFilled needs 10 trimmed characters.
     * Every failing case shows the same toast. With zero entries the same checks run and super
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {

        User user = sessionManager.getUserDetails();
        String name = user.getName();
        String phone = user.getPhone();
        String mail = user.getEmail();


        Logger.d(" back strack on call " + getFragmentManager().getBackStackEntryCount());
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            showFinishAppdialog();
            Logger.d("back stack");

        } else {
            if (name != null) {
                if (name.length() >= 1) {
                    if (phone != null) {
                        if (phone.length() >= 8) {
                            if (mail != null) {
                                if (mail.length() >= 1) {
                                    Logger.d("on back super called");
                                    super.onBackPressed();
                                } else {
                                    Toast.makeText(this, "You have to fill your details", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(this, "You have to fill your details", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "You have to fill your details", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "You have to fill your details", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "You have to fill your details", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "You have to fill your details", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * dorneroCreditMenuItem is null until onCreateOptionsMenu has run. Calling this earlier throws
     * NullPointerException.
     */
    public void hideMenu() {
        dorneroCreditMenuItem.setVisible(false);
    }

    /**
     * Shares the precondition of hideMenu: the menu must already have been created.
     */
    public void showMenu() {
        dorneroCreditMenuItem.setVisible(true);
    }

    /**
     * getItem(0) takes the first item of R.menu.main as the credit item, so reordering that menu
     * changes which item this code controls. The title is the rupee sign plus the cached credit
     * read when the menu is built, so a later credit change in SessionManager appears only when
     * the menu is created again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        dorneroCreditMenuItem = menu.getItem(0);
        dorneroCreditMenuItem.setTitle("₹ " + sessionManager.getDorneroCredit());

        if(isUserDeatilsFilled()){
            dorneroCreditMenuItem.setVisible(true);
        }
        else{
            dorneroCreditMenuItem.setVisible(false);

        }

        return true;
    }

    /**
     * Always returns the superclass result, after handling either of its two items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == R.id.dorneroCredit) {
            switchFragment(redeemDorneroCreditFragment);
        } else if (item.getItemId() == R.id.share_app) {
            share_app();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * getLoginType must not return null, because a switch on a null String throws
     * NullPointerException. The Facebook SDK is initialised right before LoginManager is used, so
     * logout works even if nothing else initialised it. Clearing the default preferences also
     * removes the cached IsAdmin flag and userTransactions, so after logging in again the rating
     * check starts over from the unknown state.
     */
    public void logout() {
        Logger.i("logging out ");
        switch (sessionManager.getLoginType()) {
            case "facebook":
                Logger.i("Logging out of facebook..");
                FacebookSdk.sdkInitialize(getApplicationContext());
                Logger.i("Logging out of facebook - calling.logout..");
                LoginManager.getInstance().logOut();
                break;
            case "google":
                break;
            default:
                Logger.i("No login match. Logging out anyways");
                break;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
        editor.commit();

        sessionManager.clearpreferences();
        sessionManager.logoutUser();
    }

    /**
     * Starts a plain-text send intent directly, so the system decides which app handles the shared
     * text.
     */
    public void share_app() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, "I’m using Scrapio to sell my recyclable scrap. " +
                "Check it out: https://www.scrapio.example/app");
        i.setType("text/plain");
        startActivity(i);
    }


    /**
     * Slides the new fragment up on enter and slides it down on pop-exit; the exit and pop-enter
     * slots are 0, so they have no animation. Each call replaces the container and adds one
     * unnamed back-stack entry, which onBackPressed counts. commit must happen before the activity
     * saves its state, or it throws IllegalStateException.
     */
    public void switchFragment(Fragment targetFragment) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.fragment_slide_up, 0, 0, R.animator.fragment_slide_down);
        fragmentTransaction.replace(R.id.fragment_container,
                targetFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * All three values are trimmed before their lengths are checked. For example, name "A", phone
     * " 98765 4321 " (trimmed to 10 characters) and any non-blank email give true, while a phone
     * that trims to 9 characters gives false. The result is a boxed Boolean and is never null.
     */
    public Boolean isUserDeatilsFilled(){
        User user = sessionManager.getUserDetails();
        String name = user.getName();
        String phone = user.getPhone();
        String mail = user.getEmail();

        if ((name != null) && (name.trim().length() >= 1) &&
                (phone != null) && (phone.trim().length() >= 10) &&
                (mail != null) && (mail.trim().length() >= 1)){
            return true;
        } else {
            return false;
        }

    }

    /**
     * Replaces the container with the standard open transition and no custom animations, adding
     * one back-stack entry; the id argument does not affect the transaction.
     */
    public void switchFragment(Fragment targetFragment,int targetFragmentResId) {

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fragment_container, targetFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
    }

    /**
     * The flag is read from the prefs field, not the parameter, and has three states. An empty
     * value means unknown: the user details are fetched, stored as "true" or "false", and the
     * false case goes on to enter_ratings. A stored "false" goes straight to enter_ratings, and a
     * stored "true" does nothing. updateUserDetailsFromNetwork writes the same flag, so it is
     * usually known by the time transactions arrive.
     */
    public void checkRatings(final SharedPreferences sharedPrefs){

        if (prefs.getString("IsAdmin", "").equals("")) {
            Logger.i("YES");
            APICall apiCall = new APICall(getApplication().getApplicationContext());
            apiCall.getWithSession(getString(R.string.url_get_user_details), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String receivedResponse;
                    try {
                        receivedResponse = new String(response, "UTF-8");
                    } catch (Exception e) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(receivedResponse);
                        JSONObject ob ;
                        try {
                            // A response without a "data" object returns without storing anything,
                            // so the flag stays empty and the next call asks the server again; a
                            // network failure has the same effect.
                            ob = jsonObject.getJSONObject("data");
                        } catch (Exception e){
                            return;
                        }
                        // Only the key's presence counts: data {"isAdmin": false} still stores
                        // "true" and skips the rating prompt.
                        if (ob.has("isAdmin"))
                            prefs.edit().putString("IsAdmin", "true").commit();
                        else {
                            prefs.edit().putString("IsAdmin", "false").commit();
                            enter_ratings(sharedPrefs);
                        }
                    } catch (Exception e) {
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                }
            });
        }
        else if (!prefs.getString("IsAdmin", "").equals("true") && prefs.getString("IsAdmin", "").equals("false"))
            enter_ratings(sharedPrefs);
    }

    /**
     * Reads the transactions cached by the last transactions response (default "[]") and picks the
     * first one with status 4 and no "reviews" key. For example, [{status:3}, {status:4,
     * reviews:[]}, {status:4, requestId:"a"}] selects "a", because the second entry has a reviews
     * key even though it is empty. No match means no dialog.
     */
    public void enter_ratings(SharedPreferences addprefs){

        String transactionArr = addprefs.getString("userTransactions", "[]");
        String temp_id = null;

        Logger.i("Scrapio:pickuplist:fragment oncreate transactionsArr: " + transactionArr);

        JSONArray jsonTransactionsArr = null;
        try {
            jsonTransactionsArr = new JSONArray(transactionArr);

            // An entry without an integer "status", or a non-object entry, throws. The catch below
            // then ends the search, so later transactions in the list are not checked either.
            for (int i = 0; i < jsonTransactionsArr.length(); i++) {
                JSONObject transactionObj = (JSONObject)jsonTransactionsArr.get(i);
                if (transactionObj.getInt("status") == 4 && !transactionObj.has("reviews")){
                    temp_id = transactionObj.getString("requestId");
                    break;
                }
            }
            if (temp_id == null)
                return ;

            ratenow(temp_id);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The dialog cannot be cancelled by Back or by touching outside it, so the only way out is
     * submitting a non-zero rating; it closes once the review request succeeds or fails.
     */
    public void ratenow(String temp_id) {
        final String finalTemp_id = temp_id;
        Logger.i("ID:" + temp_id);
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_rating);
        dialog.setCancelable(false);
        final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.rating1);
        final EditText editText = (EditText) dialog.findViewById(R.id.rating_comment);
        // Casts the rating bar's progress drawable to a LayerDrawable and tints its layers 1 and
        // 2, the secondary-progress and progress stars, with one fixed colour; layer 0, the
        // background, keeps its default look.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#30b55a"), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.parseColor("#30b55a"), PorterDuff.Mode.SRC_ATOP);
        dialog.show();
        ImageButton submit = (ImageButton) dialog.findViewById(R.id.submit_rating);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final JSONObject jsonObjecttemp = new JSONObject();

                // Math.round on the float rating gives an int, so 0.4 rounds to 0 and shows "Not
                // Rated" with the dialog still open, while 0.5 rounds to 1 and is sent.
                if (Math.round(ratingBar.getRating()) == 0)
                    Toast.makeText(MainActivity.this, "Not Rated", Toast.LENGTH_LONG).show();
                else {
                    try {
                        jsonObjecttemp.put("value", Math.round(ratingBar.getRating()));
                        Logger.i("VALUE:" + jsonObjecttemp.get("value"));
                        jsonObjecttemp.put("requestId", finalTemp_id);
                        Logger.i("VALUE:" + jsonObjecttemp.get("requestId"));
                        jsonObjecttemp.put("comment", editText.getText().toString());
                        Logger.i("VALUE:" + jsonObjecttemp.get("comment"));

                        APICall apiCall = new APICall(MainActivity.this);
                        apiCall.postWithSession(getString(R.string.url_send_review), jsonObjecttemp, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response){
                                Toast.makeText(MainActivity.this, "Thank you for your feedback", Toast.LENGTH_LONG).show();
                                // Refetching transactions refreshes the cache and runs
                                // checkRatings again, so a transaction the server now returns with
                                // a reviews key is skipped, and the next unrated one, if any, gets
                                // its own dialog.
                                getUserTransactions();
                                dialog.cancel();

                            }
                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
                                Toast.makeText(MainActivity.this, "Check your internet connection", Toast.LENGTH_LONG).show();
                                dialog.cancel();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Used after an address or reminder fragment saves something. It refetches addresses, stores
     * them only when the list is non-empty (an empty list leaves the earlier stored addresses in
     * place), pops one back-stack entry to leave the form, and shows a toast chosen by the
     * fragment's type. A network failure, or an exception before the pop, such as a missing
     * "error" key, leaves the form on screen.
     */
    public void refresh(final Fragment fragment){
        APICall apiCall = new APICall(getApplication().getApplicationContext());
        apiCall.getWithSession(getString(R.string.url_get_address_path), new AsyncHttpResponseHandler() {
            @Override
            public void onStart(){
                Logger.i("Scrapio:MainActivity getUserAddress called");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                Logger.i("Scrapio:MainActivity getAddress onsuccess called");
                try {
                    String responseStr = new String(response, "UTF-8");
                    JSONObject responseObj = new JSONObject(responseStr);

                    Logger.i("Scrapio:MainActivity getUserAddress onsuccess responseStr: " + responseStr);
                    if (responseObj.getBoolean("error") == false) {
                        JSONArray jsonAddress = responseObj.getJSONArray("data");
                        if (jsonAddress.length() > 0) {
                            sessionManager.setUserAddress(new JSONObject().put("address", jsonAddress));
                        }
                    } else {
                        Logger.i("User has not stored any address yet");
                    }


                    // Runs whether "error" was true or false, so the form closes even when the
                    // server reports no stored address.
                    getFragmentManager().popBackStack();
                    if(fragment instanceof AddAddressFragment)
                        Toast.makeText(mainActivity, "Address Added", Toast.LENGTH_SHORT).show();
                    else if(fragment instanceof EditAddressFragment)
                        Toast.makeText(mainActivity, "Address Updated", Toast.LENGTH_SHORT).show();
                    else if(fragment instanceof ScrapReminderFragment)
                        Toast.makeText(mainActivity, "Reminder Added", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Logger.i("Scrapio:MainActivity getUserAddress  exception - " + e.getMessage());
                    Log.getStackTraceString(e);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Logger.i("Scrapio:MainActivity getUserAddress  onfailure called");
                String responseStr = "--";
                try {
                    responseStr = new String(errorResponse, "UTF-8");
                } catch (Exception ex) {
                    Logger.i("Scrapio:MainActivity getUserAddress  exception - " + ex.getMessage());
                }
                Logger.i("Scrapio:MainActivity getUserAddress  called status: " + statusCode + ";; response: " + responseStr);
            }
        });
    }

    /**
     * Parses and caches transactions the same way as getUserTransactions, then queues two
     * back-stack pops and hides the given dialog even when parsing failed. On a network failure
     * nothing is popped and the dialog stays visible.
     */
    public void refreshTransaction(final ProgressDialog progressDialog){
        APICall apiCall = new APICall(getApplication().getApplicationContext());
        apiCall.getWithSession(getString(R.string.url_user_transactions_path), new AsyncHttpResponseHandler() {
            @Override
            public void onStart(){
                Logger.i("Scrapio:MainActivity getUserTransactions called");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Logger.i("Scrapio:MainActivity getUserTransactions onsuccess called");
                try {
                    String responseStr = new String(response, "UTF-8");
                    JSONArray responseArr = new JSONArray(responseStr);
                    Logger.i("Scrapio:MainActivity getUserTransactions onsuccess responseStr: " + responseStr);
                    Logger.i("Scrapio:MainActivity getUserTransactions onsuccess responseObj: " + responseArr);
                    if (responseArr.length() < 1) {
                        Logger.i("User has not made any transaction so far");
                    }
                    transactions = responseArr;
                    prefs.edit().putString("userTransactions", responseStr).commit();
                    checkRatings(prefs);
                } catch (Exception e) {
                    Logger.i("Scrapio:MainActivity getUserTransactions  exception - " + e.getMessage());
                }
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();
                progressDialog.hide();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Logger.i("Scrapio:MainActivity getUserTransactions  onfailure called");
                String responseStr = "--";
                try {
                    responseStr = new String(errorResponse, "UTF-8");
                } catch (Exception ex) {
                    Logger.i("Scrapio:MainActivity getUserTransactions  exception - " + ex.getMessage());
                }
                Logger.i("Scrapio:MainActivity getUserTransactions  called status: " + statusCode + ";; response: " + responseStr);
            }
        });
    }
    /**
     * The same request and storage as refresh, without popping the back stack or showing a toast,
     * so it can run at startup without changing the screen.
     */
    public void getUserAddress(){
        APICall apiCall = new APICall(getApplication().getApplicationContext());
        apiCall.getWithSession(getString(R.string.url_get_address_path), new AsyncHttpResponseHandler() {
            @Override
            public void onStart(){
                Logger.i("Scrapio:MainActivity getUserAddress called");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                Logger.i("Scrapio:MainActivity getAddress onsuccess called");
                try {
                    String responseStr = new String(response, "UTF-8");
                    JSONObject responseObj = new JSONObject(responseStr);

                    Logger.i("Scrapio:MainActivity getUserAddress onsuccess responseStr: " + responseStr);
                    if (responseObj.getBoolean("error") == false) {
                        JSONArray jsonAddress = responseObj.getJSONArray("data");
                        if (jsonAddress.length() > 0) {
                            sessionManager.setUserAddress(new JSONObject().put("address", jsonAddress));
                        }
                    } else {
                        Logger.i("User has not stored any address yet");
                    }

                } catch (Exception e) {
                    Logger.i("Scrapio:MainActivity getUserAddress  exception - " + e.getMessage());
                    Log.getStackTraceString(e);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Logger.i("Scrapio:MainActivity getUserAddress  onfailure called");
                String responseStr = "--";
                try {
                    responseStr = new String(errorResponse, "UTF-8");
                } catch (Exception ex) {
                    Logger.i("Scrapio:MainActivity getUserAddress  exception - " + ex.getMessage());
                }
                Logger.i("Scrapio:MainActivity getUserAddress  called status: " + statusCode + ";; response: " + responseStr);
            }
        });
    }

    /**
     * The body must be a top-level JSON array; anything else throws and is only logged, leaving
     * the cache and transactions unchanged. The raw response string is cached under
     * userTransactions, the key enter_ratings reads, before checkRatings runs.
     */
    public void getUserTransactions(){
        APICall apiCall = new APICall(getApplication().getApplicationContext());
        apiCall.getWithSession(getString(R.string.url_user_transactions_path), new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart(){
                        Logger.i("Scrapio:MainActivity getUserTransactions called");
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        Logger.i("Scrapio:MainActivity getUserTransactions onsuccess called");
                        try {
                            String responseStr = new String(response, "UTF-8");
                            JSONArray responseArr = new JSONArray(responseStr);
                            Logger.i("Scrapio:MainActivity getUserTransactions onsuccess responseStr: " + responseStr);
                            Logger.i("Scrapio:MainActivity getUserTransactions onsuccess responseObj: " + responseArr);
                            if (responseArr.length() < 1) {
                                Logger.i("User has not made any transaction so far");
                            }
                            transactions = responseArr;
                            prefs.edit().putString("userTransactions", responseStr).commit();
                            checkRatings(prefs);
                        } catch (Exception e) {
                            Logger.i("Scrapio:MainActivity getUserTransactions  exception - " + e.getMessage());
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        Logger.i("Scrapio:MainActivity getUserTransactions  onfailure called");
                        String responseStr = "--";
                        try {
                            responseStr = new String(errorResponse, "UTF-8");
                        } catch (Exception ex) {
                            Logger.i("Scrapio:MainActivity getUserTransactions  exception - " + ex.getMessage());
                        }
                        Logger.i("Scrapio:MainActivity getUserTransactions  called status: " + statusCode + ";; response: " + responseStr);
                    }
                });
    }

    /**
     * Reuses the single dialog created in onCreate; each call replaces the message of any dialog
     * already showing.
     */
    public void showProgressDialogue(String message) {
        progressDialog.setMessage(message);
        progressDialog.show();
    }
    /**
     * Copies the server's user fields into SessionManager; a field missing from the response is
     * passed as null. The name comes from the nested "profile" object and the other fields from
     * "data" itself. For example, data {"_id":"u1","phone":"9876543210","profile":{}} passes null
     * for name, email, credit and referral code, and stores IsAdmin "false". Without "data"
     * nothing is updated.
     */
    public void updateUserDetailsFromNetwork() {
        Logger.d("getting the user details from network.");
        APICall apiCall = new APICall(getApplication().getApplicationContext());
        apiCall.getWithSession(getString(R.string.url_get_user_details), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String responseStr = new String(response, "UTF-8");
                    Logger.d("user detais at update: " + responseStr);
                    JSONObject responseObj = new JSONObject(responseStr);
                    JSONObject userDetails = null, profileObj = null;
                    if (responseObj.has("data")) {
                        userDetails = responseObj.getJSONObject("data");
                    }
                    if (userDetails != null) {
                        if (userDetails.has("profile")) {
                            profileObj = userDetails.getJSONObject("profile");
                        }
                        String name = null, userid = null, phone = null, email = null, referralCode = null, dorneroCredit = null;

                        if (profileObj != null && profileObj.has("name")) {
                            name = profileObj.getString("name");
                        }
                        if (userDetails.has("dorneroCredit"))
                            dorneroCredit = userDetails.getString("dorneroCredit");
                        if (userDetails.has("referralCode"))
                            referralCode = userDetails.getString("referralCode");
                        if (userDetails.has("email"))
                            email = userDetails.getString("email");
                        if (userDetails.has("phone"))
                            phone = userDetails.getString("phone");
                        if (userDetails.has("_id"))
                            userid = userDetails.getString("_id");
                        // The same presence-only rule as checkRatings: the key's value is never
                        // read.
                        if (userDetails.has("isAdmin"))
                            prefs.edit().putString("IsAdmin", "true").apply();
                        else
                            prefs.edit().putString("IsAdmin", "false").apply();

                        // A blank referral code, such as "  ", is stored as null, the same as a
                        // missing one.
                        if (referralCode != null && referralCode.trim().length() == 0)
                            referralCode = null;
                        sessionManager.updateUserDetails(userid, name, phone, email, dorneroCredit, referralCode);
                    }
                } catch (Exception ex) {
                    Logger.d("Exception" + Log.getStackTraceString(ex));
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
    }


    /**
     * Hides the dialog rather than dismissing it, so showProgressDialogue can show the same
     * instance again.
     */
    public void hideProgressDialogue() {
        progressDialog.setMessage(null);
        progressDialog.hide();
    }
    /**
     * Takes the single View parameter that a layout's onClick attribute calls with, and forwards
     * it to the pickupFragment field, whichever fragment is on screen.
     */
    public void onclickdatesch(View v){
        pickupFragment.onclick_select_date_tabs(v);
    }
    /**
     * Only the pickup, edit-address and add-address fragments receive the list; any other fragment
     * type is ignored. They all get the same list object.
     */
    public void setlocalityInAddress(Fragment fragment){

        if (fragment instanceof PickupFragment)
                ((PickupFragment)fragment).setLocalityInSpinner(localityArrayList);
        else if (fragment instanceof EditAddressFragment)
                ((EditAddressFragment)fragment).setLocalityInSpinner(localityArrayList);
        else if (fragment instanceof AddAddressFragment)
            ((AddAddressFragment)fragment).setLocalityInSpinner(localityArrayList);
    }
    /**
     * Shows the progress dialog when the request starts; onFinish hides it after success or
     * failure, so a failed lookup does not leave it on screen.
     */
    public void getLocality(final String pincode,final Fragment fragment){

        APICall apiCall = new APICall(getApplication().getApplicationContext());
        apiCall.getWithSession(getString(R.string.url_get_locality_path) + "?pinCode=" + pincode, new AsyncHttpResponseHandler() {
            @Override
            public void onStart(){
                showProgressDialogue("Please wait ...");
                Logger.i("Scrapio:MainActivity getLocality  called " + pincode);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String responseStr = new String(response, "UTF-8");
                    JSONObject responseJson = new JSONObject(responseStr);

                    Logger.i("Scrapio:MainActivity getLocality onsuccess responseStr: " + responseStr);
                    Logger.i("Scrapio:MainActivity getLocality onsuccess responseObj: " + responseJson);
                    // An error flag of true is only logged; parsing still reads "data", and its
                    // absence throws to the catch.
                    if (responseJson.getBoolean("error")) {
                        Logger.i("User has not made any transaction so far");
                    }
                    // A new list replaces the old one before parsing, and entries without "name"
                    // are skipped: data [{"name":"A"},{"id":2},{"name":"B"}] gives ["A","B"]. An
                    // exception partway through leaves a partial list, and the fragment is not
                    // updated.
                    localityArrayList = new ArrayList<>();
                    JSONArray localityjsonArray = responseJson.getJSONArray("data");
                    for (int i = 0; i < localityjsonArray.length(); i++) {
                        JSONObject localityJson = localityjsonArray.getJSONObject(i);
                        if (localityJson.has("name")) {
                            Logger.d("locality name" + localityJson.getString("name"));
                            localityArrayList.add(localityJson.getString("name"));
                        }
                    }
                    hideProgressDialogue();
                    setlocalityInAddress(fragment);


                } catch (Exception e) {
                    Logger.i("Scrapio:MainActivity getLocality  exception - " + e.getMessage());
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Logger.i("Scrapio:MainActivity getLocality  onfailure called");
                String responseStr = "--";
                try {
                    responseStr = new String(errorResponse, "UTF-8");
                } catch (Exception ex) {
                    Logger.i("Scrapio:MainActivity getLocality  exception - " + ex.getMessage());
                }
                Logger.i("Scrapio:MainActivity getLocality  called status: " + statusCode + ";; response: " + responseStr);
            }
            @Override
            public void onFinish() {
                super.onFinish();
                hideProgressDialogue();
            }
        });
    }

    /**
     * Hands the bar's CoordinatorLayout behaviour a synthetic nested fling, with no target view
     * and marked as consumed, and show chooses the sign of the vertical velocity. If the bar has
     * no behaviour, nothing happens.
     */
    public void showBottomBar(boolean show) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomBar.getLayoutParams();
        CoordinatorLayout.Behavior behavior2 = params.getBehavior();
        if( behavior2 != null ) {
            behavior2.onNestedFling(main_activity_coordinator, bottomBar, null, 0, show?-10000:10000, true);
        }
    }
    /**
     * A null location is ignored, so callers can pass the service's cached value without checking
     * it first.
     */
    public void setGeoAddress(Location location){
        if (location != null) {
            UserAddress userAddress = new UserAddress();
            userAddress.locateAddress(getApplicationContext(), mGoogleApiClient,location);
        }
    }

    /**
     * Asks the pickupFragment field to refresh its map, whether or not that fragment is currently
     * shown.
     */
    public void reciveGpsChange() {
        if(pickupFragment != null) {
            Logger.d("pickup request map called");
            pickupFragment.refreshMap();
        }
    }

    /**
     * The server's "version" is parsed as an int and compared with this build's versionCode. For
     * example, "42" against 40 opens the update dialog, while a non-integer such as "1.2" throws
     * NumberFormatException, which is caught, so no dialog appears. A missing "version" or "url"
     * key also ends silently.
     */
    public void checkversion(){
        APICall apiCall = new APICall(getApplication().getApplicationContext());
        apiCall.getWithSession(getString(R.string.url_app_version), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String responseStr = new String(response, "UTF-8");
                    Logger.i("Scrapio:DashboardActivity: App Update Launcher " + responseStr);
                    JSONObject responseObj = new JSONObject(responseStr);
                    String version = responseObj.getString("version");
                    String url = responseObj.getString("url");
                    Logger.i("Scrapio:DashboardActivity app Version " + version);
                    int version_from_app_conf;
                        version_from_app_conf = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    if (Integer.parseInt(version) > version_from_app_conf)
                        updateApp(url);
                } catch (Exception e){
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }
    /**
     * Yes opens the store page built from this app's package name, not from the address passed in,
     * and No only logs.
     */
    public void updateApp(String appURI) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.dialog_message_new_app_update);
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        showGooglePlay();
                    }
                });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                Logger.i("dialog click No");
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Needs an installed app that handles market URIs; without one, startActivity throws
     * ActivityNotFoundException.
     */
    public void showGooglePlay() {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(goToMarket);
    }

    /**
     * Exit calls finishAffinity, which closes this activity and the ones below it in the task that
     * share its affinity; Keep only closes the dialog.
     */
    public void showFinishAppdialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.dialog_click_yes_to_exist);
        alertDialogBuilder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finishAffinity();
            }
        });
        alertDialogBuilder.setNegativeButton("Keep", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                Logger.i("dialog click No");
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Builds a new view action on each call, so onStart and onStop pass separate but equal actions
     * to start and end.
     */
    public Action getIndexApiAction() {
        return Actions.newView("Main", "https://www.scrapio.example/request-pickup");
    }

}
