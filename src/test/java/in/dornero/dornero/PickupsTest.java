/*
 * Tests the Transactions list and the pickup detail screen for pickups created through
 * requestPickup, with the backend then moving them to other states. They check status and amount
 * on each card, the time format in Asia/Kolkata, the item table and the invoice mail. They also
 * cover cancelling with a reason, including a cancel refused because the backend completed the
 * pickup meanwhile. pickups, open and openCancelReasons navigate and wait until the views the
 * tests touch exist.
 */
package in.dornero.dornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PickupsTest extends AppTestBase {

    /** Opens the Transactions tab once it lists n pickups (newest first). */
    static RecyclerView pickups(MainActivity main, int n) {
        click(main, R.id.transaction);
        waitFor(() -> shown(main) instanceof PickupsListFragment && main.findViewById(R.id.pickups_recycler) != null);
        RecyclerView list = main.findViewById(R.id.pickups_recycler);
        // Waits for both the adapter count and the laid-out child count to equal n, so getChildAt
        // returns bound cards.
        waitFor(() -> list.getAdapter().getItemCount() == n && list.getChildCount() == n);
        return list;
    }

    static void open(MainActivity main, View card) {
        card.findViewById(R.id.transaction_card).performClick();
        // The fragment can be shown before its view exists, so the wait covers both.
        waitFor(() -> shown(main) instanceof AllDetailsFragment && shown(main).getView() != null);
    }

    static void openCancelReasons(MainActivity main) {
        click(main, R.id.cancel_button);
        waitFor(() -> shown(main) instanceof CancelTransactionFragment && main.findViewById(R.id.cancel_reasons) != null);
        assertEquals("Cancel", main.getTitle().toString());
    }

    @Test
    public void pickupsAreListedAndACompletedOneShowsItsItemsAndIsMailed() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        String done = requestPickup();
        requestPickup();
        // Completes only the first request, with two items.
        server.completeRequest(done, List.of(Map.of("name", "Iron", "quantity", 3), Map.of("name", "Newspaper", "quantity", 2)));
        MainActivity main = startSignedIn();
        RecyclerView list = pickups(main, 2);
        // Newest first: the second, still pending request is at 0 and the completed one at 1.
        assertEquals("Pending", text(list.getChildAt(0), R.id.pickup_status));
        View card = list.getChildAt(1);
        assertEquals(done, text(card, R.id.pickup_id));
        assertEquals("Completed", text(card, R.id.pickup_status));
        assertEquals("99", text(card, R.id.pickup_amount));
        // Fixing the zone to Asia/Kolkata keeps the expected string from depending on the JVM's
        // default zone.
        SimpleDateFormat shownAs = new SimpleDateFormat("MMM dd',' yyyy, hh:mm a");
        shownAs.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        // requests().get(0) is the completed one, the first requested.
        Date time = Date.from(java.time.Instant.parse((String) server.requests().get(0).get("pickupTime")));
        assertEquals(shownAs.format(time), text(card, R.id.pickup_time));

        open(main, card);
        assertEquals("Completed", text(main, R.id.status_text));
        assertEquals("99", text(main, R.id.total_sum));
        assertEquals(View.GONE, main.findViewById(R.id.help_cancel_transaction).getVisibility());
        TableLayout items = main.findViewById(R.id.detailsTable);
        // One row precedes the two item rows, so Iron sits at index 1.
        assertEquals(3, items.getChildCount());
        TableRow iron = (TableRow) items.getChildAt(1);
        assertEquals("Iron 3 kg 25", text(iron, R.id.item_name) + " " + text(iron, R.id.item_quantity) + " "
                + text(iron, R.id.item_unit) + " " + text(iron, R.id.item_unitPrice));
        click(main, R.id.invoice_btn);
        waitFor(() -> "Transaction Details sent to your mail".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one mail, for the completed request, addressed to the user's email.
        assertEquals(1, server.mails().size());
        assertEquals(done, server.mails().get(0).get("requestId"));
        assertEquals("asha@example.com", server.mails().get(0).get("to"));
    }

    @Test
    public void aPendingPickupIsCancelledWithAReason() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        String id = requestPickup();
        MainActivity main = startSignedIn();
        open(main, pickups(main, 1).getChildAt(0));
        assertEquals("Pending", text(main, R.id.status_text));
        // The invoice button stays hidden for a pending pickup.
        assertEquals(View.GONE, main.findViewById(R.id.send_invoice).getVisibility());
        openCancelReasons(main);
        ListView reasons = main.findViewById(R.id.cancel_reasons);
        waitFor(() -> reasons.getChildCount() == 5);
        assertEquals("I am not ready for pickup", text(reasons.getChildAt(3), R.id.cancel_menu));
        reasons.getChildAt(3).performClick();
        waitFor(() -> shown(main) instanceof PickupsListFragment && main.findViewById(R.id.pickups_recycler) != null);
        RecyclerView list = main.findViewById(R.id.pickups_recycler);
        waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.pickup_status).equals("Cancelled"));
        assertEquals("Transaction Cancelled Successfully", ShadowToast.getTextOfLatestToast());
        // The backend records status 3 and reason code 9 for this cancel.
        assertEquals(3, server.requests().get(0).get("status"));
        assertEquals(9, server.requests().get(0).get("cancelReason"));
        assertEquals(id, text(list.getChildAt(0), R.id.pickup_id));
        open(main, list.getChildAt(0));
        // For a cancelled pickup the detail status shows the chosen reason.
        assertEquals("I am not ready for pickup", text(main, R.id.status_text));
    }

    @Test
    public void aPickupCompletedMeanwhileCannotBeCancelled() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        String id = requestPickup();
        // processRequest puts the pickup in Under Process, for which the item table is hidden.
        server.processRequest(id);
        MainActivity main = startSignedIn();
        open(main, pickups(main, 1).getChildAt(0));
        assertEquals("Under Process", text(main, R.id.status_text));
        assertEquals(View.GONE, main.findViewById(R.id.detailsTable).getVisibility());
        openCancelReasons(main);
        // Completing the pickup after the cancel screen has opened makes the cancel fail: an error
        // toast, the screen stays put and the status stays 4.
        server.completeRequest(id, List.of(Map.of("name", "Plastic", "quantity", 1)));
        ListView reasons = main.findViewById(R.id.cancel_reasons);
        waitFor(() -> reasons.getChildCount() == 5);
        reasons.getChildAt(0).performClick();
        waitFor(() -> "Error!! Couldn't Cancel Transaction. Try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(main) instanceof CancelTransactionFragment);
        assertEquals(4, server.requests().get(0).get("status"));
    }
}
