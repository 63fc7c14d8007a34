/*
 * Shows the user's credit from the session and lets them redeem it once it reaches redeemLimit.
 * While the screen is open it hides the bottom bar and menu and shows a close icon that pops the
 * back stack, and onDestroyView shows the menu again. Redeeming posts to the server with the
 * session. On success it sets the stored credit to "0", asks the activity to refresh user details
 * and updates the text view and menu title. Server errors and unparsable replies are reported in
 * snackbars.
 */
package in.dornero.dornero;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.api.APICall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class RedeemDorneroCreditFragment extends Fragment {
    public MainActivity mainActivity;
    private TextView dorneroCreditTextView;
    /**
     * Parsed once in onCreateView; the click handler checks this copy, not the session value.
     */
    private int dorneroCredit;
    private Button redeemButton = null;
    /**
     * Minimum credit, in whole units, needed to redeem.
     */
    private int redeemLimit = 30;
    View rootView;

    public RedeemDorneroCreditFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @return A new instance of fragment RedeemDorneroCreditFragment.
     */
    public static RedeemDorneroCreditFragment newInstance(String param1, String param2) {
        return new RedeemDorneroCreditFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity comes from the application's current-activity reference; the toolbar, menu
        // and session calls below depend on it being a MainActivity.
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the title, swaps in a close icon and hides the bottom bar and menu for this
        // screen; onDestroyView restores the menu.
        mainActivity.setTitle("");
        mainActivity.toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp);
        mainActivity.bottomBar.setVisibility(View.GONE);
        mainActivity.showBottomBar(false);
        mainActivity.hideMenu();
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        rootView =  inflater.inflate(R.layout.fragment_redeem_dornero_credit, container, false);
        redeemButton = (Button)rootView.findViewById(R.id.redeemDorneroCreditButton);
        dorneroCreditTextView = (TextView)rootView.findViewById(R.id.dorneroCredit);
        try {
            Logger.d("junkartcredit");
            // Credit is kept as a string in the session. For example, "45" parses to 45 and
            // enables the button. "12.5" throws, which leaves dorneroCredit at its previous value
            // (0 on a new fragment).
            dorneroCredit =  Integer.parseInt(mainActivity.sessionManager.getDorneroCredit());
        }
        catch(Exception ex){
            Logger.d("exception occured"+ex.getMessage());
        }

        dorneroCreditTextView.setText("\u20B9 " + dorneroCredit);
        Logger.d("dornero:"+dorneroCredit);
        // A credit of 30 enables the button. A credit of 29 greys it out with the view_bg color
        // and disables it.
        if(dorneroCredit >= redeemLimit) {
            redeemButton.setEnabled(true);
            redeemButton.setClickable(true);
        }else{
            redeemButton.setBackgroundColor(redeemButton.getContext().getResources().getColor(R.color.view_bg));
            redeemButton.setClickable(false);
            redeemButton.setEnabled(false);
        }
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d("Redeem button clicked.");
                // Repeats the threshold check on click and shows a snackbar below the limit.
                if(dorneroCredit >= redeemLimit) {
                    redeemDorneroCreditFromNetwork();
                }
                else{
                    Snackbar.make(rootView, getString(R.string.msg_redeem_not_possible), Snackbar.LENGTH_LONG).show();
                }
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mainActivity.showMenu();
    }

    public void redeemDorneroCreditFromNetwork()
    {
        Logger.d("redeemed initiated.");
        APICall apiCall  = new APICall(getActivity().getApplicationContext());
        // Posts with no request parameters, relying on the session for identity.
        apiCall.postWithSession(getString(R.string.url_redeem_dornero_credit_to_paytm),null,new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try
                {
                    // Decoded with the platform default charset.
                    String responseStr = new String(responseBody);
                    JSONObject responseObj = new JSONObject(responseStr);
                    // A response without "error" counts as success.
                    Boolean error = false;
                    if(responseObj.has("error")) {
                        // A non-boolean "error" value makes getBoolean throw a JSONException,
                        // which ends in the unexpected-error snackbar.
                        error = responseObj.getBoolean("error");
                    }
                    if(error){
                        String message = "Redeemed failed. Please try again or contact us.";
                        Snackbar snack =  Snackbar.make(rootView, message, Snackbar.LENGTH_LONG);
                        snack.show();
                        return;
                    }else {
                        Logger.d("refreshing: "+responseObj.optString("msg"));
                        // Uses the server's "msg" when present, otherwise a fixed success text.
                        String successMessage = responseObj.has("msg") ? responseObj.getString("msg") : "Successfully redeemed your Dornero Credit.";
                        // Show the confirmation message.
                        Snackbar snack = Snackbar.make(rootView, successMessage, Snackbar.LENGTH_LONG);
                        snack.show();
                        // Set Dornero Credit to Default.
                        mainActivity.sessionManager.setDorneroCredit("0");
                        Logger.d("redeem: "+ mainActivity.sessionManager.getDorneroCredit());
                        // Fetch updated value from the server.
                        mainActivity.updateUserDetailsFromNetwork();
                        // Update the UI.
                        dorneroCreditTextView.setText("\u20B9 " + mainActivity.sessionManager.getDorneroCredit());
                        // Keeps the toolbar's credit menu item in step with the session value.
                        mainActivity.dorneroCreditMenuItem.setTitle("\u20B9 " + mainActivity.sessionManager.getDorneroCredit());
                        // Stops further clicks; the button's enabled state and background are not
                        // changed here.
                        redeemButton.setClickable(false);
                        return;
                    }
                }
                catch (JSONException e){
                    Snackbar snackbar = Snackbar.make(rootView, getString(R.string.msg_error_redeem_unexpected), Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // A failure with no body shows nothing. A JSON body shows its "msg" or a
                    // fallback string, and a body that is not JSON shows the unexpected-error
                    // message briefly.
                    if (responseBody != null) {
                        String responseStr = new String(responseBody);
                        JSONObject responseObj = new JSONObject(responseStr);
                        String errorMessage = responseObj.has("msg") ? responseObj.getString("msg") : getString(R.string.msg_error_redeem_paytm);
                        Snackbar snack = Snackbar.make(rootView, errorMessage, Snackbar.LENGTH_LONG);
                        snack.show();
                    }
                } catch (JSONException e) {
                    Snackbar snackbar = Snackbar.make(rootView, getString(R.string.msg_error_redeem_unexpected), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
