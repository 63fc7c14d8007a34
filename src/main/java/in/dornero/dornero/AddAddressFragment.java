/*
 * Shows a form for adding a tagged address, prefilled from the location held by UserAddress, and
 * posts the entry to the server through APICall. onCreate reads the Home/Work flags from the
 * arguments and builds pickupAddress and the saved address list; onCreateView then fills the
 * fields, wires the buttons and installs the validation chain. A valid submit calls
 * add_address_now, which sends the JSON and, on success, writes the old addresses plus the new one
 * back into the session before asking MainActivity to refresh. The tag field is shared by the
 * three tag buttons and the submit handler, and the locality dialog is filled only through
 * setLocalityInSpinner.
 */
package in.dornero.dornero;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.adapters.AddressAdapter;
import in.dornero.dornero.adapters.SearchLocalityAdapter;
import in.dornero.dornero.api.APICall;
import in.dornero.dornero.entities.User;
import in.dornero.dornero.entities.UserAddress;
import in.dornero.dornero.helpers.SearchableListDialog;
import in.dornero.dornero.helpers.SessionManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressFragment extends Fragment implements SearchableListDialog.SearchableItem {
    /**
     * Argument keys for the Home and Work flags, which newInstance stores as strings and onCreate
     * parses back to ints.
     */
    private static final String ARG_PARAM1 = "ARG_PARAM1";
    private static final String ARG_PARAM2 = "ARG_PARAM2";

    /*
            Edittext Declarations
     */
    EditText add_street_address, add_pin_code, add_state, add_locality, other_tag;
    String street_address, landmark, state, locality,type;
    /**
     * Set to this fragment in onCreateView so the success callback can pass it to
     * mainActivity.refresh, where this would name the handler instead.
     */
    Fragment now;
    /**
     * Zero means no usable pincode; the submit handler also sets it to 0 when parsing fails.
     */
    int pincode;
    /**
     * lat and lon are copied from pickupAddress on submit and never come from the form fields.
     */
    double lat;
    double lon;
    MainActivity mainActivity;
    public Address geoAddress;
    AboutFragment aboutFragment;
    ProgressDialog progressDialog;
    Button tag_home, tag_work, tag_other;
    /**
     * Selected tag: 0 none, 1 Home, 2 Work, 3 a custom name typed into other_tag.
     */
    public int tag;
    private in.dornero.dornero.entities.Address pickupAddress;
    private View rootview = null;
    private EditText localityTextview;
    private SearchableListDialog _searchableListDialog;
    private ArrayList<String> localityList = new ArrayList<>();
    private SearchLocalityAdapter searchLocalityAdapter;
    /**
     * A value above zero blocks choosing the matching tag; both stay 0 when the fragment has no
     * arguments.
     */
    int temp_home = 0;
    int temp_work = 0;
    /*
            Session
     */
    public SessionManager sessionManager;
    private ArrayList<in.dornero.dornero.entities.Address> userAddressList;
    AddressAdapter addressAdapter;
    /**
     * Both ints go in as strings and are read back with Integer.valueOf, so the two calls must use
     * the same keys.
     */
    public static AddAddressFragment newInstance(int temp_home, int temp_work) {
        AddAddressFragment fragment = new AddAddressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, String.valueOf(temp_home));
        args.putString(ARG_PARAM2, String.valueOf(temp_work));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            temp_home = Integer.valueOf(getArguments().getString(ARG_PARAM1));
            temp_work = Integer.valueOf(getArguments().getString(ARG_PARAM2));
        }
        // The current activity is cast to MainActivity, so this fragment works only while
        // MainActivity is in front; its toolbar is changed right away.
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        mainActivity.setTitle("Add Address");
        mainActivity.toolbar.setNavigationContentDescription("Back");

        _searchableListDialog = SearchableListDialog.newInstance(localityList);
        _searchableListDialog.setOnSearchableItemClickListener(this);
        pickupAddress = new in.dornero.dornero.entities.Address();
        // With no stored location, the else branch fills the fields with empty strings and 0.0
        // coordinates, so a later submit sends "0.0,0.0".
        geoAddress = UserAddress.getAddress();

        if (geoAddress != null) {
            pickupAddress.setState(geoAddress.getAdminArea());
            pickupAddress.setLatitude(geoAddress.getLatitude());
            pickupAddress.setLongitude(geoAddress.getLongitude());
            pickupAddress.setstreetAddress(UserAddress.getStringifiedAddress());
            pickupAddress.setPincode(geoAddress.getPostalCode());
        } else {
            pickupAddress.setState("");
            pickupAddress.setLatitude(0.0);
            pickupAddress.setLongitude(0.0);
            pickupAddress.setstreetAddress("");
            pickupAddress.setPincode("");
        }
        /*
        Session
         */
        sessionManager = new SessionManager(getActivity().getApplicationContext());
        User user = sessionManager.getUserDetails();
        // Snapshot of the saved addresses taken once here; onSuccess rebuilds the session list
        // from this copy, not from a fresh read.
        userAddressList = user.getAddress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_add_address, container, false);
        add_street_address = (EditText) rootview.findViewById(R.id.add_street_address);
        add_pin_code = (EditText) rootview.findViewById(R.id.add_pin_code);
        add_state = (EditText) rootview.findViewById(R.id.add_state1);
        now = this;
        EditText add_landmark = (EditText) rootview.findViewById(R.id.add_landmark);
        add_locality = (EditText) rootview.findViewById(R.id.add_locality);
        other_tag = (EditText) rootview.findViewById(R.id.other_tag);
        other_tag.getBackground().setColorFilter(getResources().getColor(R.color.album_title), PorterDuff.Mode.SRC_IN);
        other_tag.setVisibility(View.GONE);
        // Only the street text is shown here; the pincode field is filled below, and the state
        // field starts empty even though pickupAddress holds the admin area.
        add_street_address.setText(pickupAddress.getstreetAddress());

        //detecting postal code by matching regex
        Pattern zipPattern = Pattern.compile("(\\d{6})");

        //for back button of toolbar
        mainActivity.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        // Pincode source: the geocoder's postal code if present, otherwise the first run of six
        // digits found in the street text. For example, "12 Main Rd 5600012" gives "560001",
        // because find() takes the first six digits of the longer run.
        if (geoAddress != null) {
            if (TextUtils.isEmpty(geoAddress.getPostalCode())) {
                if (!TextUtils.isEmpty(pickupAddress.getstreetAddress())) {
                    Matcher zipMatcher = zipPattern.matcher(pickupAddress.getstreetAddress());
                    if (zipMatcher.find()) {
                        String zip = zipMatcher.group(1);
                        add_pin_code.setText(zip);
                        pickupAddress.setPincode(zip);
                    }
                }
            } else {
                add_pin_code.setText(geoAddress.getPostalCode());
                pickupAddress.setPincode(geoAddress.getPostalCode());

            }

        }
        tag_home = (Button) rootview.findViewById(R.id.tag_home);
        tag_work = (Button) rootview.findViewById(R.id.tag_work);
        tag_other = (Button) rootview.findViewById(R.id.tag_other);
        ImageButton add_cancel = (ImageButton) rootview.findViewById(R.id.add_cancel);
        ImageButton add_address = (ImageButton) rootview.findViewById(R.id.add_address_button);
        tag_home.setBackgroundColor(getResources().getColor(R.color.button_color));
        tag_work.setBackgroundColor(getResources().getColor(R.color.button_color));
        tag_other.setBackgroundColor(getResources().getColor(R.color.button_color));
        // Same view id as add_locality, so both fields point at one EditText.
        localityTextview = (EditText) rootview.findViewById(R.id.add_locality);
        searchLocalityAdapter = new SearchLocalityAdapter(getActivity().getApplicationContext(), localityList);
        // The adapter is attached to the dialog here, so setLocalityInSpinner needs onCreateView
        // to have run first or searchLocalityAdapter is still null.
        _searchableListDialog.set_adapter(searchLocalityAdapter);


        add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the pincode text fails to parse, the remaining fields in this block are not
                // read. pincode goes back to 0, so the chain below stops at "NO Pincode!!".
                try {
                    street_address = add_street_address.getText().toString();
                    if (add_pin_code.getText().toString().equals(""))
                        pincode = 0;
                    else
                        pincode = Integer.valueOf(add_pin_code.getText().toString());
                    landmark = add_landmark.getText().toString();
                    state = add_state.getText().toString();
                    lat= pickupAddress.getLatitude();
                    lon= pickupAddress.getLongitude();
                    Logger.i("LATITUDE:"+lat);
                    Logger.i("LONGITUDE:"+lon);
                    locality = add_locality.getText().toString();
                } catch (Exception e) {
                    pincode = 0;
                    Toast.makeText(mainActivity, "Wrong Type of Input!!", Toast.LENGTH_LONG).show();

                }
                // Checks run in this order and only the first failing one is shown; landmark and
                // locality are never checked and may be empty.
                try {
                    if (tag == 0)
                        Toast.makeText(mainActivity, "NO Tag selected!!", Toast.LENGTH_LONG).show();
                    else if (pincode == 0)
                        Toast.makeText(mainActivity, "NO Pincode!!", Toast.LENGTH_LONG).show();
                    else if (add_state.getText().toString().equals(""))
                        Toast.makeText(mainActivity, "NO state!!", Toast.LENGTH_LONG).show();
                    else if ((int) (Math.log10(pincode) + 1) != 6)
                        Toast.makeText(mainActivity, "Wrong Pincode!!", Toast.LENGTH_LONG).show();
                    else if (street_address.trim().equals("") || add_state.getText().toString().trim().equals(""))
                        Toast.makeText(mainActivity, "Enter Details!!", Toast.LENGTH_LONG).show();
                    else
                        add_address_now(street_address, pincode, landmark, state, lat, lon, locality);
                } catch (JSONException e) {
                    // The only checked exception is a JSONException from building the request body
                    // in add_address_now.
                    e.printStackTrace();
                }
            }
        });
        localityTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocalityDialog();
            }
        });

        add_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(mainActivity, "Add Address Cancelled", Toast.LENGTH_LONG).show();
                getFragmentManager().popBackStack();
            }
        });

        tag_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tag button clears all three colours before highlighting one, so at most one
                // shows as selected; clicking the selected one again resets tag to 0 and hides
                // other_tag.
                if (temp_home>0)
                    Toast.makeText(mainActivity, "Already Added", Toast.LENGTH_LONG).show();
                else if (tag == 1) {
                    tag_home.setBackgroundColor(getResources().getColor(R.color.button_color));
                    tag_work.setBackgroundColor(getResources().getColor(R.color.button_color));
                    tag_other.setBackgroundColor(getResources().getColor(R.color.button_color));
                    other_tag.setVisibility(View.GONE);
                    tag = 0;
                } else {
                    tag_home.setBackgroundColor(getResources().getColor(R.color.button_click));
                    tag_work.setBackgroundColor(getResources().getColor(R.color.button_color));
                    tag_other.setBackgroundColor(getResources().getColor(R.color.button_color));
                    other_tag.setVisibility(View.GONE);
                    tag = 1;
                }
            }
        });
        tag_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (temp_work>0)
                    Toast.makeText(mainActivity, "Already Added", Toast.LENGTH_LONG).show();
                else if (tag == 2) {
                    tag_home.setBackgroundColor(getResources().getColor(R.color.button_color));
                    tag_work.setBackgroundColor(getResources().getColor(R.color.button_color));
                    tag_other.setBackgroundColor(getResources().getColor(R.color.button_color));
                    other_tag.setVisibility(View.GONE);
                    tag = 0;
                } else {
                    tag_home.setBackgroundColor(getResources().getColor(R.color.button_color));
                    tag_work.setBackgroundColor(getResources().getColor(R.color.button_click));
                    tag_other.setBackgroundColor(getResources().getColor(R.color.button_color));
                    other_tag.setVisibility(View.GONE);
                    tag = 2;
                }
            }
        });
        // Unlike Home and Work, the Other tag has no already-added check and can be chosen any
        // number of times.
        tag_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tag == 3) {
                    tag_home.setBackgroundColor(getResources().getColor(R.color.button_color));
                    tag_work.setBackgroundColor(getResources().getColor(R.color.button_color));
                    tag_other.setBackgroundColor(getResources().getColor(R.color.button_color));
                    other_tag.setVisibility(View.GONE);
                    tag = 0;
                } else {
                    tag_home.setBackgroundColor(getResources().getColor(R.color.button_color));
                    tag_work.setBackgroundColor(getResources().getColor(R.color.button_color));
                    tag_other.setBackgroundColor(getResources().getColor(R.color.button_click));
                    other_tag.setVisibility(View.VISIBLE);
                    tag = 3;
                }
            }
        });

        return rootview;
    }


    private void showLocalityDialog() {
        // The raw pincode text, which may be empty or not yet validated, is handed with this
        // fragment to the activity; no lookup happens in this class.
        String pincode = add_pin_code.getText().toString();
        mainActivity.getLocality(pincode, this);
    }

    public void setLocalityInSpinner(ArrayList<String> localityArrayList) {
        // A null list is ignored and the dialog is not opened; otherwise the shared adapter gets
        // the new entries before the dialog is shown.
        if (localityArrayList != null) {
            Logger.d("called set locality array");
            searchLocalityAdapter.updateLocalityList(localityArrayList);
            _searchableListDialog.show(mainActivity.getFragmentManager(),"TAG");
        }
    }

    public void add_address_now(String street_addr, int pin, String land, String stat, double latitude, double longitude, String loc) throws JSONException {
        // The activity is fetched again rather than reusing the field, so the progress dialog and
        // toasts use whatever activity is current at submit time.
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        progressDialog = new ProgressDialog(mainActivity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Adding Address");
        progressDialog.show();
        // Coordinates are sent as "longitude,latitude", e.g. longitude 77.59 and latitude 12.97
        // become "77.59,12.97".
        String coord=longitude+","+latitude;
        String tag_name;
        if(tag==1)
        {
            tag_name="Home"; //1 for Home
        }
        else if(tag==2) {
            tag_name="Work"; //2 for Work
        }
        else {
            // Any tag other than 1 or 2 takes the typed custom name, which is not checked and can
            // be empty.
            tag_name=other_tag.getText().toString(); //3 for others
        }
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("tagName", tag_name);
        jsonObject.put("streetAddress", street_addr);
        jsonObject.put("pinCode", pin);
        jsonObject.put("state", stat);
        jsonObject.put("locality", loc);
        jsonObject.put("landmark", land);
        jsonObject.put("type", "point");
        jsonObject.put("coordinates",coord);
        Logger.i("OBJECT:"+jsonObject.toString());
        Logger.d("print json Object " + jsonObject);
        APICall apiCall = new APICall(getActivity().getApplicationContext());
        // The callback runs after the request completes; jsonObject is final so both handlers can
        // read the body that was sent.
        apiCall.postWithSession(getString(R.string.url_add_address_path), jsonObject, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The session list is rebuilt as every address from the onCreate snapshot
                // converted with Address_to_json, then the request body itself appended, so the
                // stored copy has the fields sent rather than anything parsed from the server
                // reply.
                JSONArray jsonArraytemp = new JSONArray();
                if (userAddressList != null) {
                    for (int i = 0; i < userAddressList.size(); i++) {
                        jsonArraytemp.put(in.dornero.dornero.entities.Address.Address_to_json(userAddressList.get(i)));
                    }
                }
                jsonArraytemp.put(jsonObject);
                try {
                    sessionManager.setUserAddress(new JSONObject().put("address", jsonArraytemp));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
                // The current activity is looked up again before refresh, because the one captured
                // at submit time may have been replaced while the request was in flight.
                mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
                mainActivity.refresh(now);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {
                    // Decoding the error body is only for the log; if the body is null or can't be
                    // decoded, the empty catch drops the exception and the toast still shows.
                    String responseStr = new String(responseBody, "UTF-8");
                    Logger.d("failed " + responseStr);
                } catch (Exception ex) {
                }
                progressDialog.hide();
                Toast.makeText(mainActivity, "Address Couldn't be added", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onSearchableItemClicked(Object item, int position) {

        // Only the item's text is written into the locality field; the position is used just for
        // logging.
        localityTextview.setText(item.toString());
        Logger.d("item position" + item.toString() + " " + position);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // progressDialog is null unless a submit happened, and hide() would then throw; the empty
        // catch lets onDestroy finish in either case.
        try {
            progressDialog.hide();
        } catch (Exception ex) {

        }

    }

}
