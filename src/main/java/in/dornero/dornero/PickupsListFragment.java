package in.dornero.dornero;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
 * The Transactions tab: one card per pickup request. The list MainActivity cached under
 * "userTransactions" is shown first, then the list is fetched again (also on pull down), cached
 * and shown. A card opens the request's details.
 */
public class PickupsListFragment extends Fragment {

    MainActivity mainActivity;
    TransactionCardAdapter transactionCardAdapter;
    TransactionsStore transactionsStore = new TransactionsStore();
    SwipeRefreshLayout swipe_pickups;
    TextView pickups_empty;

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
        mainActivity.toolbar.setNavigationIcon(null);

        pickups_empty = (TextView) rootView.findViewById(R.id.pickups_empty);
        RecyclerView pickupsRecycler = (RecyclerView) rootView.findViewById(R.id.pickups_recycler);
        pickupsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        transactionCardAdapter = new TransactionCardAdapter(getActivity(), null);
        pickupsRecycler.setAdapter(transactionCardAdapter);

        swipe_pickups = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_pickups);
        swipe_pickups.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipe_pickups.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTransactionsFromNetwork();
            }
        });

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

    /**
     * Throws before anything changes when the text is not a JSON array of objects.
     */
    public void showTransactions(String transactionsArr) throws JSONException {
        JSONArray jsonTransactionsArr = new JSONArray(transactionsArr);
        ArrayList<Transaction> transactions = new ArrayList<>();
        for (int i = 0; i < jsonTransactionsArr.length(); i++) {
            transactions.add(Transaction.jsonToTransaction(jsonTransactionsArr.getJSONObject(i)));
        }
        transactionsStore.setTransactions(transactions);
        transactionCardAdapter.setTransactions(transactionsStore.getTransactions());
        pickups_empty.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void getTransactionsFromNetwork() {
        APICall apiCall = new APICall(mainActivity.getApplicationContext());
        apiCall.getWithSession(getString(R.string.url_user_transactions_path), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String responseStr = new String(response, "UTF-8");
                    Logger.i("Scrapio:pickuplist:fragment onsuccess responseStr: " + responseStr);
                    showTransactions(responseStr);
                    mainActivity.prefs.edit().putString("userTransactions", responseStr).commit();
                } catch (Exception e) {
                    Logger.i("Scrapio:pickuplist:fragment exception - " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Logger.i("Scrapio:pickuplist:fragment onfailure called status: " + statusCode);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                swipe_pickups.setRefreshing(false);
            }
        });
    }
}
