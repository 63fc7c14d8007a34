/*
 * Robolectric tests for work MainActivity does beyond its screens: comparing the backend's app
 * version with the installed one, sharing the app from the toolbar menu, and opening the pickup
 * screen from a view link. Each test signs a user in through the base class and then starts
 * MainActivity, either normally or with a link intent. It then waits on an alert dialog, a log
 * line, a started intent or the shown fragment.
 */
package in.dornero.dornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class MainActivityJobsTest extends AppTestBase {

    @Test
    public void newerBackendVersionPromptsUpdateAndYesOpensMarket() throws Exception {
        // Raising the backend version to 2 is what triggers the update dialog; the next test
        // leaves it unset and gets no dialog.
        server.setVersion(2);
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_message_new_app_update), shadowOf(dialog).getMessage().toString());
        // Pressing Yes must both dismiss the dialog and start a market VIEW intent for the app's
        // own package id.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs posted main-looper work so the dismissal has taken effect before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=in.dornero.dornero", market.getDataString());
    }

    @Test
    public void sameBackendVersionOpensNoDialog() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        startSignedIn();
        // The answer is logged just before the app compares it with its versionCode.
        waitFor(() -> ShadowLog.getLogsForTag("Dornero").stream().anyMatch(l -> l.msg.endsWith("app Version 1")));
        // Checked only after the log line appears, so the comparison has already run and a missing
        // dialog means none was opened.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shareAppFromMenuSendsPlainText() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        MenuItem share = main.toolbar.getMenu().findItem(R.id.share_app);
        assertTrue(share.isVisible());
        // Goes through the menu's own dispatch, as a tap on the item would, rather than calling
        // the handler directly.
        main.toolbar.getMenu().performIdentifierAction(R.id.share_app, 0);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the end of the share text is fixed, so any wording before the link may change.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.scrapio.example/app"));
    }

    /**
     * Shared by two tests; viewLinkOpensPickupScreen copies it before setClass, so the static
     * intent keeps no component.
     */
    static final Intent LINK = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.scrapio.example/request-pickup"));

    @Test
    public void viewLinkOpensPickupScreen() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = launch(MainActivity.class, new Intent(LINK).setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor(() -> shown(main) instanceof PickupFragment);
        assertEquals(main.getString(R.string.title_fragment_request_pickup), main.getTitle().toString());
    }

    @Test
    public void runningAppOpensPickupOnlyForViewWithData() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        // A VIEW intent with no data must leave the default rate card in place; idling first lets
        // any reaction run before the check.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof RateCardFragment);
        // The same action with data now switches to PickupFragment.
        main.onNewIntent(LINK);
        waitFor(() -> shown(main) instanceof PickupFragment);
    }
}
