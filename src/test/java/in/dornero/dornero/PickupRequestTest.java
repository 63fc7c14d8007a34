/*
 * Tests the multi-step pickup request: an address step (new, saved or edited), a weight step, a
 * schedule step, then a summary with a message and a reminder frequency before submitting. Helpers
 * drive the UI: tab clicks a grid cell by its label, locality fills the pin code and picks one
 * locality from the dialog, frame advances the main looper, and at builds the expected pickup
 * time. Each test then reads the requests and addresses stored by the backend. Some also check the
 * address list kept in SessionManager. The tests press next_button once per step, in step order.
 */
package in.dornero.dornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import in.dornero.dornero.entities.Address;
import in.dornero.dornero.helpers.SessionManager;

import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PickupRequestTest extends AppTestBase {

    /**
     * Returns only once PickupFragment is shown, so callers can find its views.
     */
    static MainActivity openPickup(MainActivity main) {
        click(main, R.id.request_pickup);
        waitFor(() -> shown(main) instanceof PickupFragment);
        return main;
    }

    /** A user with a saved Home address, on the pickup screen's address step. */
    static MainActivity withSavedAddress() throws Exception {
        // rel_img1 opens the address step; frame lets the saved-address list lay out before tests
        // reach into its RecyclerView.
        MainActivity main = openPickup(AddressesTest.startWithHome());
        click(main, R.id.rel_img1);
        frame();
        return main;
    }

    /**
     * Each grid cell is a ViewGroup whose first child is the label TextView; the first cell whose
     * text equals label exactly is clicked. If no cell matches, the AssertionError names the
     * missing label.
     */
    static void tab(MainActivity main, int grid, String label) {
        ViewGroup g = main.findViewById(grid);
        for (int i = 0; i < g.getChildCount(); i++)
            if (((TextView) ((ViewGroup) g.getChildAt(i)).getChildAt(0)).getText().toString().equals(label)) {
                g.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError("no tab " + label);
    }

    /** Types the pin code, opens the localities the backend gives for it, searches and picks the one left. */
    static void locality(MainActivity main, String pin, String search) {
        type(main, R.id.pin_code, pin);
        click(main, R.id.locality_text);
        // The locality picker is a DialogFragment added under the tag "TAG", and it may not be
        // added at once, so the test waits for it.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("TAG") != null);
        Dialog d = ((DialogFragment) main.getFragmentManager().findFragmentByTag("TAG")).getDialog();
        ((TextView) d.findViewById(R.id.search_locality)).setText(search);
        ListView list = d.findViewById(R.id.locality_list);
        // The search text filters the list; waiting for exactly one entry makes the click hit the
        // intended locality, e.g. "green" for 110016 yields Green Park in the summary below.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /**
     * Returns the field's error text, or null when the field has no error.
     */
    static String error(MainActivity main, int id) {
        CharSequence e = ((TextView) main.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Matches toasts by the R.id.text view inside their custom layout; toasts without a view are
     * skipped. Plain toasts are read with ShadowToast.getTextOfLatestToast instead.
     */
    static boolean toasted(String text) {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(t -> t.getView() != null && text.equals(text(t.getView(), R.id.text)));
    }

    /** Lets a frame pass, so new views are laid out (a spinner then reports its selection). */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Expected pickup time: today plus days, at hour:00:00.000 in the default time zone, e.g.
     * at(2, 14) is two days ahead at 14:00.
     */
    static long at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The reminder spinner holds Map.Entry items whose key is the day count; position 2 gives 30.
     */
    static Object reminderDays(MainActivity main) {
        return ((Map.Entry<?, ?>) ((Spinner) main.findViewById(R.id.how_often_value)).getSelectedItem()).getKey();
    }

    @Test
    public void requestsPickupAtNewAddressWithReminder() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = openPickup(startSignedIn());
        // With no saved address, rel_img1 goes straight to the new-address form.
        click(main, R.id.rel_img1);
        tab(main, R.id.address_grid, "Home");
        type(main, R.id.address_flat_no, "12 Main Road");
        locality(main, "110016", "green");
        type(main, R.id.landmark, "Near Metro Gate 2");
        type(main, R.id.address_state, "Delhi");
        click(main, R.id.next_button);
        tab(main, R.id.weightGrid, "50-100 kg");
        click(main, R.id.next_button);
        tab(main, R.id.schedule_grid, "Schedule");
        ((ViewGroup) main.findViewById(R.id.datelinear)).getChildAt(0).performClick();
        // The pickupTime check below expects the first date under Schedule to be two days ahead,
        // with this slot starting at 14:00.
        tab(main, R.id.time_grid, "2pm-3pm");
        click(main, R.id.next_button);
        // Joins name, phone, address and weight; the double spaces come from the app's own address
        // text, which ends in a space.
        assertEquals("Asha 9876543210 12 Main Road Green Park  Landmark: Near Metro Gate 2 Delhi 110016  50-100 kg", text(main, R.id.customer_name) + " "
                + text(main, R.id.customer_phone) + " " + text(main, R.id.customer_address) + " " + text(main, R.id.pickup_weight));
        type(main, R.id.pickup_message, "Ring twice");
        ((Spinner) main.findViewById(R.id.how_often_value)).setSelection(2);
        // The spinner reports the new selection only after a frame has passed.
        frame();
        assertEquals(30, reminderDays(main));
        click(main, R.id.submit_pickup);
        // Waiting on the stored address's reminder frequency being 30 makes sure the submit has
        // reached the backend before its records are read.
        waitFor(() -> !server.addresses().isEmpty() && server.addresses().get(0).get("scrapReminderFrequency").equals(30));

        Map<String, Object> r = server.requests().get(0), a = server.addresses().get(0);
        assertEquals("12 Main Road Green Park  Landmark: Near Metro Gate 2 Delhi 110016 |Green Park|110016|50-100 kg|Ring twice", r.get("address") + "|" + r.get("locality")
                + "|" + r.get("pinCode") + "|" + r.get("estimatedWeight") + "|" + r.get("msg"));
        // pickupTime is an ISO-8601 instant string, compared as epoch millis with day +2 at 14:00.
        assertEquals(at(2, 14), Instant.parse((String) r.get("pickupTime")).toEpochMilli());
        assertEquals("Home 12 Main Road Green Park Near Metro Gate 2 Delhi 110016", a.get("tagName") + " " + a.get("streetAddress")
                + " " + a.get("locality") + " " + a.get("landmark") + " " + a.get("state") + " " + a.get("pinCode"));
        assertTrue(toasted("Great! Your request has been successfully raised. Hang on tight while we come to you."));
        // Presses payment_done on any showing dialog that has it; after that the app moves to the
        // pickups list.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.payment_done) != null) d.findViewById(R.id.payment_done).performClick();
        waitFor(() -> shown(main) instanceof PickupsListFragment);
    }

    @Test
    public void newAddressFormNamesEachMissingFieldAndServerErrorIsShown() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = openPickup(startSignedIn());
        // Reaching for a later step before finishing the address step gives the "click on next"
        // toast.
        click(main, R.id.rel_img2);
        assertEquals(main.getString(R.string.pickup_click_on_next_error), ShadowToast.getTextOfLatestToast());
        click(main, R.id.rel_img1);
        // Next on an empty form gives a toast for the missing tag plus an error on each required
        // field.
        click(main, R.id.next_button);
        assertEquals(main.getString(R.string.pickup_address_Tag_empty_error), ShadowToast.getTextOfLatestToast());
        String required = main.getString(R.string.pickup_address_street_error);
        assertEquals(required, error(main, R.id.address_flat_no));
        assertEquals(required, error(main, R.id.address_state));
        assertEquals(main.getString(R.string.pickup_address_pincode_error), error(main, R.id.pin_code));
        assertEquals(main.getString(R.string.pickup_address_locality_error), error(main, R.id.locality_text));

        // Choosing "Other" shows a free-text tag field, which then becomes required.
        tab(main, R.id.address_grid, "Other");
        assertEquals(View.VISIBLE, main.findViewById(R.id.other_tag_input).getVisibility());
        type(main, R.id.address_flat_no, "12 Main Road");
        locality(main, "110017", "sheikh");
        type(main, R.id.address_state, "Delhi");
        click(main, R.id.next_button);
        assertEquals(main.getString(R.string.pickup_address_Tag_empty_error), error(main, R.id.other_tag_input));
        // framid_1 stays hidden while the tag is missing and shows once Next succeeds with it
        // filled in.
        assertEquals(View.GONE, main.findViewById(R.id.framid_1).getVisibility());
        type(main, R.id.other_tag_input, "Shop");
        click(main, R.id.next_button);
        assertEquals(View.VISIBLE, main.findViewById(R.id.framid_1).getVisibility());
        // Weight and schedule steps are passed with their defaults.
        click(main, R.id.next_button);
        click(main, R.id.next_button);
        // After server.reset() the submit is expected to end in the error toast.
        server.reset();
        click(main, R.id.submit_pickup);
        waitFor(() -> toasted("Oh No! There was some error submitting your request! Please try again?"));
    }

    @Test
    public void savedAddressMustBeChosenAndDefaultsAreSent() throws Exception {
        MainActivity main = withSavedAddress();
        click(main, R.id.add_new_address_btn);
        tab(main, R.id.address_grid, "Home");
        // Picking Home for a new address while a Home address is saved gives this tag error toast.
        assertEquals(main.getString(R.string.pickup_address_Tag_error), ShadowToast.getTextOfLatestToast());
        click(main, R.id.move_to_address_list);
        View card = ((RecyclerView) main.findViewById(R.id.address_recycler)).getChildAt(0).findViewById(R.id.address_card);
        // Two clicks select and then deselect the card, so the next Next has nothing chosen; a
        // third click selects it again.
        card.performClick();
        card.performClick();
        click(main, R.id.next_button);
        assertEquals(main.getString(R.string.pickup_address_select_list_error), ShadowToast.getTextOfLatestToast());
        card.performClick();
        click(main, R.id.next_button);
        click(main, R.id.next_button);
        // A slot picked for one day does not carry over to another: the first slot shows, and is sent.
        tab(main, R.id.time_grid, "2pm-3pm");
        tab(main, R.id.schedule_grid, "Schedule");
        tab(main, R.id.schedule_grid, "Tomorrow");
        click(main, R.id.next_button);
        // No locality-only text or landmark is added here, and the address keeps its trailing
        // space.
        assertEquals("12 Park Street Janpath Delhi 110001 ", text(main, R.id.customer_address));
        // 20-25 kg is shown when no weight tab was picked.
        assertEquals("20-25 kg", text(main, R.id.pickup_weight));
        frame();
        // The default reminder frequency is read from the spinner and then expected on the stored
        // address.
        Object days = reminderDays(main);
        click(main, R.id.submit_pickup);
        waitFor(() -> !server.requests().isEmpty() && server.addresses().get(0).get("scrapReminderFrequency").equals(days));
        Map<String, Object> r = server.requests().get(0);
        assertEquals("12 Park Street Janpath Delhi 110001  20-25 kg", r.get("address") + " " + r.get("estimatedWeight"));
        // Tomorrow at 09:00, the start of the first slot, per the comment above.
        assertEquals(at(1, 9), Instant.parse((String) r.get("pickupTime")).toEpochMilli());
    }

    @Test
    public void editsSavedAddressWhileRequesting() throws Exception {
        MainActivity main = withSavedAddress();
        ((RecyclerView) main.findViewById(R.id.address_recycler)).getChildAt(0).findViewById(R.id.address_edit).performClick();
        // Editing opens the form prefilled under an Update heading, with the tag chooser hidden.
        assertEquals("Update Address 12 Park Street", text(main, R.id.new_address_heading) + " " + text(main, R.id.address_flat_no));
        assertEquals(View.GONE, main.findViewById(R.id.address_tag_ViewGroup).getVisibility());
        type(main, R.id.address_flat_no, "14 Park Street");
        click(main, R.id.next_button);
        click(main, R.id.next_button);
        click(main, R.id.next_button);
        click(main, R.id.submit_pickup);
        // Both the request and the address update must reach the backend before the checks.
        waitFor(() -> !server.requests().isEmpty() && server.addresses().get(0).get("streetAddress").equals("14 Park Street"));
        assertEquals("14 Park Street Janpath Delhi 110001 ", server.requests().get(0).get("address"));
        assertEquals("Home", server.addresses().get(0).get("tagName"));
        SessionManager session = new SessionManager(main);
        // The session copy is updated separately, so the test waits for it; a size of 1 shows the
        // edit replaced the address rather than adding one.
        waitFor(() -> session.getUserDetails().getAddress().get(0).getstreetAddress().equals("14 Park Street"));
        assertEquals(1, session.getUserDetails().getAddress().size());
    }

    @Test
    public void aNewAddressAfterChoosingACardLeavesTheCardAlone() throws Exception {
        MainActivity main = withSavedAddress();
        ((RecyclerView) main.findViewById(R.id.address_recycler)).getChildAt(0).findViewById(R.id.address_card).performClick();
        // A card chosen before adding a new address must stay as it was.
        click(main, R.id.add_new_address_btn);
        tab(main, R.id.address_grid, "Work");
        type(main, R.id.address_flat_no, "5 Mall Road");
        locality(main, "110017", "sheikh");
        type(main, R.id.address_state, "Delhi");
        click(main, R.id.next_button);
        click(main, R.id.next_button);
        click(main, R.id.next_button);
        click(main, R.id.submit_pickup);
        SessionManager session = new SessionManager(main);
        // Backend and session must both reach two addresses before ids are compared.
        waitFor(() -> server.addresses().size() == 2 && session.getUserDetails().getAddress().size() == 2);
        Address home = session.getUserDetails().getAddress().get(0), work = session.getUserDetails().getAddress().get(1);
        // Session entries keep backend order and carry the backend's _id values.
        assertEquals("12 Park Street " + server.addresses().get(0).get("_id"), home.getstreetAddress() + " " + home.getId());
        assertEquals("5 Mall Road " + server.addresses().get(1).get("_id"), work.getstreetAddress() + " " + work.getId());
    }
}
