/*
 * Edits one saved address and sends the update to the server. newInstance passes the Address as a
 * Serializable. onCreate reads it and loads the user's stored address list from SessionManager.
 * The OK button checks street, pincode and locality in order before del_save posts the new values,
 * and on success del_save rewrites the stored address list and refreshes the screen. Tapping the
 * locality field asks the activity for localities of the typed pincode; setLocalityInSpinner fills
 * a searchable dialog with them, and onSearchableItemClicked writes the chosen entry back into the
 * field.
 */
package in.dornero.dornero;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.adapters.SearchLocalityAdapter;
import in.dornero.dornero.api.APICall;
import in.dornero.dornero.entities.Address;
import in.dornero.dornero.entities.User;
import in.dornero.dornero.helpers.SearchableListDialog;
import in.dornero.dornero.helpers.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass for editing a saved address.
 * Use the {@link EditAddressFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EditAddressFragment extends Fragment implements SearchableListDialog.SearchableItem {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public TextView edit_pincode;
    public EditText edit_locality;
    public TextView edit_street;
    public TextView edit_landmark;
    public SessionManager sessionManager;
    /**
     * The address being edited; its tag, state, id and coordinates are sent unchanged, while
     * street, pincode, locality and landmark come from the input fields.
     */
    Address address;
    /**
     * Holds this fragment so the network callback, where this means the response handler, can pass
     * it to refresh.
     */
    Fragment now;
    /**
     * Created only in del_save, so it is null until the first save attempt.
     */
    ProgressDialog progressDialog;
    AboutFragment aboutFragment;
    /**
     * Set from the pincode text on each OK press; 0 marks a failed parse.
     */
    int pincode = 0;
    MainActivity mainActivity;
    /**
     * Snapshot of the user's addresses taken in onCreate, used to rebuild the stored list after a
     * successful update.
     */
    private ArrayList<Address> userAddressList;
    private SearchableListDialog _searchableListDialog;
    private String mParam1;
    private String mParam2;
    /**
     * The dialog and the adapter are both created over this list.
     */
    private ArrayList<String> localityList = new ArrayList<>();
    private SearchLocalityAdapter searchLocalityAdapter;
    private OnFragmentInteractionListener mListener;

    public EditAddressFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param address The address to edit.
     * @return A new instance of fragment EditAddressFragment.
     */
    public static EditAddressFragment newInstance(Address address) {
        EditAddressFragment fragment = new EditAddressFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        // The dialog is built here, before any view exists, and gets its adapter in onCreateView.
        _searchableListDialog = SearchableListDialog.newInstance(localityList);
        _searchableListDialog.setOnSearchableItemClickListener(this);
        if (getArguments() != null) {
            address = (Address) getArguments().getSerializable(ARG_PARAM1);
        }

        sessionManager = new SessionManager(getActivity().getApplicationContext());
        User user = sessionManager.getUserDetails();
        userAddressList = user.getAddress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_edit_address, container, false);

        edit_street = rootview.findViewById(R.id.edit_street_address);
        edit_pincode = rootview.findViewById(R.id.edit_pin_code);
        edit_locality = rootview.findViewById(R.id.edit_locality);
        edit_landmark = rootview.findViewById(R.id.edit_landmark);
        ImageButton edit_ok = rootview.findViewById(R.id.edit_ok);
        ImageButton edit_cancel = rootview.findViewById(R.id.edit_cancel);

        // Fields are prefilled from the address, so onCreateView needs the address argument to be
        // present.
        edit_street.setText(address.getstreetAddress());
        edit_pincode.setText(address.getPincode());
        now = this;

        edit_locality.setText(address.getLocality());
        edit_landmark.setText(address.getLandmark());
        mainActivity.setTitle("Edit Address");
        mainActivity.toolbar.setNavigationContentDescription("Back");
        searchLocalityAdapter = new SearchLocalityAdapter(getActivity().getApplicationContext(), localityList);
        _searchableListDialog.set_adapter(searchLocalityAdapter);

        edit_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If parsing fails, pincode goes back to 0, which the digit count below rejects.
                try {
                    // A valid entry such as "560001" parses to 560001.
                    pincode = Integer.valueOf(edit_pincode.getText().toString());
                } catch (Exception e) {
                    pincode = 0;
                    Toast.makeText(mainActivity, "Wrong Pincode", Toast.LENGTH_LONG).show();
                }
                // Checks run in order and only the first failure shows its toast. An empty pincode
                // already failed to parse above, so both "Wrong Pincode" and "NO Pincode" appear.
                // The digit test: 560001 gives log10 ≈ 5.75, cast to 5, plus 1 = 6, so it passes;
                // 56001 gives 5 digits and fails. A negative value gives NaN, cast to 0, so 1
                // digit; "012345" parses to 12345 and also fails.
                try {
                    if (edit_street.getText().toString().equals(""))
                        Toast.makeText(mainActivity, "NO Address", Toast.LENGTH_LONG).show();
                    else if (edit_pincode.getText().toString().equals(""))
                        Toast.makeText(mainActivity, "NO Pincode", Toast.LENGTH_LONG).show();
                    // pincode must have exactly six digits
                    else if ((((int) Math.log10(pincode)) + 1) != 6)
                        Toast.makeText(mainActivity, "Wrong Pincode", Toast.LENGTH_LONG).show();
                    else if (edit_locality.getText().toString().equals(""))
                        Toast.makeText(mainActivity, "NO Locality Selected", Toast.LENGTH_LONG).show();
                    else {
                        del_save();
                    }

                } catch (JSONException e) {
                    // Reached when del_save throws while putting values into the request body.
                    Toast.makeText(mainActivity, "Something is wrong for sure", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        });

        // The locality must be chosen for the current pincode text, so tapping the field starts
        // the lookup instead of free typing.
        edit_locality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocalityDialog();
            }
        });


        edit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mainActivity, "Edit Address Cancelled", Toast.LENGTH_LONG).show();
                // Leaves without saving; stored data is untouched.
                getFragmentManager().popBackStack();
            }
        });
        return rootview;
    }

    //shows Locality list of particular pincode
    private void showLocalityDialog() {
        Logger.d("Show dialog");
        // This local shadows the pincode field, and the raw text is sent unvalidated, so a lookup
        // can run before any pincode is entered.
        String pincode = edit_pincode.getText().toString();
        mainActivity.getLocality(pincode, this);
    }


    /**
     * A null list is ignored; otherwise the adapter gets the new localities and the dialog is
     * shown on the activity's fragment manager.
     */
    public void setLocalityInSpinner(ArrayList<String> localityArrayList) {
        if (localityArrayList != null) {
            Logger.d("called set locality array");
            searchLocalityAdapter.updateLocalityList(localityArrayList);
            _searchableListDialog.show(mainActivity.getFragmentManager(), "TAG");
        }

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
        // progressDialog is null if del_save never ran; the catch absorbs the resulting exception.
        try {
            progressDialog.hide();
        } catch (Exception e) {

        }
    }

    /**
     * Shows a progress dialog, builds the update body from the address and fields, and posts it
     * with the session; put can throw JSONException, which the OK handler catches.
     */
    public void del_save() throws JSONException {
        // The dialog is hidden on failure, and dismissed on success before the screen is refreshed.
        progressDialog = new ProgressDialog(mainActivity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Updating Address");
        progressDialog.show();
        APICall apiCall = new APICall(mainActivity.getApplicationContext());
        // Longitude comes first, then latitude, joined by a comma.
        String coord = address.getLongitude() + "," + address.getLatitude();

        final JSONObject jsonObject = new JSONObject();

        jsonObject.put("tagName", address.getTag());
        jsonObject.put("streetAddress", edit_street.getText());
        // The text is parsed again here, after the OK handler has checked that it parses to a
        // six-digit number.
        jsonObject.put("pinCode", Integer.valueOf(edit_pincode.getText().toString()));
        jsonObject.put("state", address.getState());
        jsonObject.put("_id", address.getId());
        jsonObject.put("locality", edit_locality.getText());
        jsonObject.put("landmark", edit_landmark.getText());
        // The type and coordinates are sent as a point together with the comma-joined pair.
        jsonObject.put("type", "point");
        jsonObject.put("coordinates", coord);

        Logger.d("print json Object " + jsonObject);

        apiCall.postWithSession(getString(R.string.url_update_address), jsonObject, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Toast.makeText(mainActivity, "Address Updated", Toast.LENGTH_LONG).show();
                // replace the edited address in the stored address list
                JSONArray JsonArraytemp = new JSONArray();
                // Every stored address whose id differs is kept and the edited one is appended
                // last, so editing B in [A, B, C] stores [A, C, B'].
                for (int i = 0; i < userAddressList.size(); i++) {
                    if (!userAddressList.get(i).getId().equals(address.getId())) {
                        JsonArraytemp.put(Address.Address_to_json(userAddressList.get(i)));
                    }
                }
                // The appended entry is the request body itself, with its tagName, pinCode and _id
                // keys, not a re-serialized Address.
                JsonArraytemp.put(jsonObject);
                try {
                    sessionManager.setUserAddress(new JSONObject().put("address", JsonArraytemp));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The dialog is dismissed before refresh; the activity is fetched again from the
                // application so refresh runs on the current one.
                progressDialog.dismiss();
                mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
                mainActivity.refresh(now);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(mainActivity, "ERROR", Toast.LENGTH_LONG).show();
                // hide keeps the dialog object, which onDetach later hides again.
                progressDialog.hide();
            }
        });
    }


    @Override
    public void onSearchableItemClicked(Object item, int position) {
        // The selected locality's text replaces the field content.
        edit_locality.setText(item.toString());
        Logger.d("item position" + item.toString() + " " + position);
    }


    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
