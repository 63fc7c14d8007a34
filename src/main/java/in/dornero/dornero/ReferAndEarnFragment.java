/*
 * Shows the user's referral code and lets them share it. When the view is created, the code comes
 * from SessionManager; if the stored code is null or empty, the loading bar stays up and
 * getReferralCodeFromNetwork runs, and its success handler saves the code to the session and
 * reveals the code section. The share text is built once per view from string resources. The code
 * is appended only when a share handler is tapped, so a code that arrives after the view was
 * created is the one shared. The toolbar's back arrow pops the back stack, and the "how it works"
 * link hands a new fragment to the hosting activity.
 */
package in.dornero.dornero;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.api.APICall;
import in.dornero.dornero.helpers.SessionManager;

import org.json.JSONObject;

public class ReferAndEarnFragment extends Fragment {

    private String TAG = ReferAndEarnFragment.class.getSimpleName();
    private SessionManager sessionManager;
    private TextView referralCodeTextView = null;
    private String referralCode;
    private LinearLayout referralCodeSectionLinearLayout = null;
    private ProgressBar loadingProgressBar = null;
    private Button referThroughWhatsappButton = null;
    private TextView howItWorksTextView = null;

    private HowReferralWorksFragment howReferralWorksFragment = null;


    /**
     * Taken from the application's current-activity slot in onCreate, not from getActivity();
     * onCreateView and the click handlers depend on it, so onCreate must run first, and the cast
     * throws ClassCastException if the current activity is not a MainActivity.
     */
    private MainActivity mainActivity;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ReferAndEarnFragment.
     */
    public static ReferAndEarnFragment newInstance() {
        return new ReferAndEarnFragment();
    }

    public ReferAndEarnFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title, hidden bottom bar and back arrow are shared activity state, so they are set again
        // each time this fragment's view is created.
        mainActivity.setTitle(R.string.title_fragment_refer_and_earn);
        mainActivity.showBottomBar(false);
        mainActivity.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();

            }
        });

        //initializing sessionManager class
        sessionManager = new SessionManager(getActivity().getApplicationContext());

        //inflate layout
        View rootView = inflater.inflate(R.layout.fragment_refer_and_earn, container, false);

        //Finding the view by Id
        referralCodeTextView = (TextView) rootView.findViewById(R.id.referralCode);
        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loading_bar);
        referralCodeSectionLinearLayout = (LinearLayout) rootView.findViewById(R.id.referralCodeSection);
        referThroughWhatsappButton = (Button) rootView.findViewById(R.id.referThroughWhatsapp);
        howItWorksTextView = (TextView) rootView.findViewById(R.id.how_it_works);
        // Tints the indeterminate spinner by multiplying its drawable's colours with colorPrimary.
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);



        // Both null and empty count as missing; in that case the loading bar is left visible and
        // the code section hidden until the network callback succeeds.
        if(sessionManager.getReferralCode() == null || sessionManager.getReferralCode().length() == 0){

            //If referral code is not present
            getReferralCodeFromNetwork();
        }else{

            //if referral code is present
            loadingProgressBar.setVisibility(View.GONE);
            referralCodeSectionLinearLayout.setVisibility(View.VISIBLE);

            referralCode = sessionManager.getReferralCode();

            referralCodeTextView.setText(referralCode);
        }

        Logger.d(TAG+"referralcode: "+referralCode);
        // The prefix is the message, a space, the base URL, the referral path and a trailing
        // slash, so the appended code becomes the last path segment of the shared link.
        final String referralMessage = getActivity().getString(R.string.string_referral_message)+" "+getActivity().getString(R.string.url_base_url)+getActivity().getString(R.string.url_send_referral)+"/";




        referralCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent shareReferralCodeIntent = new Intent(Intent.ACTION_SEND);
                // referralCode is read when the view is tapped, not when the listener is created,
                // so a code fetched later is used.
                shareReferralCodeIntent.putExtra(Intent.EXTRA_TEXT, referralMessage + referralCode);
                shareReferralCodeIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareReferralCodeIntent, "Share with"));
            }
        });


        referThroughWhatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.d("hello I'm whatsapp!");
                Intent shareThroughWhatsappIntent = new Intent(Intent.ACTION_SEND);

                // Any exception thrown while building or starting this intent ends in the same
                // not-installed toast.
                try{

                    // setPackage limits the send to the WhatsApp package instead of every app that
                    // accepts plain text.
                    shareThroughWhatsappIntent.setPackage("com.whatsapp");
                    shareThroughWhatsappIntent.putExtra(Intent.EXTRA_TEXT, referralMessage + referralCode);
                    shareThroughWhatsappIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareThroughWhatsappIntent, "Share with"));


                }catch (Exception e){

                    Toast.makeText(getActivity().getApplicationContext(),"WhatsApp is not Installed",Toast.LENGTH_SHORT).show();

                }

            }
        });


        howItWorksTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new fragment is created on each tap and replaces the one held in the field.
                howReferralWorksFragment = new HowReferralWorksFragment();

                mainActivity.switchFragment(howReferralWorksFragment);

            }
        });




        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Fetches the code with the session attached; only a success response whose "error" flag is
     * false changes any state, by saving the code and showing it.
     */
    public void getReferralCodeFromNetwork(){
        // Kept for the toasts, which may come after the fragment has left its activity.
        final Context context = getActivity().getApplicationContext();
        APICall apiCall = new APICall(context);

        apiCall.getWithSession(getString(R.string.url_get_referral_code), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // A success with a null body shows nothing and leaves the loading bar
                        // spinning.
                        if(responseBody != null) {
                            try {



                                String responseStr = new String(responseBody);
                                JSONObject responseObj = new JSONObject(responseStr);

                                // getBoolean throws if "error" is missing; turning a true flag
                                // into an exception sends both cases to the same toast.
                                Boolean isError = responseObj.getBoolean("error");

                                if(isError){
                                    throw new Exception("Error while getting referral code.");

                                }

                                JSONObject data = responseObj.getJSONObject("data");

                                // For {"error":false,"data":{"referralCode":"AB12"}} this sets the
                                // field to "AB12", which is then saved, displayed and used by
                                // later shares.
                                referralCode = data.getString("referralCode");
                                Logger.d(TAG+" referralCode:"+referralCode);

                                //Saving referralCode in the session
                                sessionManager.setReferralCode(referralCode);

                                loadingProgressBar.setVisibility(View.GONE);

                                referralCodeSectionLinearLayout.setVisibility(View.VISIBLE);

                                referralCodeTextView.setText(referralCode);

                            } catch (Exception e) {
                                String message = "Please check your connection";
                                Toast.makeText(context, message,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A null body with a status of 400 or more, or with none when no answer came,
                        // throws inside the try and still ends in the toast.
                        if(statusCode>=400 || statusCode==0 || responseBody!=null) {

                            try {

                                String responseStr = new String(responseBody);
                                Logger.d(TAG+" referralCode:"+statusCode);

                                JSONObject responseObj = new JSONObject(responseStr);

                                // A failure body that parses with "error" false shows no toast; in
                                // every failure path the loading bar is left showing.
                                Boolean isError = responseObj.getBoolean("error");
                                if(isError){
                                    throw new Exception("Error while getting referral code.");

                                }

                            } catch (Exception e) {
                                String message = "Please check your connection";
                                Toast.makeText(context, message,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                }

        );

    }
}
