/*
 * Covers redeeming credit. The toolbar credit item or the More screen's entry opens the redeem
 * page. At 45 it pays out and refreshes the balance, at 29 it refuses on the client, and when the
 * app's balance is stale it shows the backend's own refusal.
 */
package in.dornero.dornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;

public class CreditTest extends AppTestBase {

    /**
     * The snackbar text view exists only once the snackbar has been added on the looper, so the
     * test waits for it before reading it.
     */
    static String snackbar(Activity a) {
        waitFor(() -> a.findViewById(android.support.design.R.id.snackbar_text) != null);
        return text(a, android.support.design.R.id.snackbar_text);
    }

    static View openRedeem(MainActivity main, View entry) {
        entry.performClick();
        waitFor(() -> shown(main) instanceof RedeemDorneroCreditFragment);
        // The toolbar credit item must be hidden while the redeem page shows.
        assertFalse(main.dorneroCreditMenuItem.isVisible());
        return shown(main).getView();
    }

    @Test
    public void creditItemOpensRedeemThatPaysOutAndRefreshes() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 45);
        MainActivity main = startSignedIn();
        assertEquals("₹ 45", text(main.toolbar, R.id.dorneroCredit));
        View page = openRedeem(main, main.toolbar.findViewById(R.id.dorneroCredit));
        assertEquals("₹ 45", text(page, R.id.dorneroCredit));
        page.findViewById(R.id.redeemDorneroCreditButton).performClick();
        assertEquals("Rs 45 will be sent to your Paytm account.", snackbar(main));
        // The payout shows on the server (a redemption of 45 and a zero balance) and on the page,
        // which shows ₹ 0.
        assertEquals(45, server.redemptions().get(0).get("amount"));
        assertEquals(0, server.userByPhone("9876543210").get("dorneroCredit"));
        assertEquals("₹ 0", text(page, R.id.dorneroCredit));
        // Waits for the session to hold the refreshed credit of 0 while keeping the user's name.
        waitFor(() -> "0".equals(main.sessionManager.getDorneroCredit()) && "Asha".equals(main.sessionManager.getUserName()));
        // Clicks each ImageButton in the toolbar, which here is the up arrow, to get back to the
        // rate card, where the credit item shows again with the new balance.
        for (int i = 0; i < main.toolbar.getChildCount(); i++)
            if (main.toolbar.getChildAt(i) instanceof ImageButton) main.toolbar.getChildAt(i).performClick();
        waitFor(() -> shown(main) instanceof RateCardFragment);
        assertTrue(main.dorneroCreditMenuItem.isVisible());
        assertEquals("₹ 0", main.dorneroCreditMenuItem.getTitle().toString());
    }

    @Test
    public void belowLimitFromMoreScreenCannotRedeem() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 29);
        MainActivity main = startSignedIn();
        click(main, R.id.accounts);
        waitFor(() -> shown(main) instanceof AboutFragment);
        View page = openRedeem(main, shown(main).getView().findViewById(R.id.dorneroCredit));
        assertEquals("₹ 29", text(page, R.id.dorneroCredit));
        View button = page.findViewById(R.id.redeemDorneroCreditButton);
        // At 29 the button is disabled, yet performClick still runs its listener, which must show
        // the not-possible message and send no redemption.
        assertFalse(button.isEnabled());
        button.performClick();
        assertEquals(main.getString(R.string.msg_redeem_not_possible), snackbar(main));
        assertTrue(server.redemptions().isEmpty());
    }

    @Test
    public void serverRefusalOfStaleCreditShowsItsMessage() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 45);
        MainActivity main = startSignedIn();
        // Re-creating the same phone's user on the server with 10 leaves the app still holding 45,
        // so only the server can refuse.
        server.createUser("9876543210", "Asha", "asha@example.com", 10);
        View page = openRedeem(main, main.toolbar.findViewById(R.id.dorneroCredit));
        page.findViewById(R.id.redeemDorneroCreditButton).performClick();
        assertEquals("You need at least Rs 30 of credit to redeem.", snackbar(main));
        assertTrue(server.redemptions().isEmpty());
        // After the refusal the page keeps showing the old balance.
        assertEquals("₹ 45", text(page, R.id.dorneroCredit));
    }
}
