package in.dornero.dornero;

import android.util.Log;

/**
 * Writes every message to android.util.Log under one tag. A null message is logged as "null".
 */
public class Logger {

    private static final String TAG = "Dornero";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, String detail, StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder().append(msg).append(detail);
        for (StackTraceElement element : stackTrace) {
            sb.append("\n\tat ").append(element);
        }
        Log.e(TAG, sb.toString());
    }
}
