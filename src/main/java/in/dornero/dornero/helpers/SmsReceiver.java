/*
 * Reads SMS PDUs from the incoming broadcast. It hands on to a single statically bound listener
 * each message body whose sender contains "JUNKRT" and whose text contains "OTP".
 */
package in.dornero.dornero.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import in.dornero.dornero.Logger;

public class SmsReceiver extends BroadcastReceiver {

    private static SmsListener mListener;
    @Override
    public void onReceive(Context context, Intent intent) {

        // Get the data (SMS data) bound to intent
        final Bundle bundle = intent.getExtras();

        try {

            Object[] pdusObj = (Object[]) bundle.get("pdus");

            for (int i=0;i<pdusObj.length;i++) {

                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                String phoneNumber = smsMessage.getDisplayOriginatingAddress();
                String message = smsMessage.getMessageBody();
                // indexOf must be above 0, so text found at the very start is not a match. A body
                // beginning with "OTP" is skipped.
                Boolean isDornero = phoneNumber.indexOf("JUNKRT")>0;
                Boolean isOtp = message.indexOf("OTP")>0;
                if(isDornero && isOtp) {
                    mListener.messageReceived(message);
                }

            }
        } catch (Exception e) {
            // Any failure is swallowed here, such as missing PDUs or no bound listener.
            Logger.i("Recieved MESSAGES");
        }
    }


    /**
     * Static, so the binding outlives receiver instances. A later call replaces the earlier
     * listener.
     */
    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

}
