/*
 * Lets the user set a recurring scrap reminder by choosing a frequency from a spinner, a pickup
 * address from a horizontal card list, and either a plain reminder or an auto-raised pickup. The
 * listeners fill the shared fields selectedSpinnerVal, selected_often, pickupAddress and
 * radio_selected. The submit handler reads those fields, posts frequency and address through
 * updateReminder, schedules a repeating alarm, and saves the reminder as JSON in the session keyed
 * by address id. Submission is refused until an address card has been tapped. When the session
 * holds no address list, a button leading to the add-address screen is shown instead.
 */
package in.dornero.dornero;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.adapters.AddressAdapter;
import in.dornero.dornero.adapters.AddressCardAdapter;
import in.dornero.dornero.adapters.HashMap_array_adapter;
import in.dornero.dornero.api.APICall;
import in.dornero.dornero.entities.Address;
import in.dornero.dornero.helpers.AlarmManagerBroadcastReceiver;
import in.dornero.dornero.helpers.DatePickerFragment;
import in.dornero.dornero.helpers.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ScrapReminderFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private static final String[] scrap_reminder_items = {"Every Month", "Every Week", "Once"};

    Fragment fragment;
    private String mParam1;
    private String mParam2;
    private View rootview = null;
    public ManageScrapReminderFragment manageScrapReminderFragment;
    MainActivity mainActivity;
    Spinner spinner;
    RadioButton auto_raise_RadioButton;
    private RadioGroup auto_raise_radioGroup;
    private RadioButton reminder_Button;
    ProgressDialog progressDialog;
    public AboutFragment aboutFragment;
    private int selectedSpinnerVal;
    TextView date_selected;
    int tag_home = 0;
    String selected_often = null;
    String radio_selected = null;
    public ListView addressListView;
    public DatePickerFragment picker;
    int tag_work = 0;
    private ArrayList<Address> address = new ArrayList<>();

    private ArrayList<Address> userAddressList;
    /**
     * Maps a frequency in days to the label shown in the spinner. Spinner positions are turned
     * back into these keys by getElementAtIndex.
     */
    private HashMap<Integer, String> scrap_reminder_hasMap;
    AddAddressFragment addAddressFragment;
    RelativeLayout add_addr_rel;
    private SessionManager sessionManager;
    private TextView once_textview;
    /**
     * Set only by tapping an address card; while it is null the submit button shows an error toast
     * and does nothing else.
     */
    private Address pickupAddress;
    SharedPreferences prefs;
    private AddressCardAdapter addressAdapter;
    private RecyclerView addressRecyclerView;


    /**
     * Receives the date chosen in the picker, which targets this fragment, and shows it in the
     * label under the spinner. The request and result codes are not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("Date is:" + data.getStringExtra("date"));

        once_textview.setText(data.getStringExtra("date"));

    }

    public ScrapReminderFragment() {
        // Required empty public constructor
    }

    /**
     * The frequency map is filled once per fragment instance here, so onCreateView can build the
     * spinner adapter from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        sessionManager = new SessionManager(getActivity().getApplicationContext());
        scrap_reminder_hasMap = new HashMap<>();
        scrap_reminder_hasMap.put(15, "Every 15 days");
        scrap_reminder_hasMap.put(30, "Every month");
        scrap_reminder_hasMap.put(60, "Every two month");
        scrap_reminder_hasMap.put(90, "Every three month");

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_scrap_reminder, container, false);
        // The picker's target is this fragment, so its chosen date comes back through
        // onActivityResult.
        picker = new DatePickerFragment();
        picker.setTargetFragment(this, 1);
        fragment = this;
        // The application's current activity is cast to MainActivity; it is used later for the
        // title, the toolbar, switching fragments and refreshing this one.
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        mainActivity.setTitle("Add Scrap Reminder");
        mainActivity.toolbar.setNavigationContentDescription("Back");
        // A null address list from the session user details shows the add-address button;
        // otherwise the list feeds the card adapter.
        userAddressList = sessionManager.getUserDetails().getAddress();
        spinner = (Spinner) rootview.findViewById(R.id.select_scrap_time);
        once_textview = (TextView) rootview.findViewById(R.id.selected_date);
        auto_raise_radioGroup = (RadioGroup) rootview.findViewById(R.id.auto_raise_radio_group);
        auto_raise_RadioButton = (RadioButton) rootview.findViewById(R.id.auto_raise_radioButton);
        reminder_Button = (RadioButton) rootview.findViewById(R.id.reminder_radioButton);
        add_addr_rel = (RelativeLayout) rootview.findViewById(R.id.add_new_address_btn);
        add_addr_rel.setVisibility(View.GONE);
        HashMap_array_adapter adapter = new HashMap_array_adapter(getActivity().getApplication().getApplicationContext(), scrap_reminder_hasMap);
        spinner.setPrompt("How Often Do You Sell Your Scrap?");
        spinner.setAdapter(adapter);
        final Button submit_scrap_reminder = (Button) rootview.findViewById(R.id.submit_scrap_reminder);

        addressRecyclerView = (RecyclerView) rootview.findViewById(R.id.address_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        addressRecyclerView.setLayoutManager(linearLayoutManager);
        // Makes the horizontal scroll settle with a card snapped into place.
        LinearSnapHelper mSnapHelper = new LinearSnapHelper();
        mSnapHelper.attachToRecyclerView(addressRecyclerView);
        if (userAddressList == null)
            add_addr_rel.setVisibility(View.VISIBLE);

        if (userAddressList != null) {
            addressAdapter = new AddressCardAdapter(getActivity().getApplicationContext(), userAddressList, this);
            addressRecyclerView.setAdapter(addressAdapter);
            addressAdapter.SetOnItemClickListener(new AddressAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    switch (v.getId()) {
                        case R.id.address_card:
                            // only one address card carries the "selected" tag at a time
                            View selected = (View) ((CardView) v.getParent()).getParent();
                            selected = selected.findViewWithTag("selected");
                            // On the first pick the tapped card is simply marked. Otherwise the
                            // old card's icon and tag are reset first, so only one card shows as
                            // checked. Both branches record pickupAddress and tell the adapter the
                            // position.
                            if (selected == null) {
                                ((ImageView) v.findViewById(R.id.bnw_gps)).setImageResource(R.drawable.checked);
                                v.setTag("selected");
                                pickupAddress = userAddressList.get(position);
                                addressAdapter.setposition(position);
                            } else if (selected != null) {
                                ((ImageView) selected.findViewById(R.id.bnw_gps)).setImageResource(R.drawable.new_address2);
                                selected.setTag(null);
                                ((ImageView) v.findViewById(R.id.bnw_gps)).setImageResource(R.drawable.checked);
                                v.setTag("selected");
                                pickupAddress = userAddressList.get(position);
                                addressAdapter.setposition(position);
                            }
                            break;
                    }
                }
            });
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                Logger.i("SELECTED" + i);
                String val = spinner.getSelectedItem().toString();
                // Expects the item text in the form key=label, so "30=Every month" stores "Every
                // month" in selected_often.
                String value[] = spinner.getSelectedItem().toString().split("=");
                selected_often = value[1];
                Logger.d(" print dropdown value " + val);
                // Turns the spinner position into a day count; for example, position 1 gives the
                // second key in the map's iteration order.
                int reminder_days = getElementAtIndex(scrap_reminder_hasMap, i);
                // The date label is hidden on every selection and is shown again only when the key
                // is 0, which also opens the date picker.
                once_textview.setVisibility(View.GONE);
                if (reminder_days == 0) {

                    picker.show(mainActivity.getFragmentManager(), "datePicker");
                    once_textview.setVisibility(View.VISIBLE);
                }
                Logger.i("reminder_days" + reminder_days);
                // The day count is read later by updateReminder and by the alarm scheduling on
                // submit.
                selectedSpinnerVal = reminder_days;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        submit_scrap_reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pickupAddress == null) {
                    Toast.makeText(getActivity(), getString(R.string.reminder_error), Toast.LENGTH_LONG).show();
                } else {
                    // The dialog is dismissed only by the request's failure callback or by
                    // onDestroy; on success the activity refreshes this fragment.
                    progressDialog = new ProgressDialog(mainActivity);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Adding Reminder");
                    progressDialog.show();
                    String address_id = pickupAddress.getId();
                    String alarm_type = "scrap_reminder";
                    // The request is sent before the radio group is read, and it carries only the
                    // frequency and the address id.
                    updateReminder();
                    int selectedId = auto_raise_radioGroup.getCheckedRadioButtonId();
                    // getCheckedRadioButtonId returns -1 when nothing is checked. Errors are then
                    // set on both buttons, but the flow goes on with alarm_type "scrap_reminder"
                    // and radio_selected unchanged.
                    if (selectedId < 1) {
                        auto_raise_RadioButton.setError("Select your preferred choice");
                        reminder_Button.setError("Select your  preferrd choice ");
                    } else {
                        RadioButton radio_button = (RadioButton) auto_raise_radioGroup.findViewById(selectedId);
                        if (radio_button.getId() == reminder_Button.getId()) {
                            alarm_type = "scrap_reminder";
                            radio_selected = alarm_type;
                        } else if (radio_button.getId() == auto_raise_RadioButton.getId()) {
                            alarm_type = "auto_raise_pickup";
                            radio_selected = alarm_type;
                        }
                    }

                    String scrapReminder_str = sessionManager.getScrapReminder();
                    long picktimeVal = 0;
                    // Pickup time is fixed at 0; the object's "unique" value also serves as the
                    // alarm id passed below.
                    JSONObject defaultPickupJson = getScrapReminderObject(picktimeVal);
                    JSONObject jsonObject;
                    try {
                        Logger.i("DAYS:" + selectedSpinnerVal);
                        // Schedules a repeating alarm of the chosen type for this address, every
                        // selectedSpinnerVal days.
                        AlarmManagerBroadcastReceiver.set_repeat_Alarm(getActivity().getApplicationContext(), alarm_type, address_id, selectedSpinnerVal, defaultPickupJson.getInt("unique"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Stored reminders are parsed, or a new object is started. Putting under
                        // the address id replaces any earlier reminder for that address.
                        if (scrapReminder_str != null) {
                            jsonObject = new JSONObject(scrapReminder_str);
                        } else {
                            jsonObject = new JSONObject();
                        }
                        jsonObject.put(pickupAddress.getId(), defaultPickupJson);
                        sessionManager.setScrapReminder(jsonObject.toString());
                    } catch (Exception e) {
                        Logger.d("Exception in json for scrap reminder");
                    }
                }
            }
        });

        add_addr_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addAddressFragment = in.dornero.dornero.AddAddressFragment.newInstance(0, 0);
                mainActivity.switchFragment(addAddressFragment);
                mainActivity.setTitle("Add Address");
            }
        });


        return rootview;
    }

    /**
     * Walks the entry set in the map's iteration order and returns the key at position id, or null
     * when id is past the last entry.
     */
    private Integer getElementAtIndex(HashMap scrap_reminder_hasMap, int id) {
        int i = 0;
        Set<Map.Entry<Integer, String>> entries = scrap_reminder_hasMap.entrySet();
        for (Map.Entry<Integer, String> entry : entries) {
            if (i == id)
                return entry.getKey();
            ++i;
        }
        return null;
    }


    /**
     * Sends the chosen frequency and address id to the scrap reminder endpoint using the session.
     * pickupAddress must be non-null, which the submit handler checks first.
     */
    public void updateReminder() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("scrapReminderFrequency", selectedSpinnerVal);
            jsonObject.put("addressTagId", pickupAddress.getId());
        } catch (Exception e) {

        }
        // On success the activity refreshes this fragment. On failure the dialog goes and a toast
        // tells the user; a null body is absorbed by the catch.
        APICall apiCall = new APICall(getActivity().getApplicationContext());
        apiCall.postWithSession(getString(R.string.url_scrap_reminder), jsonObject,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Logger.i("Successfull");
                        mainActivity.refresh(fragment);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        try {
                            Logger.i("UnSuccessfull" + new String(responseBody, "UTF-8"));
                        } catch (Exception e) {

                        }
                        progressDialog.dismiss();
                        Toast.makeText(mainActivity, "Reminder Couldn't be added", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private JSONObject getScrapReminderObject(long pickuptime) {
        JSONObject jsonObject = new JSONObject();
        int unique;
        try {
            jsonObject.put("weight", 0);
            jsonObject.put("picktime", pickuptime);
            jsonObject.put("often", selected_often);
            jsonObject.put("type", radio_selected);
            // Keeps the low 28 bits of the current time, so the value always fits a non-negative
            // int (0 to 268435455).
            unique = (int) (System.currentTimeMillis() & 0xfffffff);
            jsonObject.put("unique", unique);
        } catch (Exception e) {
            Logger.d("String error in scrap reminder object");
        }
        return jsonObject;
    }

    /**
     * progressDialog stays null until submit is pressed, so the dismiss call is guarded.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }


}
