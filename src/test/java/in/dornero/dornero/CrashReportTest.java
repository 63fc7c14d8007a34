/*
 * Checks the crash-report flow: an exception that escapes the main thread must open
 * SaveLogActivity. That screen's dialog either sends the user's message, the stack trace and the
 * user id to the backend, or, on cancel, sends nothing.
 */
package in.dornero.dornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CrashReportTest extends AppTestBase {

    /** Signs in, starts the app and lets an exception escape on the main thread; returns the report screen. */
    static Activity crash(String message) throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        Thread ui = Looper.getMainLooper().getThread();
        // Calls the main thread's installed handler directly, as the runtime does for an exception
        // escaping the looper; the app's handler must then start the report activity.
        ui.getUncaughtExceptionHandler().uncaughtException(ui, new IllegalStateException(message));
        Activity report = next(main);
        assertTrue(report instanceof SaveLogActivity);
        return report;
    }

    @Test
    public void reportSendsMessageAndLogToBackend() throws Exception {
        Activity report = crash("boom in the list");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.log_message)).setText("  Opened my pickups  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(report::isFinishing);
        waitFor(() -> server.crashReports().size() == 1);
        Map<String, Object> sent = server.crashReports().get(0);
        // The surrounding spaces typed by the user are trimmed before the message is sent.
        assertEquals("Opened my pickups", sent.get("msg"));
        // The log begins with the exception's class and message, as its toString prints them.
        assertTrue(((String) sent.get("log")).startsWith("java.lang.IllegalStateException: boom in the list"));
        assertEquals(server.userByPhone("9876543210").get("id"), sent.get("userId"));
    }

    @Test
    public void cancelSendsNothing() throws Exception {
        Activity report = crash("boom");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(report::isFinishing);
        // Keeps idling the looper for one more second so that a late send would still reach the
        // server before the check that nothing arrived.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, server.crashReports().size());
    }
}
