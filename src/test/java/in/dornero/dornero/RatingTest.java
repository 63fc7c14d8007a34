/*
 * Checks the rating prompt for completed pickups. completedPickup() has the backend complete a new
 * request, and ratingDialog(n) waits for the n-th rating dialog. rate() fills in the stars and
 * comment and submits, and review() reads back what the backend stored. The pickups are completed
 * before the app starts, and their dialogs then come up one after another.
 */
package in.dornero.dornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RatingBar;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RatingTest extends AppTestBase {

    static String completedPickup() {
        String id = requestPickup();
        server.completeRequest(id, List.of(Map.of("name", "Copper", "quantity", 1)));
        return id;
    }

    static Dialog ratingDialog(int nth) {
        // Requiring both the exact count and a showing latest dialog keeps an earlier, already
        // dismissed dialog from ending the wait.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == nth && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static Map<?, ?> review(String id) {
        // Returns the reviews map of the matching request, or null when that request has none or
        // no request has this id.
        for (Map<String, Object> r : server.requests()) if (r.get("requestId").equals(id)) return (Map<?, ?>) r.get("reviews");
        return null;
    }

    static void rate(Dialog dialog, int stars, String comment) {
        ((RatingBar) dialog.findViewById(R.id.rating1)).setRating(stars);
        ((EditText) dialog.findViewById(R.id.rating_comment)).setText(comment);
        dialog.findViewById(R.id.submit_rating).performClick();
    }

    @Test
    public void eachUnreviewedCompletedPickupIsRatedOnce() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        String first = completedPickup(), second = completedPickup();
        MainActivity main = startSignedIn();
        Dialog dialog = ratingDialog(1);
        rate(dialog, 4, "On time");
        waitFor(() -> !dialog.isShowing());
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // The first dialog rates the most recently completed pickup, so the second pickup gets the
        // review and the first stays unreviewed.
        Map<?, ?> r = review(second);
        assertEquals(4L, ((Number) r.get("value")).longValue());
        assertEquals("On time", r.get("comment"));
        assertNull(review(first));
        rate(ratingDialog(2), 5, "");
        // Splitting on "reviews" yields three parts once the stored transactions text contains
        // that word twice, once for each rated pickup.
        waitFor(() -> review(first) != null && main.prefs.getString("userTransactions", "").split("reviews").length == 3);
        // Once both pickups are rated, no third dialog is shown.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noStarsIsNotSent() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        String id = completedPickup();
        startSignedIn();
        Dialog dialog = ratingDialog(1);
        rate(dialog, 0, "meh");
        // Zero stars is refused locally: a toast appears, the dialog stays open, and the backend
        // records no review.
        assertEquals("Not Rated", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(review(id));
    }
}
