/*
 * Lets a signed-in user replace the stored phone number in two server steps. onCreateView fills
 * the number field from the session and wires the send and continue buttons, and each acts only on
 * a 10-character number. The send button hides itself, starts timer() and calls sendOTP(), which
 * posts the number. The timer counts down on time_to_resend and shows the send button again when
 * it ends or when sending fails. The continue button calls changePhone(), which posts number and
 * OTP and, on success, stores the number in the session and switches MainActivity to a
 * RateCardFragment.
 */
package in.dornero.dornero;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.api.APICall;
import in.dornero.dornero.entities.User;
import in.dornero.dornero.helpers.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneChangeFragment extends Fragment {
    /**
     * Bundle keys for the two string arguments that newInstance stores and onCreate reads back
     * into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private SessionManager sessionManager;
    User currentUser;
    MainActivity mainActivity;
    AutoCompleteTextView phoneTextView,otp;
    ImageView send_otp_imageView,continue_imageView;
    RateCardFragment rateCardFragment;
    private String mParam1;
    private String mParam2;
    public TextView time_to_resend;

    private OnFragmentInteractionListener mListener;
    private View rootView = null;
    /**
     * Seconds left in the countdown shown by timer(); reset to 120 at each start and lowered by
     * one on each tick.
     */
    int time = 120;
    int sec = 120;
    /**
     * The running countdown; sendOTP's failure handler and onDetach both act on it, and it stays
     * null until the send button is first pressed.
     */
    CountDownTimer cnt;



    public PhoneChangeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PhoneChangeFragment.
     */
    public static PhoneChangeFragment newInstance(String param1, String param2) {
        PhoneChangeFragment fragment = new PhoneChangeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_phone_change, container, false);

        // The activity comes from the application's current-activity record rather than
        // getActivity(), and its toolbar and bottom bar are changed below.
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        sessionManager = new SessionManager(getActivity().getApplicationContext());
        currentUser = sessionManager.getUserDetails();

        phoneTextView=(AutoCompleteTextView)rootView.findViewById(R.id.input_phone);
        time_to_resend=(TextView)rootView.findViewById(R.id.time_to_resend_text);
        time_to_resend.setVisibility(View.INVISIBLE);
        // Prefilled with the session's number, so a user who already has a 10-character number can
        // send it unchanged.
        phoneTextView.setText(currentUser.getPhone());
        send_otp_imageView=(ImageView)rootView.findViewById(R.id.send_otp_id);
        otp=(AutoCompleteTextView)rootView.findViewById(R.id.input_phone_otp);
        continue_imageView=(ImageView)rootView.findViewById(R.id.continue_image);
        send_otp_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly 10 characters are required, so 9 or 11 do nothing, and no check is made
                // that they are digits. The timer starts before the request, so the send button
                // stays hidden until the countdown ends or sendOTP's failure handler ends it.
                if(phoneTextView.getText().toString().length() == 10){
                    time_to_resend.setVisibility(View.VISIBLE);
                    send_otp_imageView.setVisibility(View.INVISIBLE);
                    timer();
                    sendOTP();
                }
            }
        });
        continue_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the number's length gates this request; the OTP field is sent as typed,
                // after trimming.
                if(phoneTextView.getText().toString().length() == 10) {
                    changePhone();
                }
            }
        });
        // Hides the bottom bar and, when the number field is non-empty, shows a back arrow that
        // pops this fragment off the back stack; with an empty number no back arrow is set. Any
        // exception here is ignored, so the view is still returned.
        try {
            mainActivity.showBottomBar(false);
            if (!phoneTextView.getText().toString().equals("")) {
                mainActivity.toolbar.setNavigationIcon(R.drawable.ic_up_icon);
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
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Stops the countdown so that onTick and onFinish no longer touch the views after the
        // fragment leaves its activity.
        if (cnt != null) cnt.cancel();
    }



    /**
     * Posts the trimmed number to the first phone-change endpoint. A failure is shown, and the
     * countdown ends so that the OTP can be asked for again.
     */
    void sendOTP(){
        JSONObject data = new JSONObject();
        try {
            data.put("newPhone", phoneTextView.getText().toString().trim());
        }catch(JSONException ex){
            Logger.e("DorneRo:main:profile attemptSaveProfile  JSONException: " + ex.getMessage());
            return;
        }
        APICall apiCall = new APICall(getActivity().getApplicationContext());
        apiCall.postWithSession(getString(R.string.url_phone_change_1), data, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(mainActivity, "Couldn't send the OTP", Toast.LENGTH_LONG).show();
                // CountDownTimer.cancel does not call onFinish, so it is called directly to clear
                // the countdown text and show the send button again.
                cnt.cancel();
                cnt.onFinish();
            }
        });
    }

    /**
     * Posts the number and OTP to the second phone-change endpoint. Only a success response
     * changes the phone; a failure is shown.
     */
    void changePhone(){
        JSONObject data = new JSONObject();
        try {
            data.put("newPhone", phoneTextView.getText().toString().trim());
            data.put("otp", otp.getText().toString().trim());
        }catch(JSONException ex){
            Logger.e("DorneRo:main:profile attemptSaveProfile  JSONException: " + ex.getMessage());
            return;
        }
        APICall apiCall = new APICall(getActivity().getApplicationContext());
        apiCall.postWithSession(getString(R.string.url_phone_change_2), data, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The number sent is stored, whatever the field holds when the response arrives.
                sessionManager.setUserPhone(data.optString("newPhone"));
                // After the change the user lands on the rate card with the first bottom-bar tab
                // selected; an exception from the bottom bar is ignored.
                rateCardFragment= new RateCardFragment();
                mainActivity.switchFragment(rateCardFragment);
                try {
                    mainActivity.bottomBar.selectTabAtPosition(0);
                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(mainActivity, "Couldn't change the phone number", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Starts a 120-second countdown that ticks each second; the field time, not the milliseconds
     * passed to onTick, decides the text.
     */
    public void timer(){
        time = 120;
        Thread one = new Thread();
        cnt = new CountDownTimer(120000,1000) {
            @Override
            public void onTick(long l) {
                // Formats time as m:ss. For example, time 65 gives 65-60=5, which is below 10, so
                // the text reads 1:05; time 9 reads 0:09, and time 120 reads 2:00.
                if(time == 120){
                    time_to_resend.setText("You will recieve OTP in 2:00");
                }else if(time >= 60){
                    if(time-60 < 10){
                        time_to_resend.setText("You will recieve OTP in 1:0"+(time-60));
                    }
                    else{
                        time_to_resend.setText("You will recieve OTP in 1:"+(time-60));
                    }
                }else {
                    if(time < 10){
                        time_to_resend.setText("You'll recieve OTP in 0:0"+time);
                    }
                    else{
                        time_to_resend.setText("You'll recieve OTP in 0:"+time);
                    }
                }
                // Lowered after the text is set, so the first tick shows 2:00 and each later tick
                // shows one second less.
                time--;
            }

            @Override
            public void onFinish() {
                // Runs when the 120 seconds are up, or when sendOTP's failure handler calls it, so
                // the user can ask for a new OTP.
                time_to_resend.setText("");
                time_to_resend.setVisibility(View.INVISIBLE);
                send_otp_imageView.setVisibility(View.VISIBLE);
            }
        };cnt.start();
    }

    /**
     * Callback for the host; onButtonPressed forwards to it only when mListener is non-null.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
