/*
 * Lists cancellation reasons and, when one is tapped, asks the server to cancel the request
 * identified by reqid for that reason. The tapped text is mapped to a numeric reason id and sent
 * with a session GET through APICall, with a progress dialog shown until a response arrives. On
 * success the current MainActivity reloads and shows the transactions screen, and on failure a
 * toast reports the error. The activity is looked up from DorneroApplication in getView and is
 * then used by the click and response handlers.
 */
package in.dornero.dornero.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.DorneroApplication;
import in.dornero.dornero.Logger;
import in.dornero.dornero.MainActivity;
import in.dornero.dornero.R;
import in.dornero.dornero.RateCardFragment;
import in.dornero.dornero.api.APICall;

import java.util.ArrayList;

public class CancelTransactionAdapter extends BaseAdapter {
    ArrayList<String> arrayList = null;
    Context context;
    LayoutInflater layoutInflater;
    ProgressDialog progressDialog;
    RateCardFragment rateCardFragment;
    MainActivity mainActivity;
    /**
     * Request id sent with every cancellation from this adapter, placed into the query string as
     * given.
     */
    String reqid;

    public CancelTransactionAdapter(Context context, ArrayList<String> arrayList,String reqid) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.arrayList = arrayList;
        this.reqid=reqid;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null)
            view = layoutInflater.inflate(R.layout.cancel_content, viewGroup, false);

        // Read on every getView, so the handlers use whichever activity was current when a row was
        // last bound.
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        final TextView textView = (TextView) view.findViewById(R.id.cancel_menu);
        textView.setText(arrayList.get(i));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap stores a new dialog in the shared field, and the response handlers
                // dismiss whatever that field holds when they run.
                progressDialog = new ProgressDialog(mainActivity);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Cancelling Request");
                progressDialog.show();
                APICall apiCall=new APICall(mainActivity.getApplication());
                // map the chosen reason text to the server's reason id
                int temp=0;
                // Matching is exact on the displayed text. Any other text, including a changed
                // spelling, keeps reason id 0.
                switch (textView.getText().toString()) {
                    case "No Digital Weighing Scale":  temp=2;
                        break;
                    case "Vendor did not reach on time":  temp=3;
                        break;
                    case "Price too low":  temp=7;
                        break;
                    case "I am not ready for pickup":  temp=9;
                        break;
                    case "Vendor asked to cancel":  temp=11;
                        break;
                    default:
                        break;
                }
                Logger.i("ID:"+temp);
                // For example, reqid 42 with "Price too low" requests
                // /api/requests/cancel?requestId=42&reason=7.
                apiCall.getWithSession("/api/requests/cancel?requestId="+reqid+"&reason="+temp, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i,Header[] header, byte[] bytes) {
                        // The dialog is dismissed before it is handed to refreshTransaction.
                        mainActivity.getUserTransactions();
                        progressDialog.dismiss();
                        mainActivity.setTitle("Transactions");
                        mainActivity.refreshTransaction(progressDialog);
                        Toast.makeText(mainActivity,"Transaction Cancelled Successfully",Toast.LENGTH_SHORT).show();
                        mainActivity.showBottomBar(true);
                    }
                    @Override
                    public void onFailure(int i, Header[] header, byte[] bytes, Throwable throwable) {
                        // Both outcomes dismiss the dialog, so it closes once a response arrives.
                        Toast.makeText(mainActivity, "Error!! Couldn't Cancel Transaction. Try again later", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                });
            }
        });
        return view;
    }
}
