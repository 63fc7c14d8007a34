/*
 * Runs the login screen, which offers three ways in: a phone number that asks the backend to send
 * an OTP, Google sign-in, and Facebook login. Google and Facebook results come back through
 * onActivityResult. Facebook results go through callbackManager to the callback registered in
 * setupFacebookLogin, then to fbTokenAuthenticate. Google results go to handleSignInResult, which
 * starts RetrieveTokenTask to fetch an OAuth token off the main thread before calling
 * googleTokenAuthenticate. A backend reply whose "error" field is absent or null is passed to
 * redirectToMainActivity, which saves a SessionManager session and opens MainActivity. The phone
 * flow instead swaps an OTPmanagerFragment into R.id.content, and all flows share the
 * progressDialog built at the end of onCreate.
 */
package in.dornero.dornero;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.api.APICall;
import in.dornero.dornero.entities.ExceptionHandler;
import in.dornero.dornero.helpers.SessionManager;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    public static final int INIT_MAIN_ACTIVITY = 901;
    public static final int SIGNUP_ACTIVITY = 801;
    /**
     * Request code for the Google sign-in screen; its result is unpacked in onActivityResult and
     * handed to handleSignInResult.
     */
    public static final int GOOGLE_AUTH_REQUEST_ACTIVITY = 1001;
    public static final int GOOGLE_LOGOUT_REQUEST_ACTIVITY = 1002;
    /**
     * Matched in the onActivityResult switch, which forwards the result to callbackManager again
     * only when it is Facebook's own login request code.
     */
    public static final int FACEBOOK_SIGNIN = 1200;
    private static final String TAG = "LoginActivity";
    /**
     * Request code for the Google consent screen started from RetrieveTokenTask; a RESULT_OK reply
     * reruns the task for googleAccountName.
     */
    private static final int REQ_SIGN_IN_REQUIRED = 55664;
    /**
     * Request code for the Google connection-failure resolution started in onConnectionFailed; on
     * RESULT_OK the client is reconnected.
     */
    public static final int REQUEST_RESOLVE_GOOGLE_ERR = 1464;

    /**
     * Holds the phone form; it is set to GONE once the OTP fragment replaces the content.
     */
    private ScrollView login_scrollView;
    // The Google account whose token is being fetched, asked for again after consent.
    private String googleAccountName;

    SessionManager sessionManager;
    private SharedPreferences prefs;

    private TextView mEmailView;
    private TextView phoneView;
    private ProgressDialog progressDialog;
    /**
     * Assigned only after the backend confirms an OTP request for the entered number.
     */
    OTPmanagerFragment otPmanagerFragment;

    /**
     * Collects Facebook login results; the registered callback fires only if onActivityResult
     * passes results into it.
     */
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    private LoginButton loginButton;
    private TextView info;

    /**
     * Managed by this activity through enableAutoManage, so it connects and disconnects with the
     * activity's lifecycle.
     */
    public GoogleApiClient mGoogleApiClient;

    String fbtext = "Hi there";


    /**
     * Setup runs in a fixed order: crash handling and Facebook SDK init first, then the layout and
     * views, the Google client, and the Facebook callback. The shared progress dialog comes last,
     * and every login flow depends on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide handler for uncaught exceptions on all threads, before
        // anything below can throw.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        Fabric.with(this, new Crashlytics());
        // Created before setupFacebookLogin at the end of onCreate registers the login callback on
        // it.
        callbackManager = CallbackManager.Factory.create();
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        setContentView(R.layout.activity_login);

        // Set up the login form.
        mEmailView = (TextView) findViewById(R.id.email);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        phoneView = (TextView) findViewById(R.id.number);

        ImageButton mEmailSignInButton = (ImageButton) findViewById(R.id.email_sign_in_button);
        login_scrollView = (ScrollView) findViewById(R.id.login_form);

        // This button starts the phone-number OTP flow through attemptLogin.
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.i("Login: sign in button clicked");
                attemptLogin();
            }
        });

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        ImageButton googleLoginButton = (ImageButton) findViewById(R.id.google_login_button);

        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.i("Login: sign in google button clicked");
                // The sign-in screen's result returns under GOOGLE_AUTH_REQUEST_ACTIVITY; the
                // no-animation flag only affects the transition.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                signInIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(signInIntent, GOOGLE_AUTH_REQUEST_ACTIVITY);
            }
        });

        // getInstance is static, so calling it through the still-null field is legal and returns
        // the shared LoginManager.
        loginManager = loginManager.getInstance();
        setupFacebookLogin();
        ImageView btn_fb_login = (ImageView) findViewById(R.id.login_facebook_button);
        // Captured as a final local because inside the anonymous listener "this" refers to the
        // listener, not the activity.
        final Activity activity = this;
        btn_fb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d("click on fb login");
                // Only public_profile is requested; the outcome reaches the callback registered in
                // setupFacebookLogin.
                loginManager.logInWithReadPermissions(activity, Arrays.asList("public_profile"));
            }
        });

        // A single dialog reused by every flow; indeterminate means it shows a spinner with no
        // progress value.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
    }

    /**
     * When Google Play services offers a resolution, its screen is launched and the reply arrives
     * under REQUEST_RESOLVE_GOOGLE_ERR. Without a resolution nothing happens here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Try to resolve the Google API connection failure if a resolution is available.

        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_GOOGLE_ERR);
            } catch (IntentSender.SendIntentException e) {
                // Resolution could not be started; try connecting again.
                mGoogleApiClient.connect();
                e.printStackTrace();
            }
        }

    }

    /**
     * Required by ConnectionCallbacks; no work is done on connect or on suspension.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    /**
     * Sets the text and shows the shared dialog; a second call just replaces the message.
     */
    private void showProgressDialogue(String message) {
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Hides rather than dismisses, so the same dialog object can be shown again later.
     */
    private void hideProgressDialogue() {
        progressDialog.setMessage(null);
        progressDialog.hide();
    }

    /**
     * Writes into the R.id.info view in red; the text stays until another message overwrites it.
     */
    private void showErrorMessage(String msg) {
        TextView errorView = (TextView) findViewById(R.id.info);
        errorView.setTextColor(Color.RED);
        errorView.setText(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back opens the home screen in a new task instead of calling super, so this activity is never
     * finished by the back key.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returns the current Facebook token string, or null when there is no token or it has expired.
     */
    public String isFBLoggedIn() {
        Logger.i("DorneRo:login:activity  isFBLoggedIn called");
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            Logger.i("DorneRo:login:activity  isFBLoggedIn token null or expired: token:" + token);
            return null;
        } else {
            Logger.i("DorneRo:login:activity  isFBLoggedIn token not null");
            return token.getToken();
        }
    }

    /**
     * Registers one callback on the shared LoginManager. On success the new access token goes
     * straight to the backend through fbTokenAuthenticate.
     */
    private void setupFacebookLogin() {
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Logger.i("DorneRo:login:activity User ID: "
                                + loginResult.getAccessToken().getUserId()
                        );
                        fbTokenAuthenticate(loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                        Logger.i("DorneRo:login:activity user cancelled login");
                        // Cancelling the Facebook dialog also shows a failure message in the info
                        // view.
                        showErrorMessage("Facebook login failed. Is your internet working fine?");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        showErrorMessage("Facebook login failed. Please try again.");
                        Logger.i("DorneRo:login:activity user login error" + exception.getMessage());
                    }
                });
    }


    /**
     * Every result goes to callbackManager first, whatever its request code, so Facebook login
     * results reach their callback. The switch then handles this activity's own request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Logger.d("getting back from google login " + requestCode + "  === " + resultCode);
        switch (requestCode) {
            case GOOGLE_AUTH_REQUEST_ACTIVITY:
                Logger.d("inside google auth request activity" + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    // Only a RESULT_OK reply is unpacked; a cancelled Google sign-in is logged and
                    // ignored.
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    handleSignInResult(result);
                } else {
                    Logger.i("Oops! Looks like google auth was cancelled.");
                }
                break;
            case FACEBOOK_SIGNIN:
                // -1 is the value of Activity.RESULT_OK.
                if (resultCode == -1) {
                    Logger.d("facebook login sucess");

                    if (FacebookSdk.isFacebookRequestCode(requestCode)) {
                        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
                            callbackManager.onActivityResult(requestCode, resultCode, data);
                        }
                    }

                }
                break;
            case REQUEST_RESOLVE_GOOGLE_ERR:
                if (resultCode == Activity.RESULT_OK) {
                    // Connects only when the client is neither connecting nor connected, so a
                    // retry never starts a second connection attempt.
                    if (!mGoogleApiClient.isConnecting()
                            && !mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                }
                break;
            case REQ_SIGN_IN_REQUIRED:
                if (resultCode == Activity.RESULT_OK) {
                    // The user has granted consent, so the token fetch is run again for the
                    // account stored in handleSignInResult.
                    new RetrieveTokenTask().execute(googleAccountName);
                }
                break;
            default:
                Logger.i("LoginActivity: Resulting did not match any known activity");
        }
    }

    /**
     * Builds the session from whichever fields the backend sent; a missing key yields null.
     * getString turns numbers into text, so a dorneroCredit of 50 is stored as "50". Any exception
     * while reading is logged, and MainActivity is started either way.
     */
    private void redirectToMainActivity(String loginType, JSONObject userDetails, String accessToken) {
        Logger.i("redirecting to homepage");
        // A fresh SessionManager on the application context, separate from the sessionManager
        // field.
        SessionManager sessionManager = new SessionManager(getApplicationContext());

        Intent home = new Intent(LoginActivity.this, MainActivity.class);
        try {
            String username = userDetails.has("name") ? userDetails.getString("name") : null;
            String userid = userDetails.has("id") ? userDetails.getString("id") : null;
            String userEmail = userDetails.has("email") ? userDetails.getString("email") : null;
            String userphone = userDetails.has("phone") ? userDetails.getString("phone") : null;
            String locality = userDetails.has("locality") ? userDetails.getString("locality") : null;
            String pin = userDetails.has("pin") ? userDetails.getString("pin") : null;
            String address = userDetails.has("address") ? userDetails.getString("address") : null;
            String referralCode = userDetails.has("referralCode") ? userDetails.getString("referralCode") : null;
            String dorneroCredit = userDetails.has("dorneroCredit") ? userDetails.getString("dorneroCredit") : null;
            // A blank referral code is stored as null: "  " trims to length 0 and becomes null,
            // while "AB12" is kept unchanged.
            referralCode = (referralCode == null) ? referralCode : referralCode.trim().length() == 0 ? null : referralCode;
            Logger.d("session store data ");
            sessionManager.createLoginSession(username, userid, userEmail, userphone, loginType, referralCode, dorneroCredit);
        } catch (Exception ex) {
            Logger.d("Exception" + Log.getStackTraceString(ex));
        }

        home.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(home);
    }

    /**
     * Clears any earlier field error, then checks the number. An invalid number shows both a field
     * error and the info message and moves focus to the field. A valid one shows the progress
     * dialog and sends the OTP request.
     */
    private void attemptLogin() {
        // Reset errors.
        Logger.i("Login attempt login called");
        phoneView.setError(null);

        // Store values at the time of the login attempt.
        String phone = phoneView.getText().toString();

        boolean cancel = false;
        View focusView = null;
        if (!isPhoneValid(phone)) {
            phoneView.setError("Phone Number not of 10 digits");
            focusView = phoneView;
            cancel = true;
            Logger.e("Login error: Wrong Phone Number Length");
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            Logger.e("login cancelled");
            showErrorMessage("Oho! Please make sure your Phone number is of ten digits.");
            focusView.requestFocus();
        } else {
            Logger.i("login checks passed. background processing ..");
            showProgressDialogue("Sending OTP...");
            otpLogin(phone);
        }
    }

    private boolean isPhoneValid(String Phone) {
        // Only the character count is checked: "9876543210" passes, while "+919876543210", with 13
        // characters, fails.
        return Phone.length() == 10;
    }

    private boolean isEmailValid(String email) {
        return email.length() > 5;
    }

    /**
     * Requires at least five characters.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Returns 1 as soon as the request is queued and 0 only if building the JSON throws. The
     * server's answer arrives later in the handler below. The credentials object is only written
     * to the log; the phone reaches the server as the phone query parameter.
     */
    public int otpLogin(final String mphone) {
        try {
            APICall apiCall = new APICall(getApplicationContext());
            JSONObject credentials = new JSONObject();
            credentials.put("phone number", mphone);
            Logger.i("Sending credentials " + credentials);
            apiCall.getWithSession(
                    getString(R.string.url_otp_generator) + "?phone=" + mphone,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            Logger.i("DorneRo:activity:login localAuth onstart called");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            hideProgressDialogue();
                            Logger.i("DorneRo:activity:login localAuth onsuccess called");
                            try {
                                String responseStr = new String(response, "UTF-8");
                                JSONObject responseObj = new JSONObject(responseStr);
                                Logger.i("DorneRo:activity:login localAuth: responseStr: " + responseStr);
                                // The reply must carry a boolean "error" equal to false. A missing
                                // or non-boolean field throws JSONException, which ends in the
                                // same catch as an explicit error.
                                if (!responseObj.getBoolean("error")) {
                                    // The fragment replaces the content area, the phone form is
                                    // hidden, and the title becomes "OTP".
                                    otPmanagerFragment = otPmanagerFragment.newInstance(mphone);
                                    switchFragment(otPmanagerFragment);
                                    login_scrollView.setVisibility(View.GONE);
                                    setTitle("OTP");
                                } else {
                                    // response had error
                                    throw new Exception("ERROR_LOCALAUTH_RESPONSE");
                                }
                            } catch (Exception e) {
                                // Any decoding, parsing or error-flag failure hides the dialog and
                                // shows the connectivity message.
                                hideProgressDialogue();
                                showErrorMessage("Please Check your internet connection. :-)");
                                Logger.i("DorneRo:activity:login localAuth exception - " + e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            Logger.i("DorneRo:activity:login localAuth onfailure called");
                            // Stays "--" when the body can't be decoded; a null errorResponse
                            // makes the String constructor throw, and that is caught below.
                            String responseStr = "--";
                            try {
                                responseStr = new String(errorResponse, "UTF-8");
                            } catch (Exception ex) {
                                Logger.i("DorneRo:activity:login localAuth exception - " + ex.getMessage());
                            }
                            Logger.i("DorneRo:activity:login localAuth onfailure called status: " +
                                    statusCode + ";; response: " + responseStr);

                            hideProgressDialogue();
                            showErrorMessage("Please Check your internet connection. :-)");
                        }

                        @Override
                        public void onRetry(int retryNo) {
                            Logger.i("onRetry called");
                        }
                    });
            return 1;
        } catch (JSONException e) {
            Logger.i("Oops! Its a Login JSON exception: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Sends the Facebook token as a Bearer Authorization header. A success status whose body has
     * no non-null "error" signs the user in as "facebook". A success status with an error, or an
     * unparseable body, is only logged and shows no message.
     */
    private void fbTokenAuthenticate(String token) {
        APICall apiCall = new APICall(getApplicationContext());
        Logger.i("TOKEN received");
        apiCall.addHeader("Authorization", "Bearer " + token);
        apiCall.getWithSession(
                getString(R.string.url_fb_token_auth_url),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        Logger.i("DorneRo:activity:login fbTokenAuth onstart called");
                        // Shown in onStart because the request runs asynchronously and this fires
                        // when it begins.
                        showProgressDialogue("Authenticating...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        Logger.i("DorneRo:activity:login fbTokenAuth onsuccess called");
                        try {
                            String responseStr = new String(response, "UTF-8");
                            JSONObject responseObj = new JSONObject(responseStr);
                            Logger.i("DorneRo:activity:login fbTokenAuth fbTokenAuth onsuccess called response: " +
                                    responseStr);
                            Logger.i("DorneRo:activity:login fbTokenAuth: responseStr: " + responseStr);
                            Logger.i("DorneRo:activity:login fbTokenAuth: responseObj: " + responseObj);
                            // isNull is true both when "error" is missing and when it holds JSON
                            // null.
                            if (responseObj.isNull("error")) {
                                redirectToMainActivity("facebook", responseObj, token);
                            } else {
                                throw new Exception("ERROR_FBTOKENAUTH_RESPONSE");
                            }
                        } catch (Exception e) {
                            Logger.i("DorneRo:activity:login fbTokenAuth exception - " + e.getMessage());
                        }
                        // Runs after both branches, so the dialog is hidden whether or not the
                        // redirect happened.
                        hideProgressDialogue();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        Logger.i("DorneRo:activity:login fbTokenAuth onfailure called");
                        String responseStr = "--";
                        try {
                            responseStr = new String(errorResponse, "UTF-8");
                        } catch (Exception ex) {
                            Logger.i("DorneRo:activity:login fbTokenAuth exception - " + ex.getMessage());
                        }
                        Logger.i("DorneRo:activity:login fbTokenAuth onfailure called status: " +
                                statusCode + ";; response: " + responseStr);
                        hideProgressDialogue();
                        // Only an HTTP failure reaches this message; a rejected token inside a
                        // success response does not.
                        showErrorMessage(
                                "Oh No! We could not sign you in with this facebook session. Let us know if you are stuck.");
                    }
                });
    }


    /**
     * Mirrors fbTokenAuthenticate, but the Google OAuth token travels as the access_token query
     * parameter and the session is stored with login type "google".
     */
    private void googleTokenAuthenticate(String token) {
        Logger.d("google Access Token received");
        APICall apiCall = new APICall(getApplicationContext());
        apiCall.getWithSession(
                getString(R.string.url_google_token_auth_url) +
                        "?access_token=" + token,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        Logger.i("DorneRo:activity:login googleTokenAuth onstart called");
                        showProgressDialogue("Authenticating...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        Logger.i("DorneRo:activity:login googleTokenAuth onsuccess called");
                        try {
                            String responseStr = new String(response, "UTF-8");
                            JSONObject responseObj = new JSONObject(responseStr);
                            Logger.i("DorneRo:activity:login googleTokenAuth onsuccess called response: " +
                                    responseStr);
                            Logger.i("DorneRo:activity:login googleTokenAuth: responseStr: " + responseStr);
                            Logger.i("DorneRo:activity:login googleTokenAuth: responseObj: " + responseObj);
                            // A null or missing "error" means the backend accepted the token and
                            // returned the user's details.
                            if (responseObj.isNull("error")) {
                                Logger.d("login data " + responseStr);
                                redirectToMainActivity("google", responseObj, token);
                            } else {
                                throw new Exception("ERROR_GOOGLE_TOKEN_AUTH_RESPONSE");
                            }
                        } catch (Exception e) {
                            Logger.i("DorneRo:activity:login googleTokenAuth exception - " + e.getMessage());
                        }
                        hideProgressDialogue();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        Logger.i("DorneRo:activity:login googleTokenAuth onfailure called");
                        String responseStr = "--";
                        try {
                            responseStr = new String(errorResponse, "UTF-8");
                        } catch (Exception ex) {
                            Logger.i("DorneRo:activity:login googleTokenAuth exception - " + ex.getMessage());
                        }
                        Logger.i("DorneRo:activity:login googleTokenAuth onfailure called status: " +
                                statusCode + ";; response: " + responseStr);
                        hideProgressDialogue();
                        // Only an HTTP failure shows this message; a rejected token inside a
                        // success response is just logged.
                        showErrorMessage("Oh No! Google login failed. Please try again.");
                    }
                });
    }

    /**
     * Inflates the success_toast layout, puts msg in its R.id.text view, and shows it at the top
     * of the screen for the long duration.
     */
    public void showToast(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.success_toast,
                (ViewGroup) findViewById(R.id.success_toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    /**
     * A failed sign-in is only logged. On success the account email is kept in googleAccountName,
     * so the consent retry under REQ_SIGN_IN_REQUIRED can request the token again for the same
     * account.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Logger.i("Dornero:Auth:Google handleSignInResult isSuccess: " + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, fetch an access token for the account.
            GoogleSignInAccount acct = result.getSignInAccount();
            Logger.i("Dornero:Auth:Google handleSigninResult user: " + acct.getDisplayName() +
                    " email: " + acct.getEmail());
            Logger.i("Dornero:Auth:Google handleSigninResult token present: " + (acct.getIdToken() != null));

            try {
                googleAccountName = acct.getEmail();
                // GoogleAuthUtil.getToken blocks and may not be called on the main thread, so the
                // fetch runs in an AsyncTask.
                new RetrieveTokenTask().execute(googleAccountName);
            } catch (Exception ex) {
                Logger.e("Exception in google auth get token: " + ex.getMessage());
            }

        }
    }

    /**
     * Retrieves a Google OAuth token for the given account in the background
     * and authenticates with it.
     */
    public class RetrieveTokenTask extends AsyncTask<String, Void, String> {

        /**
         * Takes the account name from params[0] and asks for a token with the profile and email
         * scopes. IOException and GoogleAuthException are logged and yield null.
         */
        @Override
        protected String doInBackground(String... params) {
            String accountName = params[0];
            final String SCOPE = "oauth2:profile email";
            String token = null;

            try {
                token = GoogleAuthUtil.getToken(getApplicationContext(), accountName,
                        SCOPE);
            } catch (IOException e) {
                // Network and I/O failures during the token request end up here.
                Log.e(TAG, e.getMessage());
            } catch (UserRecoverableAuthException e) {
                // The user has to grant consent first. The token stays null, so onPostExecute
                // skips the backend call, and the consent result comes back under
                // REQ_SIGN_IN_REQUIRED, where the token is fetched again.
                startActivityForResult(e.getIntent(), REQ_SIGN_IN_REQUIRED);
            } catch (GoogleAuthException e) {
                Log.e(TAG, e.getMessage());
            }
            return token;
        }

        /**
         * Runs on the main thread. A null or empty token skips the backend call, and the Google
         * client is reconnected in every case.
         */
        @Override
        protected void onPostExecute(String token) {
            super.onPostExecute(token);
            Logger.i("Token retrieved: " + (token != null));
            if (token != null && token.length() > 0) {
                googleTokenAuthenticate(token);
            }

            mGoogleApiClient.connect();
        }

    }

    /**
     * Replaces whatever occupies R.id.content and records the transaction on the back stack;
     * commit schedules it rather than running it at once.
     */
    public void switchFragment(Fragment targetFragment) {

        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.content, targetFragment);

        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
    }
}
