/*
 * Shows the signed-in user's saved addresses as reminder cards in a vertical, snapping list, with
 * a count label above it. The list is read from the session store when the view is built. A
 * swipe-to-refresh fetches addresses from the server, writes a non-empty result back into the
 * session, then re-reads the session and hands the list to the same card adapter. The host
 * activity's title, toolbar and bottom bar are set up here, and the add button swaps in the
 * reminder-entry screen through that activity.
 */
package in.dornero.dornero;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.adapters.ReminderCardAdapter;
import in.dornero.dornero.api.APICall;
import in.dornero.dornero.entities.Address;
import in.dornero.dornero.entities.User;
import in.dornero.dornero.helpers.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageScrapReminderFragment extends Fragment {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    MainActivity mainActivity;
    public SessionManager sessionManager;

    private ArrayList<JSONObject> reminderProperties;
    TextView add_reminder,total_Saved_reminders;
    private ArrayList<Address> userAddressList;
    private ArrayList<Address> reminderAddressList;
    RecyclerView reminderRecyclerView;
    ReminderCardAdapter reminderCardAdapter;
    LinearLayoutManager linearLayoutManager;
    SwipeRefreshLayout swipe_reminder;
    JSONObject prefObj;
    int total_reminders = 0;

    public ManageScrapReminderFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the argument bundle so they survive the fragment being recreated;
     * onCreate reads them back under the same keys.
     */
    public static ManageScrapReminderFragment newInstance(String param1, String param2) {
        ManageScrapReminderFragment fragment = new ManageScrapReminderFragment();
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

        // The cast throws ClassCastException unless the application's current activity is a
        // MainActivity; the title, toolbar, bottom bar and fragment switching below all go through
        // this reference.
        mainActivity = (MainActivity)DorneroApplication.getInstance().getCurrentActivity();
        sessionManager = new SessionManager(getActivity().getApplicationContext());
        User user = sessionManager.getUserDetails();
        userAddressList = user.getAddress();
        reminderAddressList = new ArrayList<>();
        reminderProperties = new ArrayList<>();
        prefObj = new JSONObject();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_manage_scrap_reminder, container, false);
        // Session and addresses are read again here, so each time the view is built it shows what
        // the session holds at that moment, not what onCreate saw.
        sessionManager = new SessionManager(getActivity().getApplicationContext());
        userAddressList =  sessionManager.getUserDetails().getAddress();
        add_reminder = (TextView) rootView.findViewById(R.id.add_reminder);
        total_Saved_reminders = (TextView) rootView.findViewById(R.id.total_saved_reminders);
        reminderRecyclerView = (RecyclerView) rootView.findViewById(R.id.reminder_card_recycler);
        swipe_reminder = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_reminder);
        swipe_reminder.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipe_reminder.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner shown by the swipe stays until refresh() clears it in its success,
                // exception or failure path.
                refresh();
            }
        });

        add_reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScrapReminderFragment scrapReminderFragment = new ScrapReminderFragment();
                mainActivity.switchFragment(scrapReminderFragment);
                // The title is set after the switch, so it applies while the new screen is
                // showing.
                mainActivity.setTitle("Scrap Reminder");
            }
        });

        mainActivity.setTitle("Scrap Reminders");
        mainActivity.showBottomBar(false);
        // The back arrow pops the fragment back stack rather than finishing the activity.
        mainActivity.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mainActivity.toolbar.setNavigationContentDescription("Back");
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        reminderAddressList = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL,false);
        // The adapter is built before the branches below, so refresh() has one to update even when
        // the list starts empty and nothing is attached to the recycler.
        reminderCardAdapter = new ReminderCardAdapter(getActivity().getApplicationContext(),userAddressList,this);

        try {
            // An empty list only sets the zero count and leaves the recycler with no layout
            // manager or adapter; a list of three addresses, for example, shows "3 Saved
            // Reminders" and wires up the snapping list.
            if (userAddressList.size() == 0) {
                total_Saved_reminders.setText("0 Saved Reminders");
            } else if(userAddressList == null){
                total_Saved_reminders.setText("0 Saved Reminders");
            }else if (userAddressList != null) {
                total_Saved_reminders.setText(userAddressList.size()+" Saved Reminders");
                reminderRecyclerView.setLayoutManager(linearLayoutManager);
                LinearSnapHelper linearSnapHelper2 = new LinearSnapHelper();
                linearSnapHelper2.attachToRecyclerView(reminderRecyclerView);
                // A new adapter over the same list replaces the one built above; this fragment is
                // passed as its third argument.
                reminderCardAdapter = new ReminderCardAdapter(getActivity().getApplicationContext(), userAddressList, this);
                reminderRecyclerView.setAdapter(reminderCardAdapter);
                reminderCardAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            if (userAddressList == null) {
                total_Saved_reminders.setText("0 Saved Reminders");
            } else if(userAddressList != null){
                total_Saved_reminders.setText("0 Saved Reminders");
                reminderRecyclerView.setLayoutManager(linearLayoutManager);
                LinearSnapHelper linearSnapHelper2 = new LinearSnapHelper();
                linearSnapHelper2.attachToRecyclerView(reminderRecyclerView);
                reminderCardAdapter = new ReminderCardAdapter(getActivity().getApplicationContext(), userAddressList, this);
                reminderRecyclerView.setAdapter(reminderCardAdapter);
                reminderCardAdapter.notifyDataSetChanged();
            }
        }
        return rootView;
    }

    /**
     * Forwards the URI only when a listener is set; onDetach clears it so no call reaches a
     * detached host.
     */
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
    }

    /**
     * Callback contract for the host, receiving the URI passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Fetches the address list with the session's credentials. The handler then updates the count
     * label, the recycler and the spinner directly, so it uses the views created in onCreateView.
     */
    public void refresh(){
        APICall apiCall = new APICall(getActivity().getApplicationContext());
        apiCall.getWithSession(getString(R.string.url_get_address_path),new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                Logger.i( "DorneRo:MainActivity getUserAddress called");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.i("DorneRo:MainActivity getAddress onsuccess called");
                try {
                    String responseStr = new String(responseBody, "UTF-8");
                    JSONObject responseObj = new JSONObject(responseStr);
                    Logger.i("DorneRo:MainActivity getUserAddress onsuccess responseStr: " + responseStr);
                    // The response carries a boolean "error" field and, when it is false, a "data"
                    // array. Only a non-empty array is stored, wrapped as an object under
                    // "address", so an empty result keeps the addresses already in the session.
                    if (!responseObj.getBoolean("error")) {
                        JSONArray jsonAddress = responseObj.getJSONArray("data");
                        if(jsonAddress.length()>0) {
                            sessionManager.setUserAddress(new JSONObject().put("address", jsonAddress));
                        }
                    } else {
                        Logger.i("User has not stored any address yet");
                    }

                    // The list is re-read from the session rather than taken from the response, so
                    // the cards show whatever setUserAddress stored.
                    userAddressList = sessionManager.getUserDetails().getAddress();
                    reminderCardAdapter.setreminderrefresh(userAddressList);
                    reminderCardAdapter.notifyDataSetChanged();

                    if (userAddressList.size() == 0) {
                        total_Saved_reminders.setText("0 Saved Reminders");
                    } else if (userAddressList == null) {
                        total_Saved_reminders.setText("0 Saved Reminders");
                    } else {
                        total_Saved_reminders.setText(userAddressList.size() + " Saved Reminders");
                        // The layout manager and snap helper are attached here because the first
                        // build skips them when the list started empty.
                        reminderRecyclerView.setLayoutManager(linearLayoutManager);
                        LinearSnapHelper linearSnapHelper2 = new LinearSnapHelper();
                        // The helper attached before is let go, as a list takes only one.
                        reminderRecyclerView.setOnFlingListener(null);
                        linearSnapHelper2.attachToRecyclerView(reminderRecyclerView);
                        reminderRecyclerView.setAdapter(reminderCardAdapter);
                    }
                    // The spinner is stopped in each of the success, exception and failure paths,
                    // so it ends after every refresh.
                    swipe_reminder.setRefreshing(false);
                } catch (Exception e) {
                    Logger.i("DorneRo:MainActivity getUserAddress  exception - " + e.getMessage());
                    Log.getStackTraceString(e);
                    if (userAddressList == null) {
                        total_Saved_reminders.setText("0 Saved Reminders");
                    } else{
                        total_Saved_reminders.setText(userAddressList.size()+" Saved Reminders");
                        reminderRecyclerView.setLayoutManager(linearLayoutManager);
                        reminderRecyclerView.setAdapter(reminderCardAdapter);
                    }
                    swipe_reminder.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.i("DorneRo:MainActivity getUserAddress  onfailure called");
                // "--" is logged when the body cannot be decoded, such as when no body came back
                // and new String throws.
                String responseStr = "--";
                try {
                    responseStr = new String(responseBody, "UTF-8");
                } catch (Exception ex) {
                    Logger.i("DorneRo:MainActivity getUserAddress  exception - "
                            + ex.getMessage());
                }
                swipe_reminder.setRefreshing(false);
                Logger.i("DorneRo:MainActivity getUserAddress  called status: " + statusCode + ";; response: " + responseStr);
            }
        });
    }
}
