/*
 * Runs a four-step pickup request screen: choose or enter an address, pick an estimated weight,
 * pick a day and hour slot, then confirm and submit. The steps share one Request and one address
 * entity held in fields, and the Next and Previous buttons and the header icons move between
 * panels by hiding all four and showing one, with currentStep deciding what Next and Previous do.
 * Tab grids are built at runtime and track their single selection with a view tag plus an index
 * field. Submitting posts the request only while its time is still ahead, then saves the address
 * and a scrap reminder both in the session and on the server.
 */
package in.dornero.dornero;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.adapters.AddressAdapter;
import in.dornero.dornero.adapters.AddressCardAdapter;
import in.dornero.dornero.adapters.HashMap_array_adapter;
import in.dornero.dornero.adapters.SearchLocalityAdapter;
import in.dornero.dornero.api.APICall;
import in.dornero.dornero.entities.Request;
import in.dornero.dornero.entities.User;
import in.dornero.dornero.entities.UserAddress;
import in.dornero.dornero.helpers.AlarmManagerBroadcastReceiver;
import in.dornero.dornero.helpers.AndroidLocationServices;
import in.dornero.dornero.helpers.SearchableListDialog;
import in.dornero.dornero.helpers.SessionManager;
import in.dornero.dornero.helpers.TimeUtility;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient listener interfaces and SearchableListDialog.SearchableItem,
 * whose onSearchableItemClicked receives the locality the user picks from the search dialog.
 */
public class PickupFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener
,GoogleApiClient.ConnectionCallbacks, SearchableListDialog.SearchableItem {

    private FrameLayout address_fragment;
    private FrameLayout weight_fragment;
    public FrameLayout time_fragment;
    private LinearLayout confirm_fragment;
    private Button nextButton;
    private Button prevButton;
    /**
     * Null until a step is first shown; the address header handler and viewWeightLayout,
     * viewScheduleLayout and viewConfirmLayout set it, and the Next and Previous handlers switch
     * on it.
     */
    private PickupStep currentStep;
    private GoogleMap googleMap;
    private LinearLayout dateLinear;
    private EditText otherTag_input;
    private EditText localityTextview;
    private TextView pincode_textView;
    TextView pickup_message;
    ImageView get_item;
    private Spinner how_offen_you_sell;
    /**
     * Reminder choices keyed by interval in days, filled in onCreate and shown by the frequency
     * spinner on the confirm panel.
     */
    private HashMap<Integer, String> scrap_reminder_hasMap;
    RecyclerView addressRecyclerView;
    private ListView addressList;
    LinearLayout newAddress;
    LinearLayout address_list;
    LinearLayout convenienceLayout;
    ImageView get_location;
    ImageView get_weight;
    ImageView get_time;
    public MapView mMapView;
    /**
     * Built once in onCreate over localityList; setLocalityInSpinner refreshes its adapter with
     * new localities and then shows it.
     */
    private SearchableListDialog _searchableListDialog;
    public MainActivity mainActivity;
    RelativeLayout address_img;
    RelativeLayout weight_img;
    RelativeLayout time_img;
    RelativeLayout confirm_img;
    public SessionManager sessionManager;
    public String strDatetoday , strDatetom;
    /**
     * The request submitted at the end. Name, phone and email come from the session in onCreate,
     * address, weight and time are written by setConfirmCardLayout, and the message is read at
     * submit.
     */
    private Request pickupRequest;
    AddressCardAdapter addressAdapter;
    /**
     * Address the pickup goes to. In list mode it points at the chosen list element, in update
     * mode at the edited list element itself, so the validation setters change the saved entry
     * directly, and in new mode at a fresh object.
     */
    private in.dornero.dornero.entities.Address pickupAddress;
    /**
     * Saved addresses from the session; addNewAddress appends to it, and both address calls write
     * the whole list back to the session after a save.
     */
    private ArrayList<in.dornero.dornero.entities.Address> userAddressList;
    private PickupFragment pickupFragment;
    /**
     * Set true in viewConfirmLayout when a reminder is already stored for the pickup address;
     * while it stays false, a successful address save also stores a local reminder.
     */
    public boolean showReminder;


    private Address geoAddress;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Index of the selected weight tab, briefly -1 while a tap clears the old selection. Its start
     * value 0 matches weightValue's default label.
     */
    public int wcheck=0;
    /**
     * Index of the chosen address tag: 0 Home, 1 Work, 2 Other, -1 none. It stays -1 until a tag
     * is tapped, and validatenewAddress then rejects a new address.
     */
    public int newAddrcheck=-1;
    /**
     * Index into scheduletabs_array; 1 is Tomorrow, which matches scheduleValue's default.
     */
    public int select_scheduleTab=1;
    /**
     * Index into schdate of the chosen date box; the default 1 is the second box.
     */
    public int dateschscheck= 1;
    public int timingscheck=0;
    /**
     * Reminder interval in days, the map key for the spinner position; 0 until the spinner reports
     * a selection.
     */
    private int selectedSpinnerVal;
    /**
     * The four defaults equal the first weight tab, the Home tag, Tomorrow and the first time
     * slot, so the request holds valid labels even if the user never taps those tabs.
     */
    private String weightValue="20-25 kg";
    private String addressTagvalue="Home";
    private String scheduleValue=tomorrow;
    private String timeTabValue="9am-10am";
    /**
     * Each header icon stays locked until Next has passed the step before it; the three flags are
     * set true in the Next handler and never set back to false.
     */
    private boolean weightButtonClickable = false;
    private boolean timeClickable = false;
    private boolean confirmButtonClickable = false;
    /**
     * Dates of the date boxes in dd-MM-yyyy form, filled in onCreateView; setPickupTime reads the
     * entry at dateschscheck when Schedule is chosen.
     */
    public String[] schdate = new String[5];
    /**
     * Also builds the day part of the strings getPickupTime parses with dd-MM-yyyy hha, so the two
     * patterns must agree on the day fields.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private DateFormat dateString_format = new SimpleDateFormat("dd");
    private DateFormat monthString_format = new SimpleDateFormat("MMM");
    private boolean addressFormValidated = false;
    private boolean address_selected = false;
    boolean otherTagSelected = false;
    private JSONObject pickupJson;
    private String[] scheduletabs_array={today,tomorrow,schedule};
    private String[] newAddressTag={"Home","Work","Other"};
    private String[] weightTab={"20-25 kg","25-50 kg","50-100 kg","100-500 kg","500-1000 kg","1000+/Bulk"};
    private String[] timeTabs = {"9am-10am","10am-11am","11am-12pm","12pm-1pm","1pm-2pm","2pm-3pm","3pm-4pm","4pm-5pm","5pm-6pm","6pm-7pm","7pm-8pm"};
    private ArrayList<String> localityList = new ArrayList<>();
    private SearchLocalityAdapter searchLocalityAdapter;
    /**
     * Which address form is in use; it decides what validatenewAddress checks and which save call
     * saveAddressApi makes after a pickup is posted.
     */
    private saveAddressForm saveAddressValue;
    /**
     * Address id sent by updateScrapReminder; every caller assigns it just before the call.
     */
    public String temp_address_id;


    private final static String today = "Today";
    private final static String tomorrow = "Tomorrow";
    private final static String schedule = "Schedule";
    /**
     * View tag marking the selected tab in a grid or the date row; each tap handler finds the old
     * selection with findViewWithTag on the tapped view's parent.
     */
    private final static String selected_tab_tag = "selected_tab";
    //scrap reminder variable and array
    private final static String[] how_it_ofen_item  = {"Every Month","Every Week","Once"};

    /**
     * Steps in order; currentStep holds the one shown.
     */
    public enum PickupStep {
        ADDRESS,
        WEIGHT,
        TIME,
        CONFIRM
    }
    /**
     * UPDATE_ADDRESS edits a saved address, NEW_ADDRESS enters one, ADDRESS_FORM_LIST picks one
     * from the saved cards.
     */
    private enum saveAddressForm{
        UPDATE_ADDRESS,
        NEW_ADDRESS,
        ADDRESS_FORM_LIST
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so the locality dialog, session, request and reminder map all
        // exist before any view is wired to them. The activity comes from the application's
        // current-activity holder and is cast to MainActivity.
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity)DorneroApplication.getInstance().getCurrentActivity();
        pickupFragment = this;
        _searchableListDialog = SearchableListDialog.newInstance(localityList);
        _searchableListDialog.setOnSearchableItemClickListener(this);
        sessionManager = new SessionManager(getActivity().getApplicationContext());
        User user = sessionManager.getUserDetails();
        // Asks the user to turn location on when the location helper reports it off; the dialog is
        // built on mainActivity, which is already set above.
        if (!AndroidLocationServices.locationEnable){
            showGpsdialog();
        }
        pickupRequest = new Request();
        pickupRequest.setName(user.getName());
        pickupRequest.setPhone(user.getPhone());
        pickupRequest.setEmail(user.getEmail());
        pickupAddress = new in.dornero.dornero.entities.Address();
        userAddressList = sessionManager.getUserDetails().getAddress();
        // HashMap keeps no insertion order, so a spinner position is turned back into a day count
        // by getElementAtIndex walking this same map.
        scrap_reminder_hasMap = new HashMap<>();
        scrap_reminder_hasMap.put(15,"Every 15 days");
        scrap_reminder_hasMap.put(30,"Every month");
        scrap_reminder_hasMap.put(60,"Every two month");
        scrap_reminder_hasMap.put(90,"Every three month");
    }

    /**
     * The three connection callbacks have empty bodies; connection events cause no action in this
     * fragment.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds views, wires every listener, builds the tab grids and the date row, chooses list
        // or new-address mode from the saved addresses, and starts the map. The layout is inflated
        // without attaching it to the container, as a fragment's root view must be.
        View rootView = inflater.inflate(R.layout.fragment_pickup, container, false);

        final LinearLayout main_linearLayout = (LinearLayout)rootView.findViewById(R.id.main_layout);
        final RelativeLayout layout = (RelativeLayout)rootView.findViewById(R.id.button_layout);
        address_img = (RelativeLayout) rootView.findViewById(R.id.rel_img1);
        weight_img = (RelativeLayout) rootView.findViewById(R.id.rel_img2);
        time_img = (RelativeLayout) rootView.findViewById(R.id.rel_img3);
        confirm_img = (RelativeLayout) rootView.findViewById(R.id.rel_img4);
        convenienceLayout = (LinearLayout) rootView.findViewById(R.id.convenience_onClick);
        // When the bottom bar is absent only the title and navigation icon are set.
        if(mainActivity.bottomBar != null) {
            mainActivity.bottomBar.setDefaultTabPosition(1);
            mainActivity.setTitle(R.string.title_fragment_request_pickup);
            mainActivity.showBottomBar(true);
            mainActivity.bottomBar.setVisibility(View.VISIBLE);
            mainActivity.toolbar.setNavigationIcon(null);
        } else {
            mainActivity.setTitle(R.string.title_fragment_request_pickup);
            mainActivity.toolbar.setNavigationIcon(null);
        }
        // Reloads the saved addresses so that a list changed since onCreate is the one shown.
        sessionManager = new SessionManager(getActivity().getApplicationContext());
        User user = sessionManager.getUserDetails();
        userAddressList = user.getAddress();

        newAddress = (LinearLayout) rootView.findViewById(R.id.newAddress);
        address_list = (LinearLayout) rootView.findViewById(R.id.pickup_address_list);




        Toast.makeText(getActivity(),"Click GPS locator button to auto fill your address",Toast.LENGTH_LONG).show();
        weight_fragment = (FrameLayout) rootView.findViewById(R.id.framid_1);
        address_fragment = (FrameLayout) rootView.findViewById(R.id.framid_2);
        time_fragment = (FrameLayout) rootView.findViewById(R.id.framid_3);
        confirm_fragment = (LinearLayout) rootView.findViewById(R.id.framid_4);
        nextButton = (Button) rootView.findViewById(R.id.next_button);
        prevButton = (Button) rootView.findViewById(R.id.previous_btn);
        get_location = (ImageView) rootView.findViewById(R.id.get_loc);
        get_weight = (ImageView) rootView.findViewById(R.id.get_wei);
        get_time = (ImageView) rootView.findViewById(R.id.get_tim);
        dateLinear = (LinearLayout) time_fragment.findViewById(R.id.datelinear);
        get_location = (ImageView) rootView.findViewById(R.id.get_loc);
        get_weight = (ImageView) rootView.findViewById(R.id.get_wei);
        get_time = (ImageView) rootView.findViewById(R.id.get_tim);
        get_item = (ImageView) rootView.findViewById(R.id.get_ite);
        otherTag_input =(EditText)address_fragment.findViewById(R.id.other_tag_input);


        // Tapping the locality field does not edit it in place; it requests the localities of the
        // entered pincode, and the search dialog opens once they arrive.
        localityTextview = (EditText) address_fragment.findViewById(R.id.locality_text);
        searchLocalityAdapter = new SearchLocalityAdapter(getActivity().getApplicationContext(),localityList);
        _searchableListDialog.set_adapter(searchLocalityAdapter);
        localityTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLocalityDialog();
            }
        });
        ImageView move_to_address_list = (ImageView) address_fragment.findViewById(R.id.move_to_address_list);
        move_to_address_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is set before resetAddressForm, because that method shows the card list
                // but leaves the mode unchanged.
                saveAddressValue = saveAddressForm.ADDRESS_FORM_LIST;
                resetAddressForm();

            }
        });

        Button addNewaddress = (Button) address_fragment.findViewById(R.id.add_new_address_btn);
        addNewaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new address gets its own object, so a card chosen or edited before is left as
                // it was.
                pickupAddress = new in.dornero.dornero.entities.Address();
                // init_NewAddressLayout sets NEW_ADDRESS mode and shows the tag choices,
                // setAddressValue prefills from the last geocoded location and switches to the
                // form, and createAddressTag rebuilds the tag grid.
                init_NewAddressLayout();
                setAddressValue(getGeoAddress());
                createAddressTag();
            }
        });



        ImageView submit_pickup = (ImageView) confirm_fragment.findViewById(R.id.submit_pickup);
        submit_pickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is read at submit time. The rest of the request was filled by
                // setConfirmCardLayout when the confirm step opened. dateCheck posts it only while
                // the pickup time is still ahead.
                pickupRequest.setMessage(pickup_message.getText().toString());
                dateCheck(Request.request_to_json(pickupRequest));
            }
        });

        convenienceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.i("Clicked on con");
                showConvenience();
            }
        });

        // Frequency spinner on the confirm panel; its adapter shows the reminder map, and the
        // chosen key feeds both reminder calls.
        how_offen_you_sell = (Spinner) confirm_fragment.findViewById(R.id.how_often_value);

        HashMap_array_adapter adapter = new HashMap_array_adapter(getActivity().getApplication().getApplicationContext(),scrap_reminder_hasMap);
        how_offen_you_sell.setPrompt("How Often Do You Sell Your Scrap?");
        how_offen_you_sell.setAdapter(adapter);
        how_offen_you_sell.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Logger.i("SELECTED"+position);
                // The position becomes a day count through the map's iteration order, e.g. the
                // first entry's key for position 0.
                selectedSpinnerVal = (int)getElementAtIndex(scrap_reminder_hasMap,position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        pickup_message = (TextView) confirm_fragment.findViewById(R.id.pickup_message);

        addressRecyclerView = (RecyclerView) rootView.findViewById(R.id.address_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        addressRecyclerView.setLayoutManager(linearLayoutManager);
        // Snaps the horizontal card list so that one card settles in place after a fling.
        new LinearSnapHelper().attachToRecyclerView(addressRecyclerView);





        // With saved addresses the card list shows first in list mode; with none the new-address
        // form is used.
        if (userAddressList != null && userAddressList.size() > 0){
            address_list.setVisibility(View.VISIBLE);
            newAddress.setVisibility(View.GONE);
            saveAddressValue = saveAddressForm.ADDRESS_FORM_LIST;
            addressAdapter = new AddressCardAdapter(getActivity().getApplicationContext(),userAddressList,this);
            addressRecyclerView.setAdapter(addressAdapter);
            addressAdapter.SetOnItemClickListener(new AddressAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // The adapter reports both a tap on the card body and on its edit control; the
                    // view id tells them apart.
                    switch (v.getId()){
                        case R.id.address_card:
                            // Clearing the form also switches the panel back to the card list, so
                            // a card tap always ends on the list.
                            resetAddressForm();
                            CardView cv = (CardView) v.getParent();
                            View rl = (View) cv.getParent();
                            // At most one card carries the "selected" tag; the search starts two
                            // levels above the tapped view so a selected sibling card is found.
                            View sv = rl.findViewWithTag("selected");

                            // Three cases: none selected selects this card; this card already
                            // selected clears it; another card selected moves the selection here.
                            // Example: card 0 selected, tap on card 2: card 0's icon and tag are
                            // reset and card 2 becomes pickupAddress.
                            if (sv == null){
                                ImageView bnw_gps = (ImageView) v.findViewById(R.id.bnw_gps);
                                bnw_gps.setImageResource(R.drawable.checked);
                                v.setTag("selected");
                                pickupAddress = userAddressList.get(position);
                                addressAdapter.setposition(position);
                                address_selected = true;

                            }else {
                                if(sv != null){
                                    if (pickupAddress.getId().equals(userAddressList.get(position).getId())){
                                        // second click de-select the card
                                        ImageView _bnw_gps1 = (ImageView) v.findViewById(R.id.bnw_gps);

                                        _bnw_gps1.setImageResource(R.drawable.new_address2);
                                        sv.setTag(null);
                                        v.setTag(null);
                                        // -2 is the value the adapter receives when the selection
                                        // is cleared; address_selected false then makes list-mode
                                        // validation fail.
                                        addressAdapter.setposition(-2);
                                        address_selected = false;
                                    }else {
                                        // selected other address de - select other address
                                        // deselct the prev selected one.
                                        ImageView _bnw_gps = (ImageView) sv.findViewById(R.id.bnw_gps);
                                        _bnw_gps.setImageResource(R.drawable.new_address2);
                                        sv.setTag(null);

                                        //select new address pickup
                                        ImageView bnw_gps = (ImageView) v.findViewById(R.id.bnw_gps);
                                        bnw_gps.setImageResource(R.drawable.checked);
                                        v.setTag("selected");
                                        pickupAddress = userAddressList.get(position);
                                        addressAdapter.setposition(position);
                                        address_selected = true;
                                    }
                                }

                            }
                            break;
                        case R.id.address_edit:
                            // Edit mode reuses the new-address form with another heading and hides
                            // the tag choices, so the saved tag is kept.
                            TextView heading = (TextView) address_fragment.findViewById(R.id.new_address_heading);
                            heading.setText("Update Address");

                            LinearLayout address_tag_ViewGroup = (LinearLayout) address_fragment.findViewById(R.id.address_tag_ViewGroup);
                            address_tag_ViewGroup.setVisibility(View.GONE);
                            in.dornero.dornero.entities.Address _address = userAddressList.get(position);
                            pickupAddress = _address;
                            setAddressValue(_address);
                            // Setting UPDATE_ADDRESS makes validation check the form fields and
                            // makes saveAddressApi send an update after the pickup posts.
                            saveAddressValue = saveAddressForm.UPDATE_ADDRESS;
                            break;
                    }

                }
            });
        }
        else {
            // No saved addresses: the form starts in new-address mode with empty fields until the
            // user fills them or uses the GPS button.
            init_NewAddressLayout();
        }


        GridLayout weight_tag= (GridLayout) weight_fragment.findViewById(R.id.weightGrid);
        GridLayout time_tag = (GridLayout) time_fragment.findViewById(R.id.time_grid);
        GridLayout schedule_grid = (GridLayout) time_fragment.findViewById(R.id.schedule_grid);
        // Weight and time grids start on their first tab, which matches the default weightValue
        // and timeTabValue.
        createTabView(weight_tag,weightTab,wcheck);
        createTabView(time_tag,timeTabs,timingscheck);
        Calendar calender = Calendar.getInstance();
        int hour_of_day=calender.get(Calendar.HOUR_OF_DAY);
        // From 19:00 the last slot, 7pm-8pm, has begun, so Today is left out and the first
        // remaining tab, Tomorrow, is selected. Example at 20:00: the grid shows only Tomorrow and
        // Schedule.
        if(hour_of_day >= 19){
            createTabView(schedule_grid,scheduletabs_array,0,0);
        }else {
            createTabView(schedule_grid,scheduletabs_array,select_scheduleTab);
        }


        // The add before the loop plus one per box makes box 0 the day after tomorrow, box 1 three
        // days ahead and so on, since Today and Tomorrow have their own tabs. schdate has five
        // entries, so the row must hold at most five boxes.
        calender.add(Calendar.DAY_OF_YEAR, 1);
        for (int i = 0;i<dateLinear.getChildCount();i++){
            calender.add(Calendar.DAY_OF_YEAR,1);
            schdate[i] = dateFormat.format(calender.getTime());

            String tempdate = dateString_format.format(calender.getTime());
            String tempmon = monthString_format.format(calender.getTime());
            // Preselects box dateschscheck, the second box by default, to match the default index.
            if(i == dateschscheck){
                RelativeLayout selectedTab = (RelativeLayout) dateLinear.getChildAt(i);
                selectedTab.setTag(selected_tab_tag);
                selectedTab.setBackgroundResource(R.drawable.rectangle3);
            }


            // Each box holds a layout whose first child shows the day number and second the short
            // month name.
            LinearLayout dateChild_linearLayout = (LinearLayout) ((RelativeLayout)dateLinear.getChildAt(i)).getChildAt(0);
            TextView date_textView = (TextView) dateChild_linearLayout.getChildAt(0);
            TextView month_textView = (TextView)dateChild_linearLayout.getChildAt(1);
            date_textView.setText(tempdate);
            month_textView.setText(tempmon);
        }


        // Opens the weight step only after Next has unlocked it. When leaving the address step the
        // address is validated first, so a header tap cannot skip the checks Next applies.
        weight_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showBottomBar(false);
                Logger.d("weight click "+weightButtonClickable);
                if(weightButtonClickable) {
                    main_linearLayout.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    Logger.d("weight button clicked");
                    if (currentStep == PickupStep.ADDRESS){
                        if (validatenewAddress()){
                            viewWeightLayout();
                        }
                    }else {
                        viewWeightLayout();
                    }

                }else {
                    Toast.makeText(getActivity(),getString(R.string.pickup_click_on_next_error),Toast.LENGTH_LONG).show();
                }
            }
        });
        // Always allowed. In new-address mode an empty locality triggers a refill from the last
        // geocoded location, and the tag grid is rebuilt with the current newAddrcheck selected.
        address_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextButton.setVisibility(View.VISIBLE);
                currentStep = PickupStep.ADDRESS;
                // Cleared on entry; validatenewAddress sets it again when the form is next
                // checked.
                addressFormValidated = false ;
                main_linearLayout.setVisibility(View.VISIBLE);
                mainActivity.showBottomBar(false);
                if (saveAddressValue == saveAddressForm.NEW_ADDRESS){
                    if (TextUtils.isEmpty(localityTextview.getText())){
                        setAddressValue(getGeoAddress());
                    }
                    createAddressTag();
                }


                Logger.i("Clicked on second img");
                setPickupframeDisable();
                main_linearLayout.setVisibility(View.VISIBLE);
                address_fragment.setVisibility(View.VISIBLE);
                get_weight.setImageResource(R.drawable.weight_header);
                get_location.setImageResource(R.drawable.location_header_onclick2);
                get_time.setImageResource(R.drawable.schedule_header);
                get_item.setImageResource(R.drawable.item_header);


            }
        });

        // Same gate as the weight icon, but a failed address check also shows the hint toast here.
        time_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.showBottomBar(false);
                if(timeClickable) {
                    main_linearLayout.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    if (currentStep == PickupStep.ADDRESS){
                        if (validatenewAddress()){
                            viewScheduleLayout();
                        }else {
                            Toast.makeText(getActivity(),getString(R.string.pickup_click_on_next_error),Toast.LENGTH_LONG).show();
                        }
                    }else {
                        viewScheduleLayout();
                    }

                }else {
                    Toast.makeText(getActivity(),getString(R.string.pickup_click_on_next_error),Toast.LENGTH_LONG).show();
                }
            }
        });

        // The confirm card is refilled from the current selections each time before the panel
        // shows, so edits made in earlier steps appear.
        confirm_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(confirmButtonClickable) {
                    main_linearLayout.setVisibility(View.VISIBLE);
                    mainActivity.showBottomBar(false);
                    if (currentStep == PickupStep.ADDRESS){
                        if (validatenewAddress()){
                            setConfirmCardLayout();
                            viewConfirmLayout();
                        }
                    }else {
                        setConfirmCardLayout();
                        viewConfirmLayout();
                    }

                }else{
                    Toast.makeText(getActivity(),getString(R.string.pickup_click_on_next_error),Toast.LENGTH_LONG).show();

                }
            }
        });
        // Advances one step and unlocks the header icon of the step reached. There is no CONFIRM
        // case; viewConfirmLayout hides this button there.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                switch(currentStep) {
                    case ADDRESS:
                        if (validatenewAddress()){
                            weightButtonClickable = true;
                            viewWeightLayout();
                        }
                        break;
                    case WEIGHT: {
                        Logger.d(weightValue);
                        timeClickable = true;
                        viewScheduleLayout();
                        break;
                    }
                    case TIME: {

                        confirmButtonClickable = true;
                        setConfirmCardLayout();
                        viewConfirmLayout();
                        break;
                    }

                }
            }
        });

        // Goes back by clicking the previous step's header icon, so going back runs the same
        // checks as a header tap. On the first step it closes the panel and brings the bottom bar
        // back.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextButton.setVisibility(View.VISIBLE);
                switch(currentStep) {
                    case ADDRESS: {
                        main_linearLayout.setVisibility(View.GONE);
                        mainActivity.showBottomBar(true);
                        break;
                    }
                    case WEIGHT: {
                        address_img.performClick();
                        break;
                    }
                    case TIME: {
                        weight_img.performClick();
                        break;
                    }
                    case CONFIRM: {
                        time_img.performClick();
                        break;
                    }
                }
            }
        });


        mMapView = (MapView) rootView.findViewById(R.id.mapView);
        if (mMapView != null) {
            // MapView needs the fragment lifecycle forwarded; here onCreate and onResume are both
            // passed at view creation.
            mMapView.onCreate(savedInstanceState);
            mMapView.onResume();
            try {
                // Prepares the maps factories before camera updates are built; a failure is only
                // logged and the map setup continues.
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                Logger.d(Log.getStackTraceString(e));
                e.printStackTrace();
            }
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap mMap) {
                    googleMap = mMap;
                    Logger.d("Map getting ready");
                    Logger.d("AndroidLocationServices.latitude;" + AndroidLocationServices.latitude);
                    Logger.d("AndroidLocationServices.latitude;" + AndroidLocationServices.longitude);

                    try {
                        // The style comes from a raw JSON resource; a false return means the JSON
                        // did not parse, while a missing resource throws instead.
                        boolean success = googleMap.setMapStyle(
                                MapStyleOptions.loadRawResourceStyle(
                                        getActivity(), R.raw.style_json));

                        if (!success) {
                            Log.e("MapsActivityRaw", "Style parsing failed.");
                        }
                    } catch (Resources.NotFoundException e) {
                        Log.e("MapsActivityRaw", "Can't find style.", e);
                    }



                    try{
                        // Throws SecurityException when location permission is not granted; the
                        // map then works without the my-location layer and its button.
                        googleMap.setMyLocationEnabled(true);
                    }catch (SecurityException se){

                    }

                    // The map's own fix is passed to the activity to geocode; with no fix the
                    // location-settings dialog opens. Returning false lets the map also run its
                    // default centering on the user.
                    googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener(){
                        @Override
                        public boolean onMyLocationButtonClick() {
                            Location gpslocation = googleMap.getMyLocation();
                            if (gpslocation != null){
                                mainActivity.setGeoAddress(gpslocation);
                            }else {
                                showGpsdialog();
                            }
                            Logger.d(" my location "+gpslocation);
                            return false;
                        }
                    });


                    // Moves the map's my-location button, found by its view tag, from the top to
                    // the bottom edge. setMargins takes pixels, so this is 30 px right and 280 px
                    // bottom.
                    // Without location permission the button does not exist and nothing is moved.
                    View location_button = mMapView.findViewWithTag("GoogleMapMyLocationButton");
                    if (location_button != null) {
                        RelativeLayout.LayoutParams location_layout = (RelativeLayout.LayoutParams) location_button.getLayoutParams();
                        location_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
                        location_layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                        location_layout.setMargins(0,0,30,280);
                    }
                    // Fixed fallback coordinates, replaced by the location helper's fix when its
                    // latitude is nonzero, else by the last geocoded address when its latitude is
                    // nonzero; zero latitude counts as no fix.
                    double latitude_addr = 28.7041;
                    double longitude_addr = 77.1025;
                    Logger.d("location fetched = " + AndroidLocationServices.latitude);
                    if (AndroidLocationServices.latitude == 0){
                        in.dornero.dornero.entities.Address geoAddr = getGeoAddress();
                        if (geoAddr.getLatitude() != 0){
                            latitude_addr = geoAddr.getLatitude();
                            longitude_addr = geoAddr.getLongitude();
                        }
                    }else {
                        latitude_addr = AndroidLocationServices.latitude;
                        longitude_addr = AndroidLocationServices.longitude;
                    }
                    LatLng location = new LatLng(latitude_addr,longitude_addr);
                    // One marker at the chosen point; the camera then animates to it at zoom 12.
                    googleMap.addMarker(new MarkerOptions().position(location).title("Marker Title").snippet("Marker Description"));

                    // For zooming automatically to the location of the marker
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(location).zoom(12).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            });
        }

        // Points a "Get Started" hint at the address header icon. Delays and timeout are in
        // milliseconds, and the hint closes on a touch inside or outside it or when the timeout
        // runs out.
        Tooltip.make(mainActivity,
                new Tooltip.Builder(101)
                        .anchor(get_location, Tooltip.Gravity.BOTTOM)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(true, false), 3000)
                        .activateDelay(1800)
                        .showDelay(1300)
                        .text("Get Started")
                        .maxWidth(700)
                        .withArrow(true)
                        .withStyleId(R.style.ToolTipLayout1)
                        .withOverlay(true)
                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT)
                        .build()
        ).show();

        return rootView;
    }





    @Override
    public void onResume() {
        super.onResume();
        Logger.d("On resume called");
    }

    /**
     * Adds a marker at the location helper's latest fix. Each call adds another marker and earlier
     * ones stay; nothing happens before the map is ready or when there is no fix.
     */
    public void refreshMap(){
        Location gpslocation = AndroidLocationServices.locationVal;
        if (gpslocation != null && googleMap != null) {
            LatLng latLng = new LatLng(gpslocation.getLatitude(), gpslocation.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions().position(latLng);
            Marker marker = googleMap.addMarker(markerOptions);
            marker.setPosition(latLng);

        }
    }

    /**
     * Keeps one weight tab selected. The tagged tab is cleared first, and the tapped tab is then
     * untagged, so tapping the selected tab re-selects it. Example: tapping the third tab sets
     * wcheck 2 and weightValue "50-100 kg".
     */
    public void onclick_WeightTabs(View v) {
        Logger.d("v.getId():"+v.getId());
        GridLayout parentLayout = (GridLayout) v.getParent();
        RelativeLayout selectedTab = (RelativeLayout) parentLayout.findViewWithTag(selected_tab_tag);

        if(selectedTab != null){
            wcheck=-1;
            Logger.d("INDEX:"+wcheck);
            TextView numberSelected = (TextView) selectedTab.getChildAt(0);
            numberSelected.setTextColor(getResources().getColor(R.color.textSecondary));
            selectedTab.setTag(null);
            selectedTab.setBackgroundResource(R.drawable.rectangle);
        }

        if(v.getTag() == null){
            v.setTag(selected_tab_tag);
            v.setBackgroundResource(R.drawable.rectangle3);
            wcheck=((GridLayout)v.getParent()).indexOfChild(v);
            TextView numberSelected = (TextView) ((RelativeLayout)((GridLayout)v.getParent()).getChildAt(wcheck)).getChildAt(0);
            numberSelected.setTextColor(Color.WHITE);
            TextView weight_subtext= (TextView) ((RelativeLayout)((GridLayout)v.getParent()).getChildAt(wcheck)).getChildAt(0);
            weightValue = weight_subtext.getText().toString();
            Logger.d("INDEX:"+wcheck);

        }
    }

    /**
     * Refuses a tag label that a saved address already carries, e.g. Home when one saved address
     * is tagged Home, leaving the current selection as it is. Otherwise it moves the selection
     * like the other grids.
     */
    public void onclick_addressTabs(View v){

        String tag_name_subText = ((TextView)((RelativeLayout)v).getChildAt(0)).getText().toString();
        if(isAddressTagExist(tag_name_subText)){
            Toast.makeText(getActivity(),getString(R.string.pickup_address_Tag_error),Toast.LENGTH_LONG).show();
        }else {
            GridLayout parentlayout = (GridLayout) v.getParent();
            RelativeLayout selectedTab = (RelativeLayout) parentlayout.findViewWithTag(selected_tab_tag);
            otherTag_input.setVisibility(View.GONE);
            otherTagSelected = false;

            if(selectedTab != null){
                newAddrcheck=-1;
                Logger.d("INDEX:"+newAddrcheck);
                TextView numberSelected = (TextView) selectedTab.getChildAt(0);
                numberSelected.setTextColor(getResources().getColor(R.color.textSecondary));
                selectedTab.setTag(null);
                selectedTab.setBackgroundResource(R.drawable.rectangle);
            }

            if(v.getTag() == null){

                v.setTag(selected_tab_tag);
                v.setBackgroundResource(R.drawable.rectangle3);
                newAddrcheck=((GridLayout)v.getParent()).indexOfChild(v);
                addressTagvalue = ((TextView) ((RelativeLayout)((GridLayout)v.getParent()).getChildAt(newAddrcheck)).getChildAt(0)).getText().toString();
                TextView numberSelected = (TextView) ((RelativeLayout)((GridLayout)v.getParent()).getChildAt(newAddrcheck)).getChildAt(0);
                numberSelected.setTextColor(Color.WHITE);
                Logger.d("INDEX:"+newAddrcheck);
                // Only Other shows the free-text field and sets otherTagSelected, which makes
                // validation require that text; any other tap hid the field above.
                if (addressTagvalue.equals("Other")){
                    otherTag_input.setVisibility(View.VISIBLE);
                    otherTagSelected = true;
                }
            }
        }

    }

    /**
     * Moves the selection and rebuilds the time grid for the chosen day. Today drops slots already
     * begun, Tomorrow and Schedule list every slot with the first chosen, and the date row shows
     * only for Schedule.
     */
    public void onclick_schedule_tabs(View v) {
        GridLayout parentLayout = (GridLayout) v.getParent();
        RelativeLayout selectedTab = (RelativeLayout) parentLayout.findViewWithTag(selected_tab_tag);
        if(selectedTab != null){
            dateLinear.setVisibility(View.GONE);
            Logger.d("INDEX:"+select_scheduleTab);
            TextView numberSelected = (TextView) selectedTab.getChildAt(0);
            numberSelected.setTextColor(getResources().getColor(R.color.textSecondary));
            selectedTab.setTag(null);
            selectedTab.setBackgroundResource(R.drawable.rectangle);
        }

        if(v.getTag() == null){
            dateLinear.setVisibility(View.GONE);
            v.setTag(selected_tab_tag);
            v.setBackgroundResource(R.drawable.rectangle3);
            select_scheduleTab=((GridLayout)v.getParent()).indexOfChild(v);
            TextView numberSelected = (TextView) ((RelativeLayout)((GridLayout)v.getParent()).getChildAt(select_scheduleTab)).getChildAt(0);
            numberSelected.setTextColor(Color.WHITE);
            TextView schedule_subtext= (TextView) ((RelativeLayout)((GridLayout)v.getParent()).getChildAt(select_scheduleTab)).getChildAt(0);
            scheduleValue = schedule_subtext.getText().toString();
            Logger.d("INDEX:"+select_scheduleTab);
            Calendar calendar = Calendar.getInstance();
            final GridLayout time_tab = (GridLayout) time_fragment.findViewById(R.id.time_grid);
            // Dropping the old tabs also drops their selected tag, so the rebuilt grid carries
            // only its default selection and timeTabValue is reset to match it.
            time_tab.removeAllViews();


            Logger.d("select_scheduleTab"+select_scheduleTab);
            if(scheduleValue.equals(today)){
                dateLinear.setVisibility(View.GONE);
                Logger.d("today "+scheduleValue);
                Logger.d("TODAY:"+strDatetoday);
                createTodayTimeTab();
            }else if(scheduleValue.equals(tomorrow)){
                timeTabValue = timeTabs[0];
                createTabView(time_tab,timeTabs,0);
                dateLinear.setVisibility(View.GONE);
                Logger.d("TOM:"+strDatetom);

            }else if(scheduleValue.equals(schedule)){
                timeTabValue = timeTabs[0];
                createTabView(time_tab,timeTabs,0);
                dateLinear.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same single-selection pattern for the date boxes, which use a plain background without
     * shadow when not selected. dateschscheck ends as the tapped box's index into schdate.
     */
    public void onclick_select_date_tabs(View v) {
        LinearLayout parentLinearLayout = (LinearLayout) v.getParent();
        RelativeLayout selectedTab = (RelativeLayout) parentLinearLayout.findViewWithTag(selected_tab_tag);

        if(selectedTab != null){
            dateschscheck=-1;
            Logger.d("INDEX:"+dateschscheck);
            selectedTab.setTag(null);
            selectedTab.setBackgroundResource(R.drawable.rectangle_without_shadow);
        }

        if(v.getTag() == null){
            v.setTag(selected_tab_tag);
            v.setBackgroundResource(R.drawable.rectangle3);
            dateschscheck = ((LinearLayout)v.getParent()).indexOfChild(v);
            Logger.d("INDEX:"+dateschscheck);
            Logger.d("Index:"+schdate[dateschscheck]);

        }
    }

    /**
     * Same single-selection pattern for hour slots; the tapped tab's label, e.g. "3pm-4pm",
     * becomes timeTabValue, which setPickupTime splits later.
     */
    public void onclick_select_time_tabs(View v) {
        GridLayout parentLayout = (GridLayout) v.getParent();
        RelativeLayout selectedTab = (RelativeLayout) parentLayout.findViewWithTag(selected_tab_tag);

        if(selectedTab != null){
            timingscheck=-1;
            Logger.d("INDEX:"+timingscheck);
            TextView selectedTabText = (TextView) selectedTab.getChildAt(0);
            selectedTabText.setTextColor(getResources().getColor(R.color.textSecondary));
            selectedTab.setTag(null);
            selectedTab.setBackgroundResource(R.drawable.rectangle);
        }

        if(v.getTag() == null){
            v.setTag(selected_tab_tag);
            v.setBackgroundResource(R.drawable.rectangle3);
            timingscheck=((GridLayout)v.getParent()).indexOfChild(v);
            TextView selectedTabText = (TextView) ((RelativeLayout)((GridLayout)v.getParent()).getChildAt(timingscheck)).getChildAt(0);
            selectedTabText.setTextColor(Color.WHITE);
            timeTabValue = (String) ((TextView)((RelativeLayout)((GridLayout)v.getParent()).getChildAt(timingscheck)).getChildAt(0)).getText();
            Logger.d("INDEX:"+timingscheck+" "+timeTabValue);
        }
    }
    /**
     * Copies an address into the form fields and switches from the card list to the form. It also
     * binds pincode_textView, which showLocalityDialog reads.
     */
    private void setAddressValue(in.dornero.dornero.entities.Address pickupAddress){
        TextView address_line_textView = (TextView) address_fragment.findViewById(R.id.address_flat_no);
        pincode_textView = (TextView) address_fragment.findViewById(R.id.pin_code);
        TextView landmark_textView = (TextView) address_fragment.findViewById(R.id.landmark);
        EditText state_editview = (EditText) address_fragment.findViewById(R.id.address_state);

        address_line_textView.setText(pickupAddress.getstreetAddress());
        landmark_textView.setText(pickupAddress.getLandmark());
        localityTextview.setText(pickupAddress.getLocality());
        pincode_textView.setText(pickupAddress.getPincode());
        state_editview.setText(pickupAddress.getState());
        newAddress.setVisibility(View.VISIBLE);
        address_list.setVisibility(View.GONE);



    }


    @Override
    public void onSearchableItemClicked(Object item, int position) {
        String locality = item.toString();
        localityTextview.setText(locality);
        pickupAddress.setLocality(locality);
        pickupRequest.setSubLocality(locality);
        Logger.d("item position"+item.toString()+" "+position);

    }

    /**
     * Only assigned by setAddressValue and resetAddressForm, pincode_textView must be bound by one
     * of them first. This method does not open the dialog; setLocalityInSpinner does once a list
     * arrives.
     */
    private void showLocalityDialog(){

        Logger.d("show dialog ");
        String pincode = pincode_textView.getText().toString();
        pickupRequest.setPostalCode(pincode);
        mainActivity.getLocality(pincode,pickupFragment);

    }


    /**
     * Rebuilds the tag grid from scratch with newAddrcheck selected, or none when it is -1.
     */
    private void createAddressTag(){
        GridLayout address_tag = (GridLayout) address_fragment.findViewById(R.id.address_grid);
        address_tag.removeAllViews();
        createTabView(address_tag,newAddressTag,newAddrcheck);

    }
    /**
     * Builds tabs only for labels after index skip: skip 0 drops the first label, skip 4 the first
     * five. tabcount numbers the tabs actually added and selected counts among them, so skip 4
     * with selected 0 marks the label at index 5.
     */
    private void createTabView(final GridLayout gridLayout, String[] tab_array, int selected,int skip){
        int tabcount = 0;
        Logger.d("skip length"+skip);
        for (int i = 0; i < tab_array.length; i++) {
            if (i > skip ){
                View child = getActivity().getLayoutInflater().inflate(R.layout.content_tab_button, gridLayout, false);
                Logger.d(" array item "+tab_array[i]+" "+tab_array[tabcount]+" "+selected);
                ((TextView)((RelativeLayout)child).getChildAt(0)).setText(tab_array[i]);
                gridLayout.addView(child);

                RelativeLayout tablayout = (RelativeLayout) gridLayout.getChildAt(tabcount);
                if (tabcount == selected){
                    RelativeLayout selectedTab = (RelativeLayout) gridLayout.getChildAt(tabcount);
                    selectedTab.setTag(selected_tab_tag);
                    selectedTab.setBackgroundResource(R.drawable.rectangle3);
                }
                tablayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The grid's id chooses the tap handler, so one builder serves all four
                        // grids.
                        switch (gridLayout.getId()){
                            case R.id.address_grid:
                                onclick_addressTabs(v);
                                break;
                            case R.id.schedule_grid:
                                onclick_schedule_tabs(v);
                                break;
                            case R.id.time_grid:
                                onclick_select_time_tabs(v);
                                break;
                            case R.id.weightGrid:
                                onclick_WeightTabs(v);
                                break;

                        }
                    }
                });
                tabcount++;
            }
        }
    }

    /**
     * Adds one tab per label in order. A selected value outside 0 to length minus 1, such as -1,
     * leaves every tab unselected.
     */
    private void createTabView(final GridLayout gridLayout, String[] tab_array, int selected){
        for (int i = 0; i < tab_array.length; i++) {
            View child = getActivity().getLayoutInflater().inflate(R.layout.content_tab_button, gridLayout, false);
            ((TextView)((RelativeLayout)child).getChildAt(0)).setText(tab_array[i]);
            gridLayout.addView(child);
            RelativeLayout tablayout = (RelativeLayout) gridLayout.getChildAt(i);
            if (i == selected){
                RelativeLayout selectedTab = (RelativeLayout) gridLayout.getChildAt(i);
                selectedTab.setTag(selected_tab_tag);
                selectedTab.setBackgroundResource(R.drawable.rectangle3);
            }
            tablayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (gridLayout.getId()){
                        case R.id.address_grid:
                            onclick_addressTabs(v);
                            break;
                        case R.id.schedule_grid:
                            onclick_schedule_tabs(v);
                            break;
                        case R.id.time_grid:
                            onclick_select_time_tabs(v);
                            break;
                        case R.id.weightGrid:
                            onclick_WeightTabs(v);
                            break;
                    }
                }
            });
        }
    }

    private void createTodayTimeTab(){

        int hour_of_day = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Logger.d("hour of day"+hour_of_day);

        final GridLayout time_tab = (GridLayout) time_fragment.findViewById(R.id.time_grid);
        // Before 9:00 no slot has begun, so all slots are shown with the first selected, and
        // timeTabValue is the first slot.
        if (hour_of_day < 9 ){
            timeTabValue = timeTabs[0];
            createTabView(time_tab,timeTabs,0);
        }else {
            // From 9:00 the slots up to the current hour are dropped. Example at 13:40: skip is 4,
            // labels 0 to 4 ("9am-10am" to "1pm-2pm") are hidden, and timeTabs[5], "2pm-3pm", is
            // both the first shown and timeTabValue.
            int skip_time_range =hour_of_day - 9;
            Logger.d(" skip time val"+skip_time_range);
            timeTabValue = timeTabs[skip_time_range+1];
            Logger.d("default today date val"+timeTabValue);
            createTabView(time_tab,timeTabs,0,skip_time_range);
        }
    }

    /**
     * In list mode only a selected card is required. Otherwise every field is checked without
     * stopping early, so all errors show at once. Each non-empty value is copied into
     * pickupAddress even when others fail. Landmark is copied but not required. For a new address
     * the tag comes from newAddrcheck: 0 is Home, 1 is Work, and 2 (Other) uses the text typed in
     * otherTag_input. In update mode the tag is left as it was.
     */
    private boolean validatenewAddress(){
        Logger.d("address validation called ");
        boolean validate = true;
        if (saveAddressForm.ADDRESS_FORM_LIST == saveAddressValue ){
            if (!address_selected){
                Toast.makeText(getActivity(),getString(R.string.pickup_address_select_list_error),Toast.LENGTH_LONG).show();
                validate = false;
            }
        }else {
            TextView address_line_textView = (TextView) address_fragment.findViewById(R.id.address_flat_no);
            TextView pincode_textView = (TextView) address_fragment.findViewById(R.id.pin_code);
            TextView landmark_textView = (TextView) address_fragment.findViewById(R.id.landmark);
            EditText state_editText = (EditText) address_fragment.findViewById(R.id.address_state);
            // Only state and the Other tag are trimmed; street, pincode and locality are checked
            // as typed, so text of spaces alone passes the empty check.
            String state = state_editText.getText().toString().trim();
            String street = address_line_textView.getText().toString();
            String pincode = pincode_textView.getText().toString();
            String locality = localityTextview.getText().toString();
            String landmark = landmark_textView.getText().toString();
            String otherTagValue = otherTag_input.getText().toString().trim();
            pickupAddress.setLandmark(landmark);

            if (otherTagSelected){
                if (TextUtils.isEmpty(otherTagValue)){
                    otherTag_input.setError(getString(R.string.pickup_address_Tag_empty_error));
                    validate = false;
                }else {
                    pickupAddress.setTag(otherTagValue);
                    Logger.i("Successfull"+pickupAddress.getTag());
                    Logger.i("Successfull"+otherTagValue);

                }
            }
            if (TextUtils.isEmpty(state)){
                state_editText.setError(getString(R.string.pickup_address_street_error));
                validate = false;
            }else {
                pickupAddress.setState(state);
            }

            if (TextUtils.isEmpty(street)){
                address_line_textView.setError(getString(R.string.pickup_address_street_error));
                validate = false;
            }else {
                pickupAddress.setstreetAddress(street);
            }

            if (TextUtils.isEmpty(pincode)){
                pincode_textView.setError(getString(R.string.pickup_address_pincode_error));
                validate = false;
            }else {
                pickupAddress.setPincode(pincode);
            }

            if (TextUtils.isEmpty(locality)){
                localityTextview.setError(getString(R.string.pickup_address_locality_error));
                validate = false;
            }else {
                pickupAddress.setLocality(locality);
            }
            if (saveAddressValue == saveAddressForm.NEW_ADDRESS){
                if (newAddrcheck == -1){
                    Toast.makeText(getActivity(),getString(R.string.pickup_address_Tag_empty_error),Toast.LENGTH_LONG).show();
                    validate = false;
                }else{
                    GridLayout layout = (GridLayout) address_fragment.findViewById(R.id.address_grid);
                    if (newAddrcheck == 0 ){
                        pickupAddress.setTag("Home");
                    }else if (newAddrcheck == 1){
                        pickupAddress.setTag("Work");
                    }
                }
            }else {
                Logger.d("get tag on update "+pickupAddress.getTag());
            }
            // addressFormValidated tracks only the form modes; list mode returns without touching
            // it.
            if (validate){
                addressFormValidated = true;
            }else {
                addressFormValidated = false;
            }
        }
        return validate;

    }


    /**
     * Parses a day plus an hour label. With hha, "2pm" reads as 14:00 and "12pm" as noon. On a
     * parse failure it returns the current moment, which dateCheck then rejects because its own
     * later clock reading is not before it.
     */
    private Date getPickupTime(String _date){
        Date pickupDate;
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hha");
        try {
            pickupDate = formatter.parse(_date);
        }catch (Exception e){
            Logger.d("Exception in parsing date"+Log.getStackTraceString(e));
            pickupDate = new java.util.Date();
        }
        return pickupDate;
    }

    /**
     * Hides all four step panels and the date row; each step view calls it before showing its own
     * panel.
     */
    private void setPickupframeDisable(){
        address_fragment.setVisibility(View.GONE);
        time_fragment.setVisibility(View.GONE);
        weight_fragment.setVisibility(View.GONE);
        confirm_fragment.setVisibility(View.GONE);
        dateLinear.setVisibility(View.GONE);
    }

    /**
     * Order matters: the three setters fill pickupRequest first and the card then reads the values
     * back. Postal code and locality are copied last from pickupAddress, replacing values set
     * earlier by the locality dialog.
     */
    private void setConfirmCardLayout(){

        TextView customer_name = (TextView) confirm_fragment.findViewById(R.id.customer_name);
        TextView customer_phoneNo = (TextView) confirm_fragment.findViewById(R.id.customer_phone);
        TextView customer_addres_textView = (TextView) confirm_fragment.findViewById(R.id.customer_address);
        TextView pickup_weight= (TextView) confirm_fragment.findViewById(R.id.pickup_weight);
        TextView pickup_time = (TextView) confirm_fragment.findViewById(R.id.customer_pickupTime);
        setPickupAddress();
        setPickupTime();
        setPickupWeight();
        customer_name.setText(pickupRequest.getName());
        customer_phoneNo.setText(pickupRequest.getPhone());
        Logger.d("phone no "+pickupRequest.getPhone());
        customer_addres_textView.setText(pickupRequest.getAddress());
        pickupRequest.setPostalCode(pickupAddress.getPincode());
        pickupRequest.setSubLocality(pickupAddress.getLocality());
        pickup_weight.setText(pickupRequest.getEstimateWeight());
        pickup_time.setText(TimeUtility.getUnixTimeStampToDateTime(pickupRequest.getPickupTime().getTime()));
    }

    /**
     * Joins the parts with spaces. Example: street "Flat 4", locality "Sector 9", no landmark,
     * state "State", pincode "123456" gives "Flat 4 Sector 9 State 123456 " with a trailing space;
     * a landmark adds " Landmark: ..." after the locality.
     */
    private void setPickupAddress(){
        String address = pickupAddress.getstreetAddress()+" ";
        address = address + pickupAddress.getLocality()+" ";
        if (!TextUtils.isEmpty(pickupAddress.getLandmark())){
            address = address + " Landmark: "+pickupAddress.getLandmark()+" ";
        }
        address = address + pickupAddress.getState()+" ";
        address = address + pickupAddress.getPincode()+" ";
        Logger.d("Address"+address);
        pickupRequest.setAddress(address);
    }

    private void setPickupWeight(){
        pickupRequest.setEstimateWeight(weightValue);
    }

    /**
     * Takes the slot's start: "2pm-3pm" splits on "-" to "2pm". Today uses today's date, Tomorrow
     * today plus one day, Schedule the box date in schdate, and the joined string goes through
     * getPickupTime. If scheduleValue matches none of the three, the current time is kept.
     */
    private void setPickupTime(){
        Calendar calender = Calendar.getInstance();
        Date timestamp = new Date();
        final String[] timearray = timeTabValue.split("-");
        final String hour = timearray[0];
        Logger.d("schedulevalue "+scheduleValue);
        if(scheduleValue.equals(today)){
            String todayDate = dateFormat.format(calender.getTime());
            String todayDate_string = todayDate +" "+hour;
            timestamp = getPickupTime(todayDate_string);
            Logger.d(timeTabValue+" "+todayDate_string+" "+timestamp);
        }else if(scheduleValue.equals(tomorrow)){
            calender.add(Calendar.DAY_OF_YEAR, 1);
            String tommorrowDate = dateFormat.format(calender.getTime());
            String tommorrowDate_string = tommorrowDate +" "+hour;
            timestamp = getPickupTime(tommorrowDate_string);
            Logger.d(timeTabValue+" "+tommorrowDate_string+" "+timestamp);
        }else if(scheduleValue.equals(schedule)){
            String scheduleDate_string = schdate[dateschscheck]+" "+hour;
            timestamp = getPickupTime(scheduleDate_string);
            Logger.d(timeTabValue+" "+scheduleDate_string+" "+timestamp);
        }
        pickupRequest.setPickupTime(timestamp);
    }

    private void viewWeightLayout(){
        // currentStep drives the Next and Previous switches.
        currentStep = PickupStep.WEIGHT;
        setPickupframeDisable();
        weight_fragment.setVisibility(View.VISIBLE);
        get_weight.setImageResource(R.drawable.weight_header_onclick);
        get_location.setImageResource(R.drawable.location_header);
        get_time.setImageResource(R.drawable.schedule_header);
        address_img.setBackgroundResource(R.drawable.circle_without_shadow);
        time_img.setBackgroundResource(R.drawable.circle_without_shadow);
        get_item.setImageResource(R.drawable.item_header);

    }

    /**
     * Same panel switch for the day and hour step; the date row stays hidden until the Schedule
     * tab is tapped again.
     */
    private void viewScheduleLayout() {
        currentStep = PickupStep.TIME;
        setPickupframeDisable();
        time_fragment.setVisibility(View.VISIBLE);
        get_weight.setImageResource(R.drawable.weight_header);
        get_location.setImageResource(R.drawable.location_header);
        get_time.setImageResource(R.drawable.schedule_header_onclick);
        get_item.setImageResource(R.drawable.item_header);
    }

    /**
     * Next is hidden because submission uses the confirm panel's own button. When a reminder is
     * already stored under this address id, the frequency spinner is hidden and showReminder turns
     * true.
     */
    private void viewConfirmLayout(){
        currentStep = PickupStep.CONFIRM;
        setPickupframeDisable();
        confirm_fragment.setVisibility(View.VISIBLE);
        get_weight.setImageResource(R.drawable.weight_header);
        get_location.setImageResource(R.drawable.location_header);
        get_time.setImageResource(R.drawable.schedule_header);
        get_item.setImageResource(R.drawable.item_header_onclick);
        Logger.d("pickup address id  "+pickupAddress.getId());
        nextButton.setVisibility(View.GONE);
        if (isScrapReminder(pickupAddress.getId())){
            LinearLayout layout_spinner = (LinearLayout) confirm_fragment.findViewById(R.id.layout_spinner);
            layout_spinner.setVisibility(View.GONE);
            showReminder = isScrapReminder(pickupAddress.getId());
        }
    }

    /**
     * Prefers the geocoder's postal code. Otherwise it takes the first six consecutive digits in
     * the stored address string, e.g. "... 123456 ..." gives "123456", and a longer digit run
     * yields its first six. Returns an empty string when nothing matches or geoAddress is null.
     */
    private String getPincode(Address geoAddress){
        Pattern zipPattern = Pattern.compile("(\\d{6})");
        if (geoAddress != null){
            if(!TextUtils.isEmpty(geoAddress.getPostalCode())) {
                return geoAddress.getPostalCode();
            } else if (!TextUtils.isEmpty(UserAddress.getStringifiedAddress())) {
                Matcher zipMatcher = zipPattern.matcher(UserAddress.getStringifiedAddress());
                if (zipMatcher.find()) {
                    return zipMatcher.group(1);
                }
            }
        }

        return "";
    }

    /**
     * A null list is ignored and no dialog opens; otherwise the adapter gets the new localities
     * before the dialog shows them.
     */
    public void setLocalityInSpinner(ArrayList<String> localityArrayList){
        if (localityArrayList != null){
            Logger.d("called set locality array");

            searchLocalityAdapter.updateLocalityList(localityArrayList);

            _searchableListDialog.show(mainActivity.getFragmentManager(),"TAG");
        }
    }
    //http post api call to save new address
    public void addNewAddress(final JSONObject jsonObject){
        // Posts a new address and, on success, stores the server's id, sends the reminder, appends
        // the address to the saved list and writes the list to the session. The progress dialog
        // opens in onStart and onFinish closes it on every outcome.
        Logger.d("address"+jsonObject);
        Logger.d(" print address json "+jsonObject);
        APICall apiCall = new APICall(getActivity().getApplicationContext());
        apiCall.postWithSession(getString(R.string.url_add_address_path), jsonObject, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                mainActivity.showProgressDialogue("Please wait ...");
                Logger.i("DorneRo:MainActivity add address  called ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {
                    String responseStr = new String(response, "UTF-8");
                    JSONObject responseJson = new JSONObject(responseStr);
                    Logger.i("DorneRo:MainActivity add new address onsuccess responseStr: " + responseStr);
                    // A true error flag ends the handler early; onFinish still hides the progress
                    // dialog.
                    boolean isError = responseJson.getBoolean("error");
                    if (isError) {
                        Logger.i("error in adding new address");
                        return;
                    }
                    // add new address in Json
                    try{
                        JSONObject responsedata = responseJson.getJSONObject("data");
                        String address_id = responsedata.getString("_id");
                        // The id goes into pickupAddress and temp_address_id before
                        // updateScrapReminder, which sends temp_address_id, and before
                        // saveScrapReminder, which keys on pickupAddress's id.
                        pickupAddress.setId(address_id);
                        Logger.i("Successfull"+pickupAddress.getId());
                        temp_address_id = pickupAddress.getId();
                        updateScrapReminder();
                        userAddressList.add(pickupAddress);

                        // The whole list, new entry included, is written back to the session as an
                        // object holding an "address" array.
                        JSONArray jsonArray = new JSONArray();
                        for (int i = 0;i<userAddressList.size();i++){
                            jsonArray.put(in.dornero.dornero.entities.Address.Address_to_json(userAddressList.get(i)));
                            Logger.d(" Log after deleting address"+in.dornero.dornero.entities.Address.Address_to_json(userAddressList.get(i)));
                        }
                        JSONObject finaladdress = new JSONObject().put("address",jsonArray);
                        sessionManager.setUserAddress(finaladdress);
                    }catch (Exception e){
                        Logger.d("Exception in updating databasees"+e);
                    }
                    // A local reminder is stored only when none existed for this address when the
                    // confirm panel opened.
                    if (!showReminder){
                        saveScrapReminder(how_offen_you_sell.getSelectedItem().toString(),pickupAddress.getId());
                    }
                    Toast.makeText(getActivity(),"address add sucessfully",Toast.LENGTH_LONG).show();
                    mainActivity.hideProgressDialogue();
                } catch (Exception e) {
                    Logger.i("DorneRo:MainActivity save new address  exception - " + e.getMessage());

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Logger.i("DorneRo:MainActivity save new address  onfailure called");
                String responseStr = "--";
                try {
                    responseStr = new String(errorResponse, "UTF-8");
                } catch (Exception ex) {
                    Logger.i("DorneRo:MainActivity save new address  exception - " + ex.getMessage());
                }

                Logger.i("DorneRo:MainActivity getUserTransactions  called status: " + statusCode + ";; response: " + responseStr);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                mainActivity.hideProgressDialogue();
            }
        });

    }



    //http post call to update an address
    public void UpdateAddress(final JSONObject jsonObject){
        // Posts the edited address, then on success re-serializes the saved list into the session
        // in the same "address" array shape as addNewAddress and stores a local reminder when none
        // existed.
        Logger.d("address"+jsonObject);
        Logger.d(" print address json "+jsonObject);
        APICall apiCall = new APICall(getActivity().getApplicationContext());
        apiCall.postWithSession(getString(R.string.url_update_address), jsonObject, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                mainActivity.showProgressDialogue("Please wait ...");
                Logger.i("DorneRo:MainActivity add address  called ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {
                    String responseStr = new String(response, "UTF-8");
                    JSONObject responseJson = new JSONObject(responseStr);
                    Logger.i("DorneRo:MainActivity add new address onsuccess responseStr: " + responseStr);
                    boolean isError = responseJson.getBoolean("error");
                    if (isError) {
                        Logger.i("error in adding new address");
                        return;
                    }
                    // The edited address is already in the list; the entry with its id is
                    // replaced.
                    try{

                        // The edited entry is the list element itself in update mode, so the
                        // re-serialized list already carries the new field values.
                        JSONArray jsonArray = new JSONArray();

                        for (int i = 0;i< userAddressList.size();i++){
                            in.dornero.dornero.entities.Address _temp_address = userAddressList.get(i);
                            if (_temp_address.getId() == pickupAddress.getId()){
                                userAddressList.set(i, pickupAddress);
                            }
                            jsonArray.put(in.dornero.dornero.entities.Address.Address_to_json(userAddressList.get(i)));
                            Logger.d(" Log after deleting address"+in.dornero.dornero.entities.Address.Address_to_json(userAddressList.get(i)));
                        }
                        JSONObject finaladdress = new JSONObject().put("address",jsonArray);
                        sessionManager.setUserAddress(finaladdress);
                    }catch (Exception e){

                    }

                    if (!showReminder){
                        saveScrapReminder(how_offen_you_sell.getSelectedItem().toString(),pickupAddress.getId());

                    }

                    Toast.makeText(getActivity(),"address add sucessfully",Toast.LENGTH_LONG).show();
                    mainActivity.hideProgressDialogue();
                } catch (Exception e) {
                    Logger.i("DorneRo:MainActivity save new address  exception - " + e.getMessage());

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Logger.i("DorneRo:MainActivity save new address  onfailure called");
                String responseStr = "--";
                try {
                    responseStr = new String(errorResponse, "UTF-8");
                } catch (Exception ex) {
                    Logger.i("DorneRo:MainActivity save new address  exception - " + ex.getMessage());
                }

                Logger.i("DorneRo:MainActivity getUserTransactions  called status: " + statusCode + ";; response: " + responseStr);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                mainActivity.hideProgressDialogue();
            }
        });

    }




    /**
     * Posts only when the current time is strictly before the pickup time; equal or later opens
     * the error dialog. The day and hour formats feed only the log lines.
     */
    private void dateCheck(final JSONObject requestObj){
        Logger.i("Pickup Time:"+pickupRequest.getPickupTime());
        Date curr = Calendar.getInstance().getTime();
        Logger.i("Current Time:"+curr);
        SimpleDateFormat dateFormatnow = new SimpleDateFormat("dd");
        SimpleDateFormat simpleDateFormatHour = new SimpleDateFormat("HH");

        Logger.i("current date:"+dateFormatnow.format(curr).getClass().getName());
        Logger.i("pickup date:"+dateFormatnow.format(pickupRequest.getPickupTime()));

        if(curr.compareTo(pickupRequest.getPickupTime())<0){
            Logger.i("smaller");
            postRequest(requestObj);
        }else {
            Logger.i("Bigger");
            showDateError();
        }


    }

    /**
     * Informs the user that the chosen time has passed; OK only dismisses, leaving the confirm
     * panel open so the time can be changed.
     */
    private void showDateError(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("We can't pickup your scrap at the selected time. Please change your timing for pickup");
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * The progress dialog opens before the call and onFinish closes it on success or failure. On
     * success the address and reminder are saved, a toast and the completion dialog shown, and
     * transactions refreshed even if an earlier step threw.
     */
    private void postRequest(final JSONObject requestObj){
        final MainActivity mainActivityThis = (MainActivity) getActivity();
        APICall apiCall = new APICall(getActivity().getApplicationContext());
        mainActivity.showProgressDialogue("Requesting pickup..");
        apiCall.postWithSession(getString(R.string.url_schedule_pickup_path), requestObj, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                Logger.i("DorneRo:schedule:fragment postRequest called");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Logger.i("DorneRo:schedule:fragment postRequest onsuccess called");
                try {
                    String responseStr = new String(response, "UTF-8");
                    Logger.i("DorneRo:schedule:fragment postRequest onsuccess responseStr: " + responseStr);
                    saveAddressApi();
                    showSuccessToast();
                    // show dialog
                    onTransactionComplete();

                } catch (Exception e) {
                    Logger.e("DorneRo:schedule:fragment postRequest  exception - " + e.getMessage());
                }
                Logger.i("DorneRo:schedule:fragment: updating user transactions");
                mainActivityThis.getUserTransactions();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Logger.i("DorneRo:schedule:fragment postRequest  onfailure called");
                String responseStr = "--";
                try {
                    responseStr = new String(errorResponse, "UTF-8");
                } catch (Exception ex) {
                    Logger.e("DorneRo:schedule:fragment postRequest  exception - " + ex.getMessage());
                }
                showFailureToast("Oh No! There was some error submitting your request! Please try again?");
                Logger.i("DorneRo:schedule:fragment postRequest  called status: " + statusCode + ";; response: " + responseStr);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                mainActivity.hideProgressDialogue();
            }
        });
    }

    /**
     * Cannot be dismissed by back or an outside touch; its only button closes it, switches to the
     * pickups list and reloads the user's addresses.
     */
    private void onTransactionComplete(){
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.schedule_pickup_success_message, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        final Button button = (Button) dialogView.findViewById(R.id.payment_done);
        final android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.i("Moving to pickups list fragment");
                alertDialog.cancel();
                mainActivity.switchFragment(new PickupsListFragment());
                mainActivity.getUserAddress();


            }
        });


        alertDialog.show();
    }

    /**
     * Inflates a custom layout into the toast, shown at the bottom for the long duration.
     */
    public void showSuccessToast(){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.success_toast,
                (ViewGroup) getActivity().findViewById(R.id.success_toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText("Great! Your request has been successfully raised. Hang on tight while we come to you.");

        Toast toast = new Toast(getActivity().getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Same custom toast as the success one, with a failure layout and the given message.
     */
    public void showFailureToast(final String message){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_failure,
                (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(message);

        Toast toast = new Toast(getActivity().getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    /**
     * Builds a new entity on each call from the last geocoded Address. With none, every field is
     * empty or 0.0, which the map code reads as no location. Locality and landmark are not set
     * here.
     */
    private in.dornero.dornero.entities.Address getGeoAddress(){

        in.dornero.dornero.entities.Address geoAddr = new in.dornero.dornero.entities.Address();
        geoAddress = UserAddress.getAddress();

        if (geoAddress != null){
            Logger.d("geoAddress is not null");
            geoAddr.setState(geoAddress.getAdminArea());
            geoAddr.setLatitude(geoAddress.getLatitude());
            geoAddr.setLongitude(geoAddress.getLongitude());
            geoAddr.setstreetAddress(UserAddress.getStringAddress());
            geoAddr.setPincode(getPincode(geoAddress));
        }else {
            geoAddr.setState("");
            geoAddr.setLatitude(0.0);
            geoAddr.setLongitude(0.0);
            geoAddr.setstreetAddress("");
            geoAddr.setPincode("");
        }


        return geoAddr;
    }

    /**
     * Only shows the tag choices and sets NEW_ADDRESS mode; the form itself becomes visible
     * through setAddressValue.
     */
    private void init_NewAddressLayout(){

        LinearLayout address_tag_ViewGroup = (LinearLayout) address_fragment.findViewById(R.id.address_tag_ViewGroup);
        address_tag_ViewGroup.setVisibility(View.VISIBLE);
        saveAddressValue = saveAddressForm.NEW_ADDRESS;
    }

    /**
     * Empties every form field, restores the "New Address" heading and shows the card list instead
     * of the form. It leaves saveAddressValue unchanged, so callers set the mode themselves.
     */
    private void resetAddressForm(){
        TextView address_line_textView = (TextView) address_fragment.findViewById(R.id.address_flat_no);
        pincode_textView = (TextView) address_fragment.findViewById(R.id.pin_code);
        TextView landmark_textView = (TextView) address_fragment.findViewById(R.id.landmark);
        EditText state_editview = (EditText) address_fragment.findViewById(R.id.address_state);
        TextView heading = (TextView) address_fragment.findViewById(R.id.new_address_heading);

        heading.setText("New Address");

        address_line_textView.setText("");
        landmark_textView.setText("");
        localityTextview.setText("");
        state_editview.setText("");
        pincode_textView.setText("");
        newAddress.setVisibility(View.GONE);
        address_list.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after a pickup posts. A new address waits for its server id inside addNewAddress before
     * the reminder calls; update and list modes already have an id and send the reminder at once,
     * in update mode before the update's response.
     */
    private void saveAddressApi(){
        switch (saveAddressValue){
            case UPDATE_ADDRESS:
                Logger.d("Update address");
                UpdateAddress(in.dornero.dornero.entities.Address.Address_to_json(pickupAddress));
                temp_address_id = pickupAddress.getId();
                updateScrapReminder();

                break;
            case NEW_ADDRESS:
                Logger.d("add new address called ");
                // add new address
                addNewAddress(in.dornero.dornero.entities.Address.Address_to_json(pickupAddress));
                break;
            case ADDRESS_FORM_LIST:
                saveScrapReminder(how_offen_you_sell.getSelectedItem().toString(),pickupAddress.getId());
                temp_address_id = pickupAddress.getId();
                updateScrapReminder();
                break;
        }
    }
    /**
     * True when the stored reminder JSON has a key equal to the address id. A missing store or a
     * parse failure gives false.
     */
    private boolean isScrapReminder(String addressid){
        String curr_address_id = addressid;
        JSONObject scrapReminder = null;
        boolean isReminder = false;

        try{
            Logger.d("address id "+curr_address_id+sessionManager.getScrapReminder());
            String scrapReminder_str = sessionManager.getScrapReminder();
            if (scrapReminder_str != null){
                scrapReminder = new JSONObject(scrapReminder_str);
                if (scrapReminder != null){
                    if (scrapReminder.has(curr_address_id)){
                        isReminder = true;
                    }
                }
            }
        }catch (Exception ex){
            Logger.d("exception retreving scrap reminder "+Log.getStackTraceString(ex));
        }
        return isReminder;
    }

    /**
     * Stores weight and a zero picktime under the address id in the session's reminder JSON,
     * keeping other addresses' entries, and sets a repeating alarm every selectedSpinnerVal days.
     */
    private void saveScrapReminder(String scrapReminderVal,String address_id){

        int no_of_days = this.selectedSpinnerVal;
        String scrapReminder_str  = null;
        JSONObject scrapReminder = null;
        scrapReminder_str = sessionManager.getScrapReminder();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("weight",pickupRequest.getEstimateWeight());
            jsonObject.put("picktime",0);
            if (scrapReminder_str != null){
                scrapReminder = new JSONObject(scrapReminder_str);
            }else {
                scrapReminder = new JSONObject();
            }
            scrapReminder.put(pickupAddress.getId(),jsonObject);
            // The mask keeps the low 28 bits of the clock, so the request code cast to int is
            // never negative.
            AlarmManagerBroadcastReceiver.set_repeat_Alarm(getActivity().getApplicationContext(),"scrap_reminder",address_id,no_of_days,(int) (System.currentTimeMillis() & 0xfffffff));
            sessionManager.setScrapReminder(scrapReminder.toString());
            Logger.d("save data scrap reminder ");
        }catch (Exception e){
            Logger.d("scrap reminder json error "+Log.getStackTraceString(e));
        }
    }

    /**
     * Walks the map's entries and returns the key at position id, e.g. position 0 gives the first
     * key in iteration order. Returns null when the position is past the last entry.
     */
    private Integer getElementAtIndex(HashMap scrap_reminder_hasMap,int id){
        Iterator iterator = scrap_reminder_hasMap.entrySet().iterator();
        int n = 0;
        while (iterator.hasNext()){
            Map.Entry entry1 = (Map.Entry) iterator.next();
            if (n == id){
                return (Integer)entry1.getKey();
            }
            n++;
        }
        return null;

    }
    /**
     * Sends a fixed coordinate pair to the maps call and joins the first result's component long
     * names with commas, e.g. "A", "B", "C" gives "A,B,C". Postal code and area components are
     * only logged; nothing is stored.
     */
    public void getgeoaddress(){
        APICall apiCall = new APICall(getActivity().getApplicationContext());
        apiCall.getWithSessionMaps("28.553212,77.174482", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String adress = "";
                try{
                    String responseStr = new String(responseBody, "UTF-8");
                    JSONObject responseObj = new JSONObject(responseStr);
                    Logger.i("responseObj:" + responseObj);
                    JSONArray responsearray = new JSONArray();
                    JSONArray resultresult = responseObj.getJSONArray("results");
                    Logger.i("responseObj:" + resultresult);
                    JSONObject payload1 = resultresult.getJSONObject(0);
                    Logger.i("responseObj:" + payload1);
                    JSONArray addresslist = payload1.getJSONArray("address_components");
                    Logger.i("responseObj:" + addresslist);
                    for(int i = 0; i< addresslist.length();i++){
                        final JSONObject temp = (JSONObject) addresslist.get(i);
                        // The last component gets no trailing comma, so the joined string never
                        // ends with one.
                        if(i == addresslist.length()-1){
                            adress = adress +temp.getString("long_name");
                        }else {
                            adress = adress +temp.getString("long_name")+",";
                        }

                        if(temp.getJSONArray("types").getString(0).equals("postal_code")){
                            Logger.i("responseObj:"+temp.getString("long_name"));
                        }
                        if(temp.getJSONArray("types").getString(0).equals("administrative_area_level_1")&&temp.getJSONArray("types").getString(1).equals("political")){
                            Logger.i("responseObj:"+temp.getString("long_name"));
                        }
                        if(temp.getJSONArray("types").getString(0).equals("administrative_area_level_2")&&temp.getJSONArray("types").getString(1).equals("political")){
                            Logger.i("responseObj:"+temp.getString("long_name"));
                        }
                    }
                    Logger.i("responseObj:"+adress);

                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Compares exactly and case-sensitively, so "home" does not block "Home". A null list means no
     * tag is taken.
     */
    private boolean isAddressTagExist(String tags){
        boolean isTagExist = false;
        if (userAddressList != null){
            for (int i = 0;i < userAddressList.size();i++){
                in.dornero.dornero.entities.Address address = userAddressList.get(i);
                if (tags.equals(address.getTag())){
                    isTagExist = true;
                }
            }
        }

        return isTagExist;
    }


    /**
     * Posts the interval in days and temp_address_id; the response is only logged. Example:
     * spinner on 30 and address id X sends scrapReminderFrequency 30 and addressTagId X.
     */
    public void updateScrapReminder(){

        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("scrapReminderFrequency",selectedSpinnerVal);
            jsonObject.put("addressTagId",temp_address_id);
        }catch (Exception e){

        }
        Logger.i("Successfull"+jsonObject.toString());

        APICall apiCall = new APICall(getActivity().getApplicationContext());
        apiCall.postWithSession(getString(R.string.url_scrap_reminder), jsonObject, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Logger.i("Successfull");
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.i("Successfull2");
                try{
                    String responseStr = new String(responseBody, "UTF-8");
                    Logger.i("Successfull2:"+responseStr);
                }catch (Exception e){

                }

            }
        });

    }

    /**
     * Yes opens the system location settings in a new task; No only logs. Built on mainActivity,
     * so it works from onCreate before the view exists.
     */
    public void showGpsdialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);

        alertDialogBuilder.setMessage(R.string.dialog_message_GPS_settings);
        alertDialogBuilder.setPositiveButton("yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Logger.i("dialog click yes");
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                });

        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Logger.i("dialog click No");
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();


        // show it
        alertDialog.show();
    }



    /**
     * Shows the fee schedule as fixed text; OK only dismisses the dialog.
     */
    void showConvenience(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());


        alertDialogBuilder.setMessage("Please Note\n\nWe will be charging a tiny convenience fee per transaction, which we will deduct from the amount you receive for your scrap. The rates are as follows:\n" +
                "\u20b95 per \u20b9200\n" +
                "\u20b910 per 500\n" +
                "\u20b920 per \u20b91000\n" +
                "\u20b930 per \u20b92500\n" +
                "\u20b950 per \u20b95000\n" +
                "1% above \u20b95000");
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
