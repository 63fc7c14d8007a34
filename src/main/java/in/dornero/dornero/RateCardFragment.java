/*
 * Shows a three-column grid of rate card items, lets the user select several, and opens a
 * calculation screen for the selection. onCreateView starts a session GET, shows the copy cached
 * in preferences under "rateCardList", and connects the refresh gesture, item taps and the
 * calculate button. A successful response is stored under that key and goes through
 * updateRateCard. That parses the text to a JSONObject and hands it to CreateRateCardJSONTask,
 * which builds RateCardInfo objects in the background and refills the adapter on completion. The
 * selected positions live in the adapter and are mirrored into the field list by each tap.
 */
package in.dornero.dornero;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.adapters.RateCardAdapter;
import in.dornero.dornero.api.APICall;
import in.dornero.dornero.entities.RateCardInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RateCardFragment extends Fragment
{
    /**
     * Simple class name kept as a log tag.
     */
    private final String TAG = RateCardFragment.class.getSimpleName();
    MainActivity mainActivity;
    CalculateRateCard calculateRateCard;
    JSONObject responseObj;
    JSONArray rateObjectArray,selectedArray;
    private RecyclerView recyclerView;
    private RateCardAdapter rateCardAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Positions of the selected items, mirrored from the adapter on each tap and read by the
     * calculate button.
     */
    List<Integer> list = new ArrayList<>();
    private String FragmentName;
    /**
     * Stays null until CreateRateCardJSONTask has parsed a "data" array, so an adapter built
     * before then receives null.
     */
    ArrayList<RateCardInfo> rateCardArrayList = null;
    ArrayList<RateCardInfo> selectedArrayList = new ArrayList<>();
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Takes the activity from the application's current-activity reference rather than from
        // the fragment's own attachment; every MainActivity call in this class goes through this
        // field.
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        Logger.d("oncreate ratecard");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_rate_card, container, false);
        mainActivity.bottomBar.setDefaultTabPosition(0);
        mainActivity.setTitle(R.string.title_ratecard);
        mainActivity.showBottomBar(true);
        mainActivity.bottomBar.setVisibility(View.VISIBLE);
        mainActivity.toolbar.setNavigationIcon(null);

        /**SwipeRefreshLayout initialization **/
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // The network request is started before the grid exists; its result reaches the grid only
        // through updateRateCard and the adapter set up below.
        getRateCardFromNetwork();
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,android.R.color.holo_red_light);

       /** RecyclerView initialization **/
            recyclerView = (RecyclerView)rootView.findViewById(R.id.ratecard_recycler);
            recyclerView.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
            recyclerView.setLayoutManager(layoutManager);
            rateCardAdapter = new RateCardAdapter(getActivity().getApplicationContext(),rateCardArrayList);
            recyclerView.setAdapter(rateCardAdapter);
        // The cached response, if any, fills the grid without waiting for the network; a null or
        // empty value leaves the grid empty.
        String rateCardString = mainActivity.prefs.getString("rateCardList", null);
        updateRateCard(rateCardString);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                getRateCardFromNetwork();
            }
        });

        rateCardAdapter.SetOnItemClickListener(new RateCardAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position, final View v) {
                // The adapter owns the selected positions, so each tap starts from its current
                // list.
                list = rateCardAdapter.getPositions();
                boolean listcontains = false;

                int size = list.size();
                // A tapped position already in the list is deselected. For a list [2, 5] and a tap
                // on 5, the match is at i = 1 and remove(i) uses the int index overload, leaving
                // [2]. A tap on 3 finds no match and falls through to Enterpositions.
                for (int i = 0;i<size;i++)
                {
                    int pos = list.get(i);
                    if(position == pos)
                    {
                        list.remove(i);
                        ImageView Item_image1 = (ImageView) v.findViewById(R.id.select_img);

                        Item_image1.setImageResource(R.drawable.unselected_rate);
                        listcontains = true;
                        break;
                    }
                }
                if(listcontains == false)
                {
                    rateCardAdapter.Enterpositions(position);
                    ImageView Item_image = (ImageView) v.findViewById(R.id.select_img);
                    Item_image.setImageResource(R.drawable.selected_rate_3x);
                }
                // Hands the possibly shortened list back to the adapter so removals are kept.
                rateCardAdapter.setList(list);
            }
        });


        // Resets the field after the tap listener is registered, so the calculate button sees an
        // empty selection until the first tap.
        list = new ArrayList<>();
        TextView calculateText = (TextView)rootView.findViewById(R.id.calculate);
        calculateText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectedArrayList = new ArrayList<>();

                    // With no taps, the user gets a toast and the screen does not change.
                    if(list.size()==0)
                    {
                        Toast.makeText(mainActivity,"No Rate Card Selected",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Copies each selected item in the order the position list holds it.
                        // Positions [4, 1] give the item at index 4 first, then the item at index
                        // 1.
                        for(int j=0;j <list.size();j++)
                        {
                            selectedArrayList.add(j,rateCardArrayList.get(list.get(j)));
                            RateCardInfo rt = selectedArrayList.get(j);
                        }
                        calculateRateCard = calculateRateCard.newInstance(selectedArrayList);
                        mainActivity.switchFragment(calculateRateCard);
                    }
               }

        });
        return rootView;
    }
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

    }
    @Override
    public void onDetach()
    {
        super.onDetach();

    }
    /**
     * Converts density-independent pixels to whole pixels with the screen's metrics. For example,
     * 8 dp at a density of 2.0 gives 16.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
    /**
     * Parses on the calling thread and builds the list on a background thread. Null or empty input
     * and text that is not a JSON object end here with no change to the grid.
     */
    public void updateRateCard(String rateCardString)
    {
        if(rateCardString == null || rateCardString.length() == 0) {
            return;
        }

        JSONObject rateCardObj;
        try
        {
            rateCardObj = new JSONObject(rateCardString);
        }
        catch (Exception e)
        {
            System.out.println("Exception occurs"+e.getMessage());
            return;
        }
        Logger.d("updateRateCard");
        CreateRateCardJSONTask createRateCardJSONTask = new CreateRateCardJSONTask();
        createRateCardJSONTask.execute(rateCardObj);
    }
    /**
     * Only a response whose "error" is null or absent is cached and shown. Anything else,
     * including an unparsable body, is thrown into an empty catch, so the grid keeps its current
     * contents.
     */
    public void getRateCardFromNetwork()
    {
        Logger.d("getRateCardFromNetwork");
        APICall apiCall  = new APICall(mainActivity.getApplicationContext());
        apiCall.getWithSession(getString(R.string.url_ratecard_path),new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {
                    // The body is decoded as UTF-8 before it is parsed and stored.
                    String responseStr = new String(responseBody, "UTF-8");
                    Logger.i("RatecardFramgment: "+responseStr);
                    JSONObject tempObj = new JSONObject(responseStr);
                    if(tempObj.isNull("error")) {
                        // The raw response text is cached, so the next onCreateView can show it
                        // before the network replies.
                        mainActivity.prefs.edit().putString("rateCardList", responseStr).apply();
                        updateRateCard(responseStr);
                    }
                    else {
                        throw new Exception("Error in ratecard response");
                    }
                }
                catch (Exception e){

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onRetry(int retryNo) {

                // The default retry handling runs only while the refresh layout exists.
                if (swipeRefreshLayout == null)
                {
                    System.out.println("swipe refresh layout null onretry");
                }
                else{
                    System.out.println("swipe refresh layout not null onretry");
                    super.onRetry(retryNo);
                }
            }

            // Runs after both success and failure, so the refresh spinner stops in either case.
            @Override
            public void onFinish() {
                super.onFinish();
                if (swipeRefreshLayout == null)
                {
                    System.out.println("got null");
                }
                else if(swipeRefreshLayout!=null)
                {
                    System.out.println("not null");
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Turns the "data" array into RateCardInfo objects. doInBackground runs off the main thread
     * and assigns the fragment's fields, and onPostExecute touches the adapter on the main thread.
     */
    class CreateRateCardJSONTask extends AsyncTask<JSONObject, Void, ArrayList<RateCardInfo>> {
        String TAG = CreateRateCardJSONTask.class.getSimpleName();
        @Override
        protected ArrayList<RateCardInfo> doInBackground(JSONObject... params)
        {
            JSONObject object = params[0];
            try {
                // Each entry must have "name", "icon", "price" and "unit", or a JSONException ends
                // the loop. The icon is appended to the base URL string, so an icon "a.png"
                // becomes the base URL followed by "a.png".
                JSONArray jsonArray = object.getJSONArray("data");
                rateObjectArray = jsonArray;
                // A fresh list replaces the field before filling. An entry that fails midway
                // therefore returns only the entries parsed before it.
                rateCardArrayList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject credObj = jsonArray.getJSONObject(i);
                    String itemName = credObj.getString("name");
                    String itemIcon = credObj.getString("icon");
                    String itemprice = credObj.getString("price");
                    String itemunit = credObj.getString("unit");
                    Logger.d("ratecarditemname"+itemName+" ratecardprice"+itemprice);
                    RateCardInfo rateList = new RateCardInfo(itemName,getString(R.string.url_base_url)+itemIcon,itemprice,itemunit);
                    rateCardArrayList.add(i,rateList);
                }

            }
            catch (JSONException e)
            {
                // Null when the first object has no "data"; onPostExecute then keeps the grid.
                return rateCardArrayList;
            }

            Logger.i("Total no of card item " + rateCardArrayList.size());
            return rateCardArrayList;
        }
        @Override
        protected void onPostExecute(ArrayList<RateCardInfo> rateCardInfos) {
            // An empty or null result leaves the current grid as it is.
            if(rateCardInfos==null || rateCardInfos.size() == 0) return;
            System.out.println("list value"+rateCardInfos);
            if(rateCardAdapter!=null)
            {
                System.out.println("ratecard is not null");
                // Replaces the adapter's contents in place, so the RecyclerView keeps the same
                // adapter.
                rateCardAdapter.clear();
                rateCardAdapter.addAll(rateCardInfos);
            }
            else
            {
                // Fallback when no adapter exists yet: one is created and attached here, then
                // filled with the parsed items.
                rateCardAdapter = new RateCardAdapter(getActivity().getApplicationContext(),rateCardArrayList);
                recyclerView.setAdapter(rateCardAdapter);
                System.out.println("ratecardadapter is null");
                rateCardAdapter.addAll(rateCardInfos);
            }
        }
    }
}
