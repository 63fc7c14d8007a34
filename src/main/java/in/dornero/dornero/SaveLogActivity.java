/*
 * Shows a "Report error" dialog that collects an optional note to send with the log text passed in
 * the starting intent's "logs" extra. Report sends both through postCrashReport and then finishes
 * the activity; Cancel finishes it without sending. postCrashReport builds a JSON body with "log"
 * and "msg" fields and posts it with the session. Success only logs the reply, and failure shows a
 * connection toast.
 */
package in.dornero.dornero;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.api.APICall;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveLogActivity extends AppCompatActivity {

    private int ACTIVITY_REQUEST_SEND_LOG = 0;

    /**
     * Set while fields are initialised, to the activity itself; it is used to inflate the dialog
     * view and build the dialog.
     */
    private Context context = this;

    private EditText message;

    private String logs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here and held for the Report button, which sends it unchanged as the "log"
        // field.
        logs = getIntent().getStringExtra("logs");
        Logger.d("get logs details in activity");

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.activity_save_log, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptView);

        alertDialogBuilder.setTitle("Report error");
        // Back or a tap outside the dialog closes the activity too, as Cancel does.
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        // Looked up inside the inflated dialog view, because the activity never sets its own
        // content view.
        message = (EditText) promptView.findViewById(R.id.log_message);

        alertDialogBuilder.setPositiveButton("Report", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Logger.d("get logs" + logs);

                Logger.d("message positive"+ String.valueOf(message));

                // With the field found, its trimmed text is the message; otherwise an empty
                // message goes out with the same logs.
                if(message != null) {

                        String crash_msg = message.getText().toString().trim();
                        Logger.d("message is not null"+crash_msg);
                            // A JSONException while building the body is printed and nothing is
                            // posted, but the activity still finishes below.
                            try {
                                postCrashReport(crash_msg, logs);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                }else{

                    try {
                        String crash_msg = "";
                        postCrashReport(crash_msg , logs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // cancel() also fires the cancel listener, so finish() is reached through it as
                // well as on the next line.
                dialogInterface.cancel();
                finish();

            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Logger.d(" CANCEL BUTTON CLICKED " );
                dialogInterface.cancel();
                finish();

            }
        });


        AlertDialog alert1 = alertDialogBuilder.create();

        alert1.show();

    }


    /**
     * Builds {"log": log, "msg": msg} and posts it asynchronously; msg must be non-null, since
     * toString() is called on it.
     */
    public void postCrashReport(String msg ,String log) throws JSONException {

        Logger.d("postcrashreport");

        JSONObject jsonObjecttemp = new JSONObject();

        jsonObjecttemp.put("log", log);
        Logger.i("VALUE:"+jsonObjecttemp.get("log"));

        jsonObjecttemp.put("msg",msg.toString());
        Logger.i("VALUE:"+jsonObjecttemp.get("msg"));

        APICall apiCall = new APICall(getApplicationContext());

        Logger.i("Sending report"+ jsonObjecttemp);

        Logger.d("url crash report"+ getString(R.string.url_crash_report));

        // The reply usually arrives after the Report handler has already finished the activity, so
        // the callbacks only log or toast.
        apiCall.postWithSession(getString(R.string.url_crash_report), jsonObjecttemp,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // A null body makes this constructor throw, and that exception is only logged.
                    String responseStr = new String(responseBody, "UTF-8");
                    JSONObject responseObj = new JSONObject(responseStr);
                    Logger.i("DorneRo:activity:login localAuth: responseStr: " + responseStr + responseObj);

                } catch (Exception e) {

                    Logger.d("Exception occurs"+ e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                Logger.d("on failure"+ error);

                // Shown for any failure status or network error, with SaveLogActivity as the toast
                // context.
                Toast.makeText(SaveLogActivity.this, "Check your internet connection", Toast.LENGTH_LONG).show();

            }


        });


    }
}
