/*
 * Shows a four-digit one-time-code entry screen for a phone number, sends the code to the server,
 * and on success stores the user in a session and opens MainActivity. newInstance puts the phone
 * number in the arguments, and onCreate reads it and registers an SMS listener that fills the four
 * digit boxes and clicks the login button. onCreateView wires the boxes with text watchers that
 * share one StringBuilder to move focus forward. It also starts a two-minute countdown, after
 * which the resend controls appear. The login button joins the four digits and calls
 * otp_button_press, whose success path calls redirectToMainActivity.
 */
package in.dornero.dornero;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.api.APICall;
import in.dornero.dornero.helpers.SessionManager;
import in.dornero.dornero.helpers.SmsListener;
import in.dornero.dornero.helpers.SmsReceiver;

import org.json.JSONObject;

public class OTPmanagerFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the phone number and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    public String  phone_num;
    public TextView otp_field;
    public TextView otp_field1,otp_field2,otp_field3,otp_field4;
    public ImageButton login_otp;
    public TextView time_to_resend;
    public ImageView resend_otp;
    private View rootView = null;
    public String otp_num;
    MainActivity mainActivity;
    ProgressDialog progressDialog;
    /**
     * Seconds left in the countdown text; timer resets it to 120 and each tick lowers it by one.
     */
    int time = 120;
    int sec = 120;
    CountDownTimer countDownTimer;
    public LinearLayout resend_layout;
    /**
     * Shared by all four digit watchers and holds at most one character, so an empty builder means
     * the latest edit did not leave a box with exactly one digit.
     */
    StringBuilder sb = new StringBuilder();
    /**
     * First four characters of the last SMS handed to the listener in onCreate.
     */
    public String msg;


    /**
     * Fragments are recreated through a public no-argument constructor, so the phone number
     * travels in the arguments Bundle instead of through constructor parameters.
     */
    public OTPmanagerFragment(){

    }

    /**
     * Use this instead of the constructor so the phone number survives the fragment being
     * recreated from its arguments.
     */
    public static OTPmanagerFragment newInstance(String phone_num) {
        OTPmanagerFragment fragment = new OTPmanagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, phone_num);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getArguments() !=null)
        {
            phone_num = getArguments().getString(ARG_PARAM1);
        }
        // The current activity tracked by DorneroApplication must be a MainActivity at this point,
        // or the cast throws.
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        progressDialog = new ProgressDialog(getActivity());
        // Registered in onCreate, before any views exist, so the callback can only fill the boxes
        // once onCreateView has assigned them.
        SmsReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                Log.d("Text","OTP message received");
                // Expects the message text to start with the four-digit code and to be at least
                // four characters long, for example "4821 is your code" gives 4, 8, 2, 1.
                msg = messageText.substring(0, 4);
                String l= new String();
                try
                {
                    l= Character.toString(msg.charAt(0));
                    otp_field1.setText(l);
                    l= Character.toString(msg.charAt(1));
                    otp_field2.setText(l);
                    l= Character.toString(msg.charAt(2));
                    otp_field3.setText(l);
                    l= Character.toString(msg.charAt(3));
                    otp_field4.setText(l);

                    // Each setText above also runs that box's TextWatcher, which moves focus
                    // along; the click then runs the login listener, which reads the boxes and
                    // submits the code.
                    login_otp.performClick();


                }
                catch (Exception e)
                {
                    // Also catches the case where the SMS arrives before onCreateView, when the
                    // box fields are still null; the message is then only logged.
                    Logger.i("OTP_ERROR"+e);

                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        rootView = layoutInflater.inflate(R.layout.fragment_otpmgr, viewGroup, false);

        otp_field1 = (TextView) rootView.findViewById(R.id.otp_1);
        otp_field2 = (TextView) rootView.findViewById(R.id.otp_2);
        otp_field3 = (TextView) rootView.findViewById(R.id.otp_3);
        otp_field4 = (TextView) rootView.findViewById(R.id.otp_4);
        time_to_resend = (TextView) rootView.findViewById(R.id.time_to_resend);
        resend_layout = (LinearLayout)rootView.findViewById(R.id.resend_layout);
        // Resend stays hidden until the countdown's onFinish shows it.
        resend_layout.setVisibility(View.GONE);
        timer();

        login_otp = (ImageButton)rootView.findViewById(R.id.login_check_otp);
        resend_otp = (ImageView) rootView.findViewById(R.id.resend_otp);


        // Trace of typing 5 into box one: beforeTextChanged empties sb if it holds a digit,
        // onTextChanged sees sb empty and the box length 1, so it stores 5 and moves focus to box
        // two. Deleting the digit leaves sb empty, so afterTextChanged keeps focus on box one.
        otp_field1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(sb.length()==1)
                {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs only for a box that now holds exactly one character, so a second digit
                // typed into a full box does not advance focus.
                if(sb.length()==0 & otp_field1.length()==1 )
                {
                    sb.append(charSequence);
                    otp_field1.clearFocus();
                    otp_field2.requestFocus();
                    otp_field2.setCursorVisible(true);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Holds focus on the box just cleared, which is how a deletion keeps the cursor
                // where the user is.
                if(sb.length()==0)
                {
                    otp_field1.requestFocus();
                }

            }
        });

        otp_field2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(sb.length()==1)
                {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(sb.length()==0 &otp_field2.length()==1)
                {
                    sb.append(charSequence);
                    otp_field2.clearFocus();
                    otp_field3.requestFocus();
                    otp_field3.setCursorVisible(true);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(sb.length()==0)
                {
                    otp_field2.requestFocus();
                }

            }
        });

        otp_field3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(sb.length()==1)
                {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(sb.length()==0 & otp_field3.length()==1)
                {
                    sb.append(charSequence);
                    otp_field3.clearFocus();
                    otp_field4.requestFocus();
                    otp_field4.setCursorVisible(true);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(sb.length()==0)
                {
                    otp_field3.requestFocus();
                }

            }
        });

        otp_field4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(sb.length()==1)
                {
                    sb.deleteCharAt(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The last box records the digit but moves focus nowhere; submitting is left to
                // the login button.
                if(sb.length()==0 &otp_field4.length()==1)
                {
                    sb.append(charSequence);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(sb.length()==0)
                {
                    otp_field4.requestFocus();
                }

            }
        });




        login_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.i("clicked on Login with OTP");
                TextView otp1 = (TextView) rootView.findViewById(R.id.otp_1);
                TextView otp2 = (TextView) rootView.findViewById(R.id.otp_2);
                TextView otp3 = (TextView) rootView.findViewById(R.id.otp_3);
                TextView otp4 = (TextView) rootView.findViewById(R.id.otp_4);
                String one = "";
                // Builds the code in box order; an empty box adds nothing, so the result can be
                // shorter than four characters.
                one = otp1.getText().toString() + otp2.getText().toString() + otp3.getText().toString() + otp4.getText().toString();
                otp_button_press(one);
            }
        });

        // Resend only asks the server for a new code; it does not restart the countdown or hide
        // the resend controls.
        resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.i("clicked on Resend OTP");
                setResend_otp();
            }
        });


        return rootView;
    }

    public void showProgressDialog(String msg){
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * hide keeps the dialog object so the same instance can be shown again for the next request.
     */
    public void hideProgressDialog(){
        progressDialog.setMessage(null);
        progressDialog.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView starts the countdown again with the new view.
        countDownTimer.cancel();
    }

    public void timer(){
        time = 120;
        Thread t = new Thread();
        // Runs for 120000 ms with a tick every 1000 ms; the text is driven by the time counter,
        // not by millisUntilFinished.
        countDownTimer = new CountDownTimer(120000,1000) {
            public void onTick(long millisUntilFinished) {
                if(time==120){
                    time_to_resend.setText("You will receive OTP in 2:00");
                }else if(time>=60){
                    // Pads single-digit seconds, for example time 65 shows "1:05" and time 75
                    // shows "1:15".
                    if(time-60<10){
                        time_to_resend.setText("You will receive OTP in 1:0"+(time-60));
                    }else {
                        time_to_resend.setText("You will receive OTP in 1:"+(time-60));
                    }
                }else {
                    // Below one minute the seconds are shown directly, for example time 9 shows
                    // "0:09".
                    if(time<10){
                        time_to_resend.setText("You'll receive OTP in 0:0"+time);
                    }else {
                        time_to_resend.setText("You'll receive OTP in 0:"+time);
                    }
                }
                time--;
            }

            // Reveals the resend controls that onCreateView hid.
            public void onFinish() {
                time_to_resend.setText("If you didn't receive the OTP, Click on resend down below");
                resend_layout.setVisibility(View.VISIBLE);
            }
        }.start();

    }

    /**
     * Sends the phone number and code as query parameters of a GET request; the progress dialog is
     * shown in onStart and hidden on every outcome of the handlers below.
     */
    public void otp_button_press(String otp)
    {
        Logger.i("Phone num:"+phone_num);
        Logger.i("otp num: [hidden]");
        Logger.d("OTP value entered");
        final APICall apiCall = new APICall(getActivity().getApplicationContext());
        apiCall.getWithSession(getString(R.string.url_otp_submit)+"?phone="+phone_num+"&otp="+otp, new AsyncHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
                Logger.d("called submit OTP");
                showProgressDialog("Authenticating..");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseStr = new String(responseBody, "UTF-8");
                    JSONObject responseObj = new JSONObject(responseStr);
                    Logger.d("Response"+responseStr);
                    // An "error" of false counts as success: the "user" object is passed on and
                    // MainActivity is started. Any other value, or a missing key, leaves the user
                    // on this screen.
                    if(!responseObj.getBoolean("error")){
                        Boolean hasEmail = responseStr.indexOf("email")>0;
                        JSONObject userObj = responseObj.getJSONObject("user");
                        if(hasEmail){
                            redirectToMainActivity("local", userObj, null);
                            hideProgressDialog();
                        }
                        else{
                            redirectToMainActivity("local", userObj, null);
                            hideProgressDialog();
                        }
                    } else {
                        hideProgressDialog();
                    }
                }catch (Exception e){
                    hideProgressDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Logger.d("Failed OTP");
                // The failure body is parsed only for logging; a null body or non-JSON text falls
                // into the empty catch.
                try {
                    String responseStr = new String(errorResponse, "UTF-8");
                    JSONObject responseObj = new JSONObject(responseStr);
                    Logger.d("Failed Response"+responseStr);
                }catch (Exception exce){
                }
                hideProgressDialog();
            }
        });
    }

    /**
     * Requests a new code for phone_num; every result, success or failure, is only logged and
     * nothing on screen changes.
     */
    public void setResend_otp()
    {
        Logger.i("My Phone Num"+phone_num);
        try{
            final APICall apiCall = new APICall(getActivity().getApplicationContext());
            JSONObject credentials = new JSONObject();
            credentials.put("phone number", phone_num);
            Logger.i("Sending credentials "+credentials);
            apiCall.getWithSession(getString(R.string.url_otp_generator)+"?phone="+phone_num, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    Logger.i("DorneRo:activity:login localAuth onstart called");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    Logger.i("DorneRo:activity:login localAuth onsuccess called");
                    try {
                        String responseStr = new String(response, "UTF-8");
                        JSONObject responseObj = new JSONObject(responseStr);
                        Logger.i("DorneRo:activity:login localAuth: responseStr: "+responseStr);
                        // An "error" that is not false is turned into an exception, so it is
                        // logged through the same catch as a parse failure.
                        if (!(responseObj.getBoolean("error")==false)) {
                            throw new Exception("ERROR_LOCALAUTH_RESPONSE");
                        }

                    } catch (Exception e) {
                        Logger.i("DorneRo:activity:login localAuth exception - "+e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    Logger.i("DorneRo:activity:login localAuth onfailure called");
                    String responseStr = "--";
                    try {
                        responseStr = new String(errorResponse, "UTF-8");
                    } catch (Exception ex) {
                        Logger.i("DorneRo:activity:login localAuth exception - "+ex.getMessage());
                    }
                    Logger.i("DorneRo:activity:login localAuth onfailure called status: "+statusCode+";; response: "+responseStr);
                }

                @Override
                public void onRetry(int retryNo) {
                    Logger.i("onRetry called");
                }
            });
        }catch (Exception r){}
    }

    /**
     * Replaces whatever is in fragment_container and adds the change to the back stack, so Back
     * returns to this screen.
     */
    public void switchFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Copies the user fields from the server reply into the session, then starts MainActivity
     * whether or not that copy succeeded.
     */
    private void redirectToMainActivity(String loginType, JSONObject userDetails, String accessToken){
        Logger.i("redirecting to homepage");
        SessionManager sessionManager = new SessionManager(getActivity().getApplicationContext());
        Intent home = new Intent(getActivity(), MainActivity.class);
        try{
            // Each key is read only if present, so a missing field becomes null instead of
            // throwing.
            String username = userDetails.has("name")?userDetails.getString("name"):null;
            String userid = userDetails.has("id")?userDetails.getString("id"):null;
            String userEmail = userDetails.has("email")?userDetails.getString("email"):null;
            String userphone = userDetails.has("phone")?userDetails.getString("phone"):null;
            String userLocality = userDetails.has("locality")?userDetails.getString("locality"):null;
            String userPin = userDetails.has("pin")?userDetails.getString("pin"):null;
            String userAddress = userDetails.has("address")?userDetails.getString("address"):null;
            String referralCode = userDetails.has("referralCode")?userDetails.getString("referralCode"):null;
            // A referral code of only spaces is stored as null, the same as a missing one.
            if(referralCode!=null && referralCode.trim().length()==0){
                referralCode = null;
            }
            String dorneroCredit = userDetails.has("dorneroCredit")?userDetails.getString("dorneroCredit"):null;
            Logger.d( "session store data ");
            // Only name, id, email, phone, login type, referral code and credit are passed to the
            // session.
            sessionManager.createLoginSession(username, userid, userEmail, userphone, loginType, referralCode, dorneroCredit);
        }
        catch (Exception ex){
            Logger.d("Exception"+ Log.getStackTraceString(ex));
        }
        // Opens MainActivity without the usual transition animation.
        home.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(home);
    }
}
