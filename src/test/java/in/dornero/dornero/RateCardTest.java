/*
 * Drives the rate card screen end to end. grid() waits for the six-tile price grid, and clicking a
 * tile toggles whether it is chosen. The calculate button then opens CalculateRateCard with one
 * row per chosen item. quantity() focuses a row's field so its text can be read or changed before
 * the total is recomputed. Every test signs in the same user first, and tile indices follow the
 * fixed grid order, so index 3 is Iron.
 */
package in.dornero.dornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RateCardTest extends AppTestBase {

    static RecyclerView grid(MainActivity main) {
        RecyclerView grid = main.findViewById(R.id.ratecard_recycler);
        // Both counts must reach six because the adapter can know its items before the
        // RecyclerView has laid out any child views, and getChildAt below needs the laid-out rows.
        waitFor(() -> grid.getAdapter().getItemCount() == 6 && grid.getChildCount() == 6);
        return grid;
    }

    /** Focuses a row's quantity field (Robolectric's getCurrentFocus reports only what is set on its shadow). */
    static EditText quantity(ListView list, int row) {
        EditText q = list.getChildAt(row).findViewById(R.id.otp_1);
        q.requestFocus();
        shadowOf((Activity) list.getContext()).setCurrentFocus(q);
        return q;
    }

    @Test
    public void chosenItemsAreTotalledByQuantityTimesPrice() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        RecyclerView grid = grid(main);
        View iron = grid.getChildAt(3);
        assertEquals("Iron", ((TextView) iron.findViewById(R.id.ratecardItemName)).getText().toString());
        assertEquals("Rs25/kg", ((TextView) iron.findViewById(R.id.ratecardItemPrice)).getText().toString());
        ImageView icon = iron.findViewById(R.id.ratecardItem);
        // The icon counts as loaded once Picasso has put its own drawable into the view.
        waitFor(() -> icon.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        // Choosing tile 0 and tile 3 gives the two rows of the calculate list, in the same order.
        grid.getChildAt(0).performClick();
        iron.performClick();
        click(main, R.id.calculate);
        waitFor(() -> main.findViewById(R.id.calculate_list) != null);
        assertTrue(shown(main) instanceof CalculateRateCard);
        ListView list = main.findViewById(R.id.calculate_list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Newspaper", ((TextView) list.getChildAt(0).findViewById(R.id.ratecardItemName)).getText().toString());
        // A newly chosen item starts with quantity 1.0.
        assertEquals("1.0", quantity(list, 1).getText().toString());
        quantity(list, 0).setText("2.5");
        click(main, R.id.calculate_button);
        // With Iron at 25 per kg and quantity 1.0, a total of 55.0 means Newspaper contributes 2.5
        // × 12 = 30, plus 1.0 × 25 for Iron.
        assertEquals("Total: \u20b9 55.0", ((TextView) main.findViewById(R.id.calculate_total)).getText().toString());
    }

    @Test
    public void calculateWithNothingChosenOnlyWarns() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        RecyclerView grid = grid(main);
        // Clicking the same tile twice chooses it and then unchooses it, so nothing is chosen when
        // calculate is pressed.
        grid.getChildAt(2).performClick();
        grid.getChildAt(2).performClick();
        click(main, R.id.calculate);
        assertEquals("No Rate Card Selected", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof RateCardFragment);
    }

    @Test
    public void anUnreadableQuantityCountsAsZero() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        RecyclerView grid = grid(main);
        grid.getChildAt(1).performClick();
        grid.getChildAt(5).performClick();
        click(main, R.id.calculate);
        waitFor(() -> main.findViewById(R.id.calculate_list) != null);
        ListView list = main.findViewById(R.id.calculate_list);
        waitFor(() -> list.getChildCount() == 2);
        quantity(list, 0).setText("4");
        quantity(list, 1).setText("");
        click(main, R.id.calculate_button);
        // The empty field adds nothing, so the 32.0 comes from the first row alone: 4 × 8.
        assertEquals("Total: \u20b9 32.0", ((TextView) main.findViewById(R.id.calculate_total)).getText().toString());
    }
}
