/*
 * Shows one transaction's details screen from values passed in through newInstance, which packs
 * them into the argument bundle as strings. onCreate unpacks the scalar values, and onCreateView
 * fills the header. It then picks colours, images and visible sections by matching the status
 * text. For completed transactions it also parses the item list into table rows. The shared
 * activity toolbar gets a back action. The cancel and invoice buttons hand the transaction id to
 * the cancel screen or to a session GET request that mails the details.
 */
package in.dornero.dornero;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.api.APICall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass showing the details of a transaction.
 * Use the {@link AllDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AllDetailsFragment extends Fragment {

    /**
     * Taken from the application's current activity, not from the attach context, and fetched
     * again in onCreateView; it drives the title, bottom bar, toolbar, fragment switching and
     * toasts.
     */
    MainActivity mainActivity;
    HelpDetailsFragment helpDetailsFragment;
    /**
     * Argument keys in order: status, date, total, id, the item list as JSON text, and the cancel
     * reason code as decimal text.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";
    private static final String ARG_PARAM6 = "param6";
    TextView transaction_id_text;
    public String status;
    public String date;
    public String total;
    public String id;
    public JSONObject JObTemp;
    /**
     * Parsed from the item argument only when the status is "Completed"; it stays null if that
     * text does not parse.
     */
    public JSONArray JTemp;
    CancelTransactionFragment cancelTransactionFragment;
    /**
     * Cancel reason code; only 2, 3, 7, 9 and 11 have a reason text below, and it stays 0 when
     * there are no arguments.
     */
    int cancel_selected;
    private String mParam1;
    private String mParam2;
    private View rootView = null;
    private OnFragmentInteractionListener mListener;

    public AllDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Transaction status.
     * @param param2 Transaction date.
     * @param param3 Transaction total.
     * @param param4 Transaction id.
     * @param param5 Items of the transaction, may be null.
     * @param param6 Selected cancel reason.
     * @return A new instance of fragment AllDetailsFragment.
     */
    public static AllDetailsFragment newInstance(String param1, String param2, String param3, String param4, JSONArray param5, int param6) {
        System.out.println("json temp" + param5);
        AllDetailsFragment fragment = new AllDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        args.putString(ARG_PARAM4, param4);


        // A null item list is stored as an empty string so the argument is always a string;
        // parsing "" later throws, is caught, and no item rows are built.
        String temp;
        if (param5 == null) {
            Logger.d("JTemp is null");
            temp = "";
        } else
            temp = param5.toString();
        args.putString(ARG_PARAM5, temp);
        // The int travels as text and is parsed back with Integer.valueOf in onCreate, e.g. 7
        // becomes "7" and then 7 again.
        args.putString(ARG_PARAM6, Integer.toString(param6));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The activity is fetched before super.onCreate so the bottom bar is hidden while the
        // details screen is showing.
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        mainActivity.showBottomBar(false);
        super.onCreate(savedInstanceState);

        // Without arguments, status, date, total and id stay null and cancel_selected stays 0.
        if (getArguments() != null) {
            status = getArguments().getString(ARG_PARAM1);
            date = getArguments().getString(ARG_PARAM2);
            total = getArguments().getString(ARG_PARAM3);
            id = getArguments().getString(ARG_PARAM4);

            cancel_selected = Integer.valueOf(getArguments().getString(ARG_PARAM6));
            Logger.i("Object:" + cancel_selected);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();


        // Inflated with attachToRoot false; the container only supplies layout parameters, and the
        // fragment manager adds the returned view.
        rootView = inflater.inflate(R.layout.fragment_all_details, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.MyToolbar);
        toolbar.setTitle("");
        mainActivity.setTitle("Details");
        mainActivity.showBottomBar(false);
        // The activity's shared toolbar gets a back arrow whose click pops the back stack, which
        // returns from this screen.
        mainActivity.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mainActivity.toolbar.setNavigationContentDescription("Back");
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        final CollapsingToolbarLayout collapsingToolbarLayout = rootView.findViewById(R.id.collapse_toolbar);
        TextView date_transaction = rootView.findViewById(R.id.transaction_date);
        TextView total_sum = rootView.findViewById(R.id.total_sum);
        transaction_id_text = rootView.findViewById(R.id.transaction_id_text);
        TextView status_text = rootView.findViewById(R.id.status_text);
        TextView trans_status = rootView.findViewById(R.id.trans_status);
        LinearLayout send_invoice = rootView.findViewById(R.id.send_invoice);
        ImageButton invoice_btn = rootView.findViewById(R.id.invoice_btn);
        ImageButton cancel_button = rootView.findViewById(R.id.cancel_button);
        ImageView trans_status_img = rootView.findViewById(R.id.trans_status_img);
        ImageView status_small_img = rootView.findViewById(R.id.status_small_img);
        LinearLayout help_cancel_transaction = rootView.findViewById(R.id.help_cancel_transaction);

        // All three optional sections start hidden and the status branches reveal them; a status
        // matching none of the four strings below leaves all three hidden.
        final TableLayout detailsTable = rootView.findViewById(R.id.detailsTable);
        help_cancel_transaction.setVisibility(View.GONE);
        send_invoice.setVisibility(View.GONE);
        detailsTable.setVisibility(View.GONE);

        // Values are shown exactly as received, with no formatting.
        date_transaction.setText(date);
        total_sum.setText(total);
        transaction_id_text.setText(id);
        status_text.setText(status);
        trans_status.setText(status);


        // Status matching is exact and case-sensitive; "Pending" and "Under Process" get identical
        // treatment, with the caution images and the help/cancel section shown.
        if (status.equals("Pending")) {
            trans_status_img.setImageDrawable(getResources().getDrawable(R.drawable.cautionimg));
            status_small_img.setImageDrawable(getResources().getDrawable(R.drawable.status_pending2));
            status_text.setTextColor(Color.parseColor("#b89c1c"));
            help_cancel_transaction.setVisibility(View.VISIBLE);
            detailsTable.setVisibility(View.GONE);
            collapsingToolbarLayout.setContentScrimColor(Color.parseColor("#b89c1c"));
        }

        if (status.equals("Cancelled")) {
            trans_status_img.setImageDrawable(getResources().getDrawable(R.drawable.cancel));
            status_small_img.setImageDrawable(getResources().getDrawable(R.drawable.status_cancel));
            status_text.setTextColor(Color.parseColor("#f94444"));
            help_cancel_transaction.setVisibility(View.GONE);
            detailsTable.setVisibility(View.GONE);
            collapsingToolbarLayout.setContentScrimColor(Color.parseColor("#f94444"));
            // The reason text replaces "Cancelled" in the small status label, e.g. code 7 shows
            // "Price too low"; any other code, including the default 0, leaves the status text as
            // it was.
            if (cancel_selected == 2)
                status_text.setText("No Digital Weighing Scale");
            else if (cancel_selected == 3)
                status_text.setText("Vendor did not reach on time");
            else if (cancel_selected == 7)
                status_text.setText("Price too low");
            else if (cancel_selected == 9)
                status_text.setText("I am not ready for pickup");
            else if (cancel_selected == 11)
                status_text.setText("Vendor asked to cancel");
        }
        Logger.d("status" + status);
        // Only this branch shows the item table and the invoice section; the status images keep
        // their layout defaults.
        if (status.equals("Completed")) {
            status_text.setTextColor(Color.parseColor("#03844a"));
            collapsingToolbarLayout.setContentScrimColor(Color.parseColor("#03844a"));
            help_cancel_transaction.setVisibility(View.GONE);
            detailsTable.setVisibility(View.VISIBLE);
            send_invoice.setVisibility(View.VISIBLE);

            try {
                // An empty argument (items were null) throws here, the exception is printed, and
                // JTemp stays null, so the table stays empty.
                JTemp = new JSONArray(getArguments().getString(ARG_PARAM5));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (JTemp != null) {
                    int k = 0;
                    // k always equals i + 1, so the first row (k = 1) gets the second colour, the
                    // second row the first colour, and so on alternately.
                    for (int i = 0; i < JTemp.length(); i++) {
                        k++;
                        // Rows are inflated without a parent, so they get their layout parameters
                        // when addView puts them into the table.
                        LayoutInflater inflat = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View row = inflat.inflate(R.layout.content_details_list, null);
                        // alternate row backgrounds
                        if (k % 2 == 0) {
                            row.setBackgroundColor(Color.parseColor("#e5e5e5"));
                        } else {
                            row.setBackgroundColor(Color.parseColor("#f0f0f0"));
                        }

                        TextView tv1 = row.findViewById(R.id.item_name);
                        TextView tv2 = row.findViewById(R.id.item_quantity);
                        TextView tv3 = row.findViewById(R.id.item_unit);
                        TextView tv4 = row.findViewById(R.id.item_unitPrice);
                        // Each element must be an object with name, quantity, unit and unitPrice;
                        // a missing key throws JSONException, which ends the loop silently while
                        // the rows already added stay visible.
                        JSONObject jsonTemp = JTemp.getJSONObject(i);
                        tv1.setText(jsonTemp.getString("name"));
                        tv2.setText(jsonTemp.getString("quantity"));
                        tv3.setText(jsonTemp.getString("unit"));
                        tv4.setText(jsonTemp.getString("unitPrice"));
                        detailsTable.addView(row);
                    }
                }
            } catch (JSONException e) {

            }
        }

        if (status.equals("Under Process")) {
            trans_status_img.setImageDrawable(getResources().getDrawable(R.drawable.cautionimg));
            status_small_img.setImageDrawable(getResources().getDrawable(R.drawable.status_pending2));
            status_text.setTextColor(Color.parseColor("#b89c1c"));
            help_cancel_transaction.setVisibility(View.VISIBLE);
            detailsTable.setVisibility(View.GONE);
            collapsingToolbarLayout.setContentScrimColor(Color.parseColor("#b89c1c"));
        }


        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel screen receives only the transaction id, not the status or items.
                cancelTransactionFragment = CancelTransactionFragment.newInstance(id);
                mainActivity.switchFragment(cancelTransactionFragment);
                mainActivity.setTitle("Cancel");
            }
        });


        invoice_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APICall apiCall = new APICall(mainActivity.getApplicationContext());
                // A GET with the session attached, with the id appended unencoded as the requestId
                // query parameter; the outcome is reported only through a toast.
                apiCall.getWithSession(getString(R.string.url_email_send) + "?requestId=" + id, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Toast.makeText(mainActivity, "Transaction Details sent to your mail", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast.makeText(mainActivity, "Couldn't Send Mail", Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
        return rootView;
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
        // Clears the listener reference when the fragment leaves its activity.
        mListener = null;
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
