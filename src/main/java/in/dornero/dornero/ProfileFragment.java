/*
 * Shows the signed-in user's name and email from the session and saves edits to the server.
 * onCreate reads the single string argument as an integer that can hide the change-phone button.
 * onCreateView builds the views, calls populateProfile() and adds a back arrow only when phone,
 * name and email are all filled. The save button checks the fields, then calls verification(),
 * which on any success calls updateProfile() to post name and email. A saved profile is written
 * back into the session, and the user then goes to PhoneChangeFragment if no phone is stored, or
 * else to the rate card.
 */
package in.dornero.dornero;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.api.APICall;
import in.dornero.dornero.entities.User;
import in.dornero.dornero.helpers.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileFragment extends Fragment {
    

    /**
     * Bundle key for the single argument that newInstance stores; onCreate parses its value with
     * Integer.valueOf.
     */
    private static final String ARG_PARAM1 = "param1";


    ImageButton change_phone;

    MainActivity mainActivity;
    private TextView nameView, emailView, phoneView;
    private ProgressDialog progressDialog;
    RateCardFragment rateCardFragment;
    public LinearLayout mobile_layout;
    /**
     * A value of 1 hides the change-phone button; any other number, or 0 when there are no
     * arguments, leaves it shown.
     */
    int hideButton;
    private SessionManager sessionManager;
    PhoneChangeFragment phoneChangeFragment;
    User user;


    private View rootView = null;

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment ProfileFragment.
     */
    public static ProfileFragment newInstance(String firstLogin) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, firstLogin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Integer.valueOf throws NumberFormatException for a non-numeric string, so callers of
            // newInstance must pass an integer string such as "1" or "0".
            hideButton = Integer.valueOf(getArguments().getString(ARG_PARAM1));
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        // A new dialog is made each time the view is built; hideProgressDialogue only hides it,
        // and onDestroyView dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        change_phone=(ImageButton)rootView.findViewById(R.id.change_phone);

        try {
            if(hideButton == 1){
                change_phone.setVisibility(View.GONE);
            }
        }catch(Exception e){

        }
        mobile_layout = (LinearLayout) rootView.findViewById(R.id.mobile_layout);
        // The mobile row starts hidden, and nothing in this class makes it visible again.
        mobile_layout.setVisibility(View.INVISIBLE);
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        mainActivity.setTitle(R.string.title_profile);
        sessionManager = new SessionManager(getActivity().getApplicationContext());
        user = sessionManager.getUserDetails();
        progressDialog.setIndeterminate(true);

        // Must run before the check below, because populateProfile assigns the nameView and
        // emailView that the check reads.
        populateProfile();
        try {
            mainActivity.bottomBar.setVisibility(View.GONE);
            // The back arrow appears only when the stored phone and both text fields are
            // non-empty, so a user with an incomplete profile gets none. A null phone throws
            // inside the try and is ignored, which also leaves no back arrow.
            if (!(user.getPhone().equals("") || nameView.getText().toString().equals("") || emailView.getText().toString().equals("")) ) {
                mainActivity.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
                mobile_layout.setVisibility(View.INVISIBLE);
                mainActivity.toolbar.setNavigationContentDescription("Back");
                mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getFragmentManager().popBackStack();
                    }
                });
            }
        }catch(Exception e){

        }
        // Opens PhoneChangeFragment with empty arguments; that fragment reads the current number
        // from the session itself.
        change_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneChangeFragment = PhoneChangeFragment.newInstance("","");
                mainActivity.switchFragment(phoneChangeFragment);
            }
        });

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    public void populateProfile() {
        // Reads the session again rather than using the user field, then fills the fields; the
        // phone field is filled but hidden from view.
        User currentUser = sessionManager.getUserDetails();

        nameView = (TextView) rootView.findViewById(R.id.input_name);
        Logger.d("profile name " + currentUser.getName());
        nameView.setText(currentUser.getName());

        emailView = (TextView) rootView.findViewById(R.id.input_email);
        emailView.setText(currentUser.getEmail());

        phoneView = (TextView) rootView.findViewById(R.id.input_phone);
        phoneView.setText(currentUser.getPhone());
        phoneView.setVisibility(View.GONE);

        rootView.findViewById(R.id.btn_save_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.i("DorneRo:main:profile: populateProfile save profile button clicked");
                if (emailView.getText().toString().equals("") || nameView.getText().toString().equals("")){
                    Toast.makeText(getActivity(), "Enter all Details." , Toast.LENGTH_SHORT).show();
                }else if(!emailView.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+")){
                    Toast.makeText(getActivity(), "Enter correct Email id." , Toast.LENGTH_SHORT).show();
                }
                else{
                    verification();
                }
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView makes a new dialog with the new view.
        progressDialog.dismiss();
    }

    private void showProgressDialogue(String message) {
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Hides rather than dismisses, so showProgressDialogue can show the same dialog again.
     */
    private void hideProgressDialogue() {
        progressDialog.setMessage(null);
        progressDialog.hide();

    }

    /**
     * Writes msg into the info view and makes it visible; any exception, such as one from a
     * missing view, is ignored.
     */
    private void showErrorMessage(String msg) {
        try {
            TextView errorView = (TextView) rootView.findViewById(R.id.info);
            errorView.setText(msg);
            errorView.setVisibility(View.VISIBLE);
        }catch(Exception e){

        }
    }

    /**
     * Checks name, phone and email together, so each bad field gets its own error before anything
     * is sent, and then posts all three. The phone needs at least 10 characters after trimming,
     * and the email pattern is the one the save button uses.
     */
    public void attemptSaveProfile() {
        String name = nameView.getText().toString().trim();
        String phone = phoneView.getText().toString().trim();
        String email = emailView.getText().toString().trim();
        Boolean error = false;
        Logger.i("name:" + nameView.getText().toString().trim());
        Logger.i("name:" + phoneView.getText().toString().trim());
        Logger.i("name:" + emailView.getText().toString().trim());
        if (name.length() < 1) {
            nameView.setError("Shall we call you blank?");
            error = true;
        }

        if (phone.length() < 10) {
            Logger.i("DorneRo:main:profile attemptSaveProfile  input phone error");
            phoneView.setError("This phone number looks wrong!");
            error = true;
        }
        String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+";
        if(!email.matches(emailPattern)){
            emailView.setError("Email is not valid ");
            error = true;
        }

        if (!error) {
            JSONObject data = new JSONObject();
            try {
                data.put("name", name);
                data.put("phone", phone);
                data.put("email", email);
            }catch(JSONException ex){
                Logger.e("DorneRo:main:profile attemptSaveProfile  JSONException: " + ex.getMessage());
                return;
            }
            Logger.i("DorneRo:main:profile attemptSaveProfile  sending json data to save profile");
            APICall apiCall = new APICall(getActivity().getApplicationContext());
            showProgressDialogue("Saving...");
            // Takes a relative path written here, while the other requests in this class take
            // their URL from string resources.
            apiCall.postWithSession("/account/profile?api=true", data, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    Logger.i("DorneRo:main:profile attemptSaveProfile  onstart called");
                }
                @Override
                public void onSuccess(final int statusCode, final Header[] headers, final byte[] response) {
                    hideProgressDialogue();
                    Logger.i("DorneRo:main:profile attemptSaveProfile  onsuccess called");
                    JSONObject responseObj;
                    try {
                        String responseStr = new String(response, "UTF-8");
                        responseObj = new JSONObject(responseStr);
                        Logger.i("DorneRo:main:profile attemptSaveProfile : responseObj: " + responseObj);
                        // An HTTP success is not enough: the body must be JSON whose message is
                        // PROFILE_UPDATE_SUCCESS, or else the error is shown and the session is
                        // left unchanged. A body that is not JSON, or has no message, throws and
                        // ends in the catch below.
                        if (!responseObj.getString("message").equals("PROFILE_UPDATE_SUCCESS")) {
                            showErrorMessage("Oops! There was an error saving your details. Please recheck your details.");
                            Toast.makeText(getActivity(), "Oops! There was an error saving your details. Please recheck your details.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The session gets the trimmed values that were sent, not values read
                        // again from the fields.
                        sessionManager.setUserEmail(email);
                        sessionManager.setUserPhone(phone);
                        sessionManager.setUserName(name);
                        Toast.makeText(getActivity(), "Great! Your profile has been updated successfully.",Toast.LENGTH_LONG).show();
                        Logger.i("SWITCH");
                        rateCardFragment = new RateCardFragment();
                        mainActivity.switchFragment(rateCardFragment);
                    }catch (Exception e) {
                        hideProgressDialogue();
                        showErrorMessage("Oops! There was an error saving your details. Please try again.");
                        Toast.makeText(getActivity(), "Oops! There was an error saving your details. Please recheck your details.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Reached only after a saved profile, since both error paths return first; an
                    // exception from the bottom bar is ignored.
                    try{
                        mainActivity.bottomBar.selectTabAtPosition(0);
                    }catch(Exception e){

                    }

                }
                @Override
                public void onFailure(final int statusCode, final Header[] headers, final byte[] errorResponse, final Throwable e) {
                    Logger.i("DorneRo:main:profile attemptSaveProfile onfailure called");
                    String responseStr = "--";
                    // If errorResponse is null, new String throws, the exception is logged and
                    // responseStr stays "--" for the log line below.
                    try {
                        responseStr = new String(errorResponse, "UTF-8");
                        Toast.makeText(getActivity(), "Oops! There was an error saving your details. Please recheck your details.", Toast.LENGTH_LONG).show();
                    }catch(Exception ex){
                        Logger.i("DorneRo:main:profile attemptSaveProfile exception - " + ex.getMessage());
                    }
                    Logger.i("DorneRo:main:profile attemptSaveProfile onfailure called status: " + statusCode + ";; response: " + responseStr);
                    Toast.makeText(getActivity(), "Oops! There was an error saving your details. Please recheck your details.", Toast.LENGTH_LONG).show();
                    hideProgressDialogue();
                    showErrorMessage("Oops! We ran into some error while saving your profile. Please try again in a while.");
                };
            });
        }
    }

    /**
     * Sends the trimmed email as a query parameter to the verification endpoint. Any success
     * response proceeds to updateProfile() without reading the body; a failure is shown.
     */
    void verification(){
        APICall apiCall = new APICall(getActivity().getApplicationContext());
        // Nothing is shown while this request runs; the progress dialog appears only once
        // updateProfile posts.
        apiCall.getWithSession(getString(R.string.url_email_phone_verification)+"?email="+emailView.getText().toString().trim(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                updateProfile();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgressDialogue();
                showErrorMessage("Oops! There was an error saving your details. Please recheck your details.");
            }
        });
    }

    void updateProfile(){
        // Runs when verification's response arrives, so the name and email sent are whatever the
        // fields hold at that moment, trimmed.
        Context context = getActivity().getApplicationContext();
        final String name = nameView.getText().toString().trim();
        final String email = emailView.getText().toString().trim();
        JSONObject data = new JSONObject();
        try {
            data.put("name", name);
            data.put("email", email);
        }catch(JSONException ex){
            Logger.e("DorneRo:main:profile attemptSaveProfile  JSONException: " + ex.getMessage());
            return;
        }
        Logger.i("DorneRo:main:profile attemptSaveProfile  sending json data to save profile");
        // With no context nothing is sent, and only a log line is written.
        if (context == null) {
            Logger.d("context is null");
        } else {
            APICall apiCall = new APICall(context);
            showProgressDialogue("Saving...");
            apiCall.postWithSession("/account/profile?api=true", data, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideProgressDialogue();
                    // As in attemptSaveProfile, only the PROFILE_UPDATE_SUCCESS message counts as saved.
                    try {
                        if (!new JSONObject(new String(responseBody, "UTF-8")).getString("message").equals("PROFILE_UPDATE_SUCCESS")) {
                            showErrorMessage("Oops! There was an error saving your details. Please recheck your details.");
                            return;
                        }
                    } catch (Exception e) {
                        showErrorMessage("Oops! There was an error saving your details. Please try again.");
                        return;
                    }
                    // Only name and email are stored here; the phone is read back from the session
                    // to decide where to go next.
                    sessionManager.setUserEmail(email);
                    sessionManager.setUserName(name);
                    User user = sessionManager.getUserDetails();
                    String oPhone = user.getPhone();
                    // A null or empty stored phone sends the user straight to PhoneChangeFragment
                    // to add a number; otherwise the user goes to the rate card with the first tab
                    // selected.
                    if(oPhone == null || oPhone.isEmpty()) {
                        phoneChangeFragment = PhoneChangeFragment.newInstance("","");
                        mainActivity.switchFragment(phoneChangeFragment);
                    }
                    else {
                        rateCardFragment = new RateCardFragment();
                        mainActivity.switchFragment(rateCardFragment);
                        try{
                            mainActivity.bottomBar.selectTabAtPosition(0);
                        }catch(Exception e){

                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Hides the dialog that updateProfile showed and leaves the session untouched.
                    hideProgressDialogue();
                    showErrorMessage("Oops! We ran into some error while saving your profile. Please try again in a while.");
                }
            });
        }
    }
}
