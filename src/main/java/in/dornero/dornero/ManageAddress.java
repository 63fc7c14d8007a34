/*
 * Shows the signed-in user's saved addresses in a pull-to-refresh list and lets the user add, edit
 * and delete them. onCreateView reads the address list from SessionManager, binds it to an
 * AddressAdapter, and sends item clicks by view id either to an edit screen or to a
 * confirm-then-delete server call. After a delete succeeds, the entry is removed locally and the
 * session copy is rewritten. refresh fetches the list from the server, stores it in the session,
 * reads it back and hands it to the adapter. userAddressList, the adapter and the views are shared
 * by all these paths, so refresh and the delete callbacks need onCreateView to have run first.
 */
package in.dornero.dornero;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.adapters.AddressAdapter;
import in.dornero.dornero.api.APICall;
import in.dornero.dornero.entities.Address;
import in.dornero.dornero.entities.User;
import in.dornero.dornero.helpers.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass that lists, edits and deletes the user's saved addresses.
 * Use the {@link ManageAddress#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ManageAddress extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    AddressAdapter addressAdapter;
    LinearLayoutManager linearLayoutManager;
    TextView text_savedaddr;
    public SessionManager sessionManager;
    MainActivity mainActivity;
    Fragment fragment;
    AddAddressFragment addAddressFragment;
    RecyclerView addressrecycler;
    LinearLayout linear_building;
    AboutFragment aboutFragment;
    SharedPreferences prefs;
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipe_address;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Counts of addresses tagged "Home" and "Work", recomputed by addaddress before they are
     * passed to AddAddressFragment.
     */
    int tag_home = 0;
    int tag_work = 0;
    private ArrayList<Address> address=new ArrayList<>();
    /**
     * The list the screen shows. It is reloaded from the session in onCreate, onCreateView,
     * addaddress and refresh, and a successful delete removes from it directly.
     */
    private ArrayList<Address> userAddressList;

    public ManageAddress() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ManageAddress.
     */
    public static ManageAddress newInstance(String param1, String param2) {
        ManageAddress fragment = new ManageAddress();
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
        // The session is built on the application context, so it does not hold a reference to the
        // hosting activity.
        sessionManager = new SessionManager(getActivity().getApplicationContext());
        User user = sessionManager.getUserDetails();
        userAddressList = user.getAddress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assumes the current activity is a MainActivity; any other host makes this cast throw
        // ClassCastException.
        mainActivity = (MainActivity)DorneroApplication.getInstance().getCurrentActivity();
        fragment = this;
        sessionManager = new SessionManager(getActivity().getApplicationContext());

        // Read again here, not only in onCreate, because onCreateView runs again when the fragment
        // comes back from the back stack, for example after an edit or add screen.
        userAddressList = sessionManager.getUserDetails().getAddress();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_manage_address, container, false);
        swipe_address = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_address);
        swipe_address.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipe_address.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A swipe re-fetches addresses from the server; refresh itself turns off the
                // spinner when the request ends.
                refresh();
            }
        });
        addressrecycler = (RecyclerView) rootView.findViewById(R.id.address_card_recycler);
        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.address_card);
        text_savedaddr = (TextView) rootView.findViewById(R.id.total_saved_addresses);
        TextView text_addaddr = (TextView) rootView.findViewById(R.id.add_address);
        linear_building = (LinearLayout) rootView.findViewById(R.id.linear_building);
        // Starts hidden and is shown only when there are no addresses to list.
        linear_building.setVisibility(View.GONE);
        mainActivity.showBottomBar(false);
        mainActivity.setTitle("Manage Addresses");
        mainActivity.toolbar.setNavigationContentDescription("Back");

        linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        // An adapter is assigned before the branches below so that the click listener set later
        // always has an adapter. The non-empty branches replace it with a new one that is attached
        // to the list.
        addressAdapter = new AddressAdapter(getActivity().getApplicationContext(), userAddressList, this);


        text_addaddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addaddress();
            }
        });
        //toolbar back arrow onclick listener
        mainActivity.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back leaves this screen by popping the fragment back stack.
                getFragmentManager().popBackStack();

            }
        });


        try {
            // A null list makes size() throw, so a null list is handled by the catch block below
            // rather than by these branches.
            if (userAddressList.size() == 0) {
                text_savedaddr.setText("0 Saved Addresses");

                linear_building.setVisibility(View.VISIBLE);
                Logger.i("I am Here 1");
            } else if (userAddressList == null) {
                text_savedaddr.setText("0 Saved Addresses");
                linear_building.setVisibility(View.VISIBLE);
                Logger.i("I am Here 2");
            } else {
                // With three saved addresses, for example, the header reads "3 Saved Addresses".
                text_savedaddr.setText(userAddressList.size() + " Saved Addresses");
                addressrecycler.setLayoutManager(linearLayoutManager);
                // Snaps scrolling so that one address card settles in place after a fling.
                LinearSnapHelper helper = new LinearSnapHelper();
                helper.attachToRecyclerView(addressrecycler);
                addressAdapter = new AddressAdapter(getActivity().getApplicationContext(), userAddressList, this);
                addressrecycler.setAdapter(addressAdapter);
                addressAdapter.notifyDataSetChanged();
                Logger.i("I am Here 3");
            }
        } catch (Exception e) {
            // Reached when the try block throws, including when the session returned no address
            // list at all.
            if (userAddressList == null) {
                text_savedaddr.setText("0 Saved Addresses");

                linear_building.setVisibility(View.VISIBLE);
                Logger.i("I am Here 4");
            } else {
                text_savedaddr.setText(userAddressList.size() + " Saved Addresses");
                addressrecycler.setLayoutManager(linearLayoutManager);
                LinearSnapHelper helper = new LinearSnapHelper();
                helper.attachToRecyclerView(addressrecycler);
                addressAdapter = new AddressAdapter(getActivity().getApplicationContext(), userAddressList, this);
                addressrecycler.setAdapter(addressAdapter);
                addressAdapter.notifyDataSetChanged();
                Logger.i("I am Here 5");
            }
        }

        // One listener serves the whole card. The id of the tapped child view decides whether the
        // card is edited or deleted.
        addressAdapter.SetOnItemClickListener(new AddressAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, View v) {

                switch (v.getId()) {


                    case R.id.address_edit: {
                        // position indexes userAddressList, the same list handed to the adapter.
                        Address addrupdate = userAddressList.get(position);
                        Logger.i("Address tag:" + addrupdate.getTag());

                        // The edit screen receives the Address object itself, built from the
                        // session data.
                        EditAddressFragment editAddressFragment = EditAddressFragment.newInstance(addrupdate);

                        mainActivity.switchFragment(editAddressFragment);


                    }

                    break;
                    case R.id.address_delete: {


                        // The dialog is built on the activity rather than the application context,
                        // because an AlertDialog needs an activity window to show in.
                        AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(mainActivity);


                        // set dialog message
                        alertDialogBuilder
                                .setMessage(getString(R.string.delete_address))
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        progressDialog = new ProgressDialog(mainActivity);
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setMessage("Deleting");
                                        progressDialog.show();
                                        // Not cancelable, so the user cannot dismiss the spinner
                                        // while the delete request is still running.
                                        progressDialog.setCancelable(false);

                                        APICall apiCall = new APICall(mainActivity.getApplicationContext());
                                        // The address is looked up when "Yes" is tapped, using the
                                        // position captured from the click.
                                        final Address addrtemp = userAddressList.get(position);
                                        Logger.i("response:" + addrtemp.getId());
                                        // The server is asked to delete by the address id, passed
                                        // as the _id query parameter of an authenticated GET.
                                        apiCall.getWithSession("/api/user/addresses/delete?_id=" + addrtemp.getId(), new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


                                                Logger.i("SUCCESS delete");
                                                Toast.makeText(mainActivity, "Address Deleted", Toast.LENGTH_LONG).show();

                                                // The local entry is removed only after the server
                                                // confirms. For example, three addresses become two
                                                // and the header then reads "2 Saved Addresses".
                                                userAddressList.remove(position);
                                                text_savedaddr.setText(userAddressList.size() + " Saved Addresses");

                                                // Rebuilds the session copy in the same {"address":
                                                // [...]} shape that refresh stores. An empty list
                                                // clears the saved addresses instead.
                                                JSONArray jsonArray = new JSONArray();
                                                try {
                                                    if (userAddressList.size() == 0) {
                                                        sessionManager.removeUserAddress();
                                                        Logger.i("size");
                                                    } else if (userAddressList == null) {
                                                        sessionManager.removeUserAddress();
                                                        Logger.i("null");
                                                    } else {
                                                        for (int i = 0; i < userAddressList.size(); i++) {

                                                            jsonArray.put(Address.Address_to_json(userAddressList.get(i)));
                                                            Logger.d(" Log after deleting address" + Address.Address_to_json(userAddressList.get(i)));
                                                        }
                                                        sessionManager.setUserAddress(new JSONObject().put("address", jsonArray));
                                                    }
                                                } catch (Exception e) {
                                                    // If converting any address to JSON fails, all saved
                                                    // addresses are cleared from the session rather than
                                                    // keeping a partial copy.
                                                    sessionManager.removeUserAddress();
                                                }


                                                // Redraws the list after the removal, then dismisses
                                                // the spinner.
                                                addressAdapter.notifyDataSetChanged();
                                                progressDialog.hide();
                                                progressDialog.cancel();

                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                Toast.makeText(mainActivity, "Couldn't Delete", Toast.LENGTH_LONG).show();

                                                // "--" is kept when the body is null or cannot be
                                                // decoded as UTF-8. The value is only logged.
                                                String responseStr = "--";
                                                try {
                                                    responseStr = new String(responseBody, "UTF-8");
                                                    Logger.i("response:" + responseStr);
                                                } catch (Exception ex) {
                                                }


                                                // The spinner is dismissed on failure too; the local
                                                // list and the session copy are left unchanged.
                                                progressDialog.hide();
                                                progressDialog.cancel();

                                            }
                                        });
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });

                        // create alert dialog
                        android.app.AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();
                    }
                }
            }
        });
        return rootView;
    }


    /**
     * Reloads the addresses from the session and counts the Home and Work tags before opening the
     * add screen, so that the add screen knows which tags are already in use.
     */
    public void addaddress() {

        mainActivity = (MainActivity)DorneroApplication.getInstance().getCurrentActivity();
        sessionManager = new SessionManager(getActivity().getApplicationContext());
        User user = sessionManager.getUserDetails();

        userAddressList = user.getAddress();
        Address addrtemp = new Address();

        if (userAddressList == null) {
            tag_home = 0;
            tag_work = 0;

        } else {
            // count the saved Home and Work addresses from scratch on every call
            tag_home = 0;
            tag_work = 0;
            // Example: tags Home, Work and Home give tag_home = 2 and tag_work = 1. Any other tag
            // is not counted.
            for (int i = 0; i < userAddressList.size(); i++) {
                addrtemp = userAddressList.get(i);
                if (addrtemp.getTag().equals("Home")) {
                    tag_home++;
                } else if (addrtemp.getTag().equals("Work")) {
                    tag_work++;
                }

            }
        }


        // With no saved addresses, both counts passed here are 0.
        addAddressFragment = AddAddressFragment.newInstance(tag_home, tag_work);

        mainActivity.switchFragment(addAddressFragment);
        mainActivity.setTitle("Add Address");
    }

    /**
     * Forwards the Uri only when a listener is set; onDetach clears it.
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
     * Fetches the address list from the path in the url_get_address_path string resource and
     * rebuilds the list view from the session afterwards.
     */
    public void refresh() {


        APICall apiCall = new APICall(getActivity().getApplicationContext());

        apiCall.getWithSession(getString(R.string.url_get_address_path), new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                Logger.i("DorneRo:MainActivity getUserAddress called");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = "--";
                Logger.i("DorneRo:MainActivity getAddress onsuccess called");
                try {
                    responseStr = new String(responseBody, "UTF-8");
                    JSONObject responseObj = new JSONObject(responseStr);
                    Logger.i("DorneRo:MainActivity getUserAddress onsuccess responseStr: " + responseStr);

                    // When "error" is false, the addresses are read from the "data" array.
                    if (!responseObj.getBoolean("error")) {

                        JSONArray jsonAddress = responseObj.getJSONArray("data");

                        // Only a non-empty array is stored. An empty array leaves the earlier
                        // session copy in place, so the list keeps showing it.
                        if (jsonAddress.length() > 0)
                            sessionManager.setUserAddress(new JSONObject().put("address", jsonAddress));
                    } else {
                        Logger.i("User has not stored any address yet");
                    }
                    // Read back from the session, so the list shows whatever the session now
                    // holds, whether or not it was just updated.
                    userAddressList = sessionManager.getUserDetails().getAddress();
                    // Hands the reloaded list to the adapter before redrawing.
                    addressAdapter.setaddressrefresh(userAddressList);
                    addressAdapter.notifyDataSetChanged();
                    if (userAddressList.size() == 0) {
                        text_savedaddr.setText("0 Saved Addresses");

                    } else if (userAddressList == null) {
                        text_savedaddr.setText("0 Saved Addresses");
                    } else {
                        text_savedaddr.setText(userAddressList.size() + " Saved Addresses");
                        addressrecycler.setLayoutManager(linearLayoutManager);
                        LinearSnapHelper helper = new LinearSnapHelper();
                        // The helper attached before is let go, as a list takes only one.
                        addressrecycler.setOnFlingListener(null);
                        helper.attachToRecyclerView(addressrecycler);
                        addressrecycler.setAdapter(addressAdapter);

                        linear_building.setVisibility(View.GONE);
                    }

                    // Stops the pull-to-refresh spinner once the response has been handled.
                    swipe_address.setRefreshing(false);
                } catch (Exception e) {
                    Logger.i("DorneRo:MainActivity getUserAddress  exception - " + e.getMessage());
                    Log.getStackTraceString(e);
                    if (userAddressList == null) {
                        text_savedaddr.setText("0 Saved Addresses");

                    } else {
                        text_savedaddr.setText(userAddressList.size() + " Saved Addresses");
                        addressrecycler.setLayoutManager(linearLayoutManager);

                        addressrecycler.setAdapter(addressAdapter);

                        linear_building.setVisibility(View.GONE);
                    }

                    swipe_address.setRefreshing(false);

                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.i("DorneRo:MainActivity getUserAddress  onfailure called");
                String responseStr = "--";
                try {
                    responseStr = new String(responseBody, "UTF-8");
                } catch (Exception ex) {
                    Logger.i("DorneRo:MainActivity getUserAddress  exception - " + ex.getMessage());

                }
                // A failed request only stops the spinner; the list and the session copy are left
                // as they were.
                swipe_address.setRefreshing(false);
                Logger.i("DorneRo:MainActivity getUserAddress  called status: " + statusCode + ";; response: " + responseStr);
            }
        });

    }

    /**
     * Callback through which this fragment can pass a {@link Uri} to its listener.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed through onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
