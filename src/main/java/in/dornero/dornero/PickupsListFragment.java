/*
 * Fills the Transactions tab in two passes. onCreateView first shows the JSON array text cached in
 * SharedPreferences, then getTransactionsFromNetwork asks the server with the session and, on
 * success, shows the reply and caches it. Both passes go through showTransactions, which parses
 * the array into Transaction objects, puts them in a TransactionsStore and hands the store's list
 * to the adapter, so the later reply replaces the cached list. mainActivity must be set in
 * onCreateView before the network callback uses it.
 */
package in.dornero.dornero;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.adapters.TransactionCardAdapter;
import in.dornero.dornero.api.APICall;
import in.dornero.dornero.entities.Transaction;
import in.dornero.dornero.entities.TransactionsStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The Transactions tab: the list cached under "userTransactions" is shown, then fetched again,
 * cached and shown.
 */
public class PickupsListFragment extends Fragment {

    MainActivity mainActivity;
    TransactionCardAdapter transactionCardAdapter;
    TransactionsStore transactionsStore = new TransactionsStore();

    public PickupsListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pickups_list, container, false);
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        mainActivity.bottomBar.setDefaultTabPosition(2);
        mainActivity.setTitle("Transactions");
        mainActivity.showBottomBar(true);
        mainActivity.bottomBar.setVisibility(View.VISIBLE);
        // Null clears the back arrow that screens opened from a tab put on the shared toolbar.
        mainActivity.toolbar.setNavigationIcon(null);

        RecyclerView pickupsRecycler = (RecyclerView) rootView.findViewById(R.id.pickups_recycler);
        pickupsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no list; showTransactions fills it once text has been parsed.
        transactionCardAdapter = new TransactionCardAdapter(getActivity(), null);
        pickupsRecycler.setAdapter(transactionCardAdapter);

        // Defaults to an empty JSON array, so a first run with no cache parses to an empty list
        // instead of failing.
        String transactionsArr = mainActivity.prefs.getString("userTransactions", "[]");
        Logger.i("Scrapio:pickuplist:fragment oncreate transactionsArr: " + transactionsArr);
        try {
            showTransactions(transactionsArr);
        } catch (JSONException e) {
            Logger.d("Scrapio:pickuplist:fragment cached transactions unreadable " + e.getMessage());
        }
        getTransactionsFromNetwork();
        return rootView;
    }

    public void showTransactions(String transactionsArr) throws JSONException {
        JSONArray jsonTransactionsArr = new JSONArray(transactionsArr);
        ArrayList<Transaction> transactions = new ArrayList<>();
        for (int i = 0; i < jsonTransactionsArr.length(); i++) {
            // An element that is not an object throws JSONException out of the method before
            // setTransactions, so the adapter keeps its earlier list.
            transactions.add(Transaction.jsonToTransaction(jsonTransactionsArr.getJSONObject(i)));
        }
        transactionsStore.setTransactions(transactions);
        transactionCardAdapter.setTransactions(transactionsStore.getTransactions());
    }

    public void getTransactionsFromNetwork() {
        APICall apiCall = new APICall(mainActivity.getApplicationContext());
        apiCall.getWithSession(getString(R.string.url_user_transactions_path), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The stored text is this raw reply, so the next start shows exactly what the
                    // server last sent.
                    String responseStr = new String(response, "UTF-8");
                    Logger.i("Scrapio:pickuplist:fragment onsuccess responseStr: " + responseStr);
                    showTransactions(responseStr);
                    // Caching comes after showTransactions, so a reply that fails to parse throws
                    // first and is never stored, and the last readable cache is kept.
                    mainActivity.prefs.edit().putString("userTransactions", responseStr).commit();
                } catch (Exception e) {
                    Logger.i("Scrapio:pickuplist:fragment exception - " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed request leaves the cached list on screen.
                Logger.i("Scrapio:pickuplist:fragment onfailure called status: " + statusCode);
            }
        });
    }
}
