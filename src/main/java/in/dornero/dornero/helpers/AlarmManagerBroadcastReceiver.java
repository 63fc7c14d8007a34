/*
 * Handles the app's alarm broadcasts and schedules them. An alarm carries two extras: a type and
 * an address id. A "scrap_reminder" alarm posts a notification that opens MainActivity. An
 * "auto_raise_pickup" alarm builds a pickup Request from the stored session and from the saved
 * scrap-reminder JSON for that address, then posts it to the server through postRequest. The two
 * static methods schedule these broadcasts. The caller's unique int is the PendingIntent request
 * code, and it is what keeps alarms for different addresses apart.
 */
package in.dornero.dornero.helpers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import in.dornero.dornero.DorneroApplication;
import in.dornero.dornero.Logger;
import in.dornero.dornero.MainActivity;
import in.dornero.dornero.R;
import in.dornero.dornero.api.APICall;
import in.dornero.dornero.entities.Address;
import in.dornero.dornero.entities.Request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * The system creates a new receiver for each broadcast, so the activity field below is read again
 * on every alarm.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {


    /**
     * Captured once, when the receiver is created, from the activity the application reports as
     * current. postRequest shows and hides its dialog through it when there is one; it is null
     * when the alarm starts the app.
     */
    MainActivity activity = (MainActivity) DorneroApplication
            .getInstance().getCurrentActivity();

    /**
     * Extra key that holds the alarm type; onReceive compares its value with "scrap_reminder" and
     * "auto_raise_pickup".
     */
    public static final String ALARM_TYPE = "alarm_type";
    /**
     * Extra key that holds the address id, which is matched against the ids of the stored user
     * addresses.
     */
    public static final String ALARM_ADDRESS = "alarm_address";

    // onReceive called when an alarm triggers
    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without extras does nothing. An alarm type other than the two handled below is
        // ignored too.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.getString(ALARM_TYPE).equals("scrap_reminder")) {
                // open app when user presses on notification
                Intent notificationIntent = new Intent(context,
                        MainActivity.class);
                // Building a back stack from MainActivity's declared parents means Back from the
                // opened screen follows that hierarchy instead of leaving the app.
                TaskStackBuilder stackBuilder =
                        TaskStackBuilder.create(context);
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(notificationIntent);

                // FLAG_UPDATE_CURRENT lets a later reminder reuse request code 0 and still refresh
                // the intent behind the notification.
                PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(
                        context);
                Notification notification = builder
                        .setContentTitle("Dornero Scrap Reminder")
                        .setContentText("Sell your scrap on dornero")
                        .setTicker("New Dornero Alert")
                        .setSmallIcon(R.drawable.dornero_logo)
                        .setLargeIcon(
                                BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setContentIntent(pendingIntent).build();

                // The fixed id 0 given to notify below makes each new reminder replace any earlier
                // one still shown, so they do not stack.
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                // All notifications should go through NotificationManager
                notificationManager.notify(0, notification);
            } else if (extras.getString(ALARM_TYPE).equals("auto_raise_pickup")) {
                // The address chosen when the alarm was scheduled; it selects both the stored
                // address and that address's reminder entry.
                String address_id = extras.getString(ALARM_ADDRESS);
                SessionManager sessionManager = new SessionManager(context);
                Request requestPickup = new Request();
                requestPickup.setName(sessionManager.getUserName());
                requestPickup.setPhone(sessionManager.getUserPhone());
                requestPickup.setEmail(sessionManager.getUserEmail());

                // If several stored addresses share the id, the last one wins. If none matches,
                // postal code, locality and address stay unset on the request.
                ArrayList<Address> userAddress = sessionManager.getUserDetails().getAddress();
                for (int i = 0; i < userAddress.size(); i++) {
                    Address address = userAddress.get(i);
                    if (address.getId().equals(address_id)) {
                        requestPickup.setPostalCode(address.getPincode());
                        requestPickup.setSubLocality(address.getLocality());
                        requestPickup.setAddress(Address.getpickupAddress(address));
                    }

                }


                // The stored reminder is a JSON object keyed by address id, and each entry holds
                // "picktime" in milliseconds and "weight". With no stored reminder the request is
                // still posted, but without pickup time, weight or message.
                String reminderData = sessionManager.getScrapReminder();
                if (reminderData != null) {
                    // A parse failure is logged and nothing is posted.
                    try {
                        JSONObject jsonObject_main = new JSONObject(reminderData);
                        reminderData = jsonObject_main.getString(address_id);
                        JSONObject jsonObject = new JSONObject(reminderData);

                        Long picktime = jsonObject.getLong("picktime");

                        // no pickup time stored: schedule for tomorrow at 11
                        if (picktime == 0) {
                            // Only the day and the hour change, so minutes and seconds come from
                            // the current time. For example, an alarm firing at 09:40 on the 5th
                            // gives 11:40 on the 6th.
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.DAY_OF_YEAR, 1);
                            calendar.set(Calendar.HOUR_OF_DAY, 11);
                            requestPickup.setPickupTime(new Date(calendar.getTimeInMillis()));
                        } else {
                            requestPickup.setPickupTime(new Date(picktime));
                        }
                        requestPickup.setEstimateWeight(jsonObject.getString("weight"));
                        requestPickup.setMessage("auto raised by scrap reminder ");
                    } catch (Exception e) {
                        Logger.d("exeption in retreiving scrapreminder");
                        return;
                    }
                }
                // The request JSON built from requestPickup is sent even when address matching or
                // the reminder lookup filled in nothing.
                postRequest(context, Request.request_to_json(requestPickup));
            }
        }
    }


    /**
     * Schedules a repeating alarm at hour 10, keeping the current minutes. The first trigger is
     * one interval after today's. The interval is the distance to the same time 15 days, or 1, 2
     * or 3 months, later. Any other days value leaves the interval at 0.
     */
    public static void set_repeat_Alarm(Context context, String alarm_type, String address_id, int days, int unique) {


        // For example, at 14:25 on 31 January in a non-leap year with days 30, hour 10 gives 10:25
        // on 31 January. Month plus one gives the lenient date 31 February, which rolls over to 3
        // March, so the interval is 31 days.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        //  time set 10 am
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        /** Creating a bundle object to pass the alarm type and address id to the receiver */
        Bundle bundle = new Bundle();
        bundle.putString(ALARM_TYPE, alarm_type);
        bundle.putString(ALARM_ADDRESS, address_id);

        intent.putExtras(bundle);

        // This is today at 10 with the current minutes, not the real current time, so the interval
        // below is measured from it.
        long now = calendar.getTimeInMillis();
        // Flags 0 returns any existing matching PendingIntent unchanged. Intents differing only in
        // extras match, so reusing a request code replaces that earlier alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, unique, intent, 0);


        // Calendar is lenient, so a day past the month's end rolls into the next month; for
        // example, the 20th plus 15 becomes the 5th of the following month.
        if (days == 15) {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 15);
        } else if (days == 30) {
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
        } else if (days == 60) {
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 2);
        } else if (days == 90) {
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 3);
        }
        // The interval is fixed here, so later repeats do not follow calendar months. The first
        // trigger is one interval on, so an alarm set past hour 10 does not fire straight away.
        long repeat = calendar.getTimeInMillis();
        // setInexactRepeating lets the system shift and batch the triggers, so reminders can
        // arrive later than the computed times.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        /** Creating an alarm which executes this receiver at the specified time repeatedly */
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, repeat, repeat - now, pi);

    }


    /**
     * Fires a single broadcast at the given wall-clock time in epoch milliseconds. RTC_WAKEUP
     * wakes the device if it is asleep.
     */
    public static void set_onetime_alarm(Context context, String alarm_type, String address_id, long time, int unique ) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putString(ALARM_TYPE, alarm_type);
        bundle.putString(ALARM_ADDRESS, address_id);

        intent.putExtras(bundle);
        // Same request-code rule as the repeating alarm: reusing the code replaces whatever alarm
        // that PendingIntent already had.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, unique, intent, 0);

        // Set the alarm to fire once at the given time
        alarmMgr.set(AlarmManager.RTC_WAKEUP, time, alarmIntent);

    }

    private void postRequest(Context context, JSONObject requestObj) {
        // APICall gets the application context, which outlives this receiver's onReceive call
        // while the request is still in flight.
        APICall apiCall = new APICall(context.getApplicationContext());
        // The progress dialog appears only when an activity was in front when the receiver was
        // created; a background alarm posts silently.
        if (activity != null) activity.showProgressDialogue("Requesting pickup..");

        // The path comes from a string resource. postWithSession is given the request JSON, and
        // the handler below receives the asynchronous result.
        apiCall.postWithSession(
                context.getString(R.string.url_schedule_pickup_path),
                requestObj, new AsyncHttpResponseHandler() {
                    public void onStart() {
                        Logger.i("DorneRo:schedule:fragment postRequest called");
                    }

                    // The UTF-8 decode is only for logging. A decode failure is logged and the
                    // transaction refresh still runs.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        Logger.i("DorneRo:schedule:fragment postRequest onsuccess called");

                        String responseStr = "";
                        try {
                            responseStr = new String(response, "UTF-8");
                            Logger.i("DorneRo:schedule:fragment postRequest onsuccess responseStr: " + responseStr);
                        } catch (Exception e) {
                            Logger.e("DorneRo:schedule:fragment postRequest  exception - " + e.getMessage());
                        }
                        Logger.i("DorneRo:schedule:fragment: updating user transactions");

                        // Reloads the user's transactions so the new pickup appears on the visible
                        // screen.
                        if (activity != null) activity.getUserTransactions();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        Logger.i("DorneRo:schedule:fragment postRequest  onfailure called");
                        // "--" stays as the logged body when errorResponse cannot be decoded, for
                        // example when it is null and the decode throws.
                        String responseStr = "--";
                        try {
                            responseStr = new String(errorResponse, "UTF-8");
                        } catch (Exception ex) {
                            Logger.e("DorneRo:schedule:fragment postRequest  exception - " + ex.getMessage());
                        }
                        Logger.i("DorneRo:schedule:fragment postRequest  called status: " + statusCode + ";; response: " + responseStr);

                    }

                    // onFinish runs after both success and failure, so the dialog is hidden
                    // whichever way the request ends.
                    public void onFinish() {
                        super.onFinish();
                        if (activity != null) activity.hideProgressDialogue();
                    }
                });

    }


}
