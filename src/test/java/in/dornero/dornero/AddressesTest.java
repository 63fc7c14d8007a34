/*
 * Drives the saved-address screens end to end against the local backend that AppTestBase starts.
 * The tests cover adding through the form and the locality picker, editing, deleting, refreshing,
 * and the validation toasts of both forms. Each test signs in a backend user, starts the app
 * through its launcher, then clicks and types into real views, with waitFor idling the main looper
 * until async answers land. Assertions check the screen (counts, row text, toasts, dialogs) and
 * the server's own address list, so a pass means each request reached the backend. startWithHome
 * and backend change server data outside the app, which lets a test check what the app does when
 * its view is stale.
 */
package in.dornero.dornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.PersistentCookieStore;

import in.dornero.dornero.helpers.SessionManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressesTest extends AppTestBase {

    /** A signed-in user with one saved Home address, its app started and holding the address. */
    static MainActivity startWithHome() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        // The address goes straight to the backend before the app starts, so the app can only
        // learn of it through its own fetch during startup.
        backend("/api/user/addresses/add", "{\"tagName\":\"Home\",\"streetAddress\":\"12 Park Street\",\"pinCode\":\"110001\",\"state\":\"Delhi\",\"locality\":\"Janpath\"}");
        MainActivity main = startSignedIn();
        // Waits until the startup fetch has stored an address in the session; the tests that open
        // the address screen count on that one saved row.
        waitFor(() -> new SessionManager(main).getUserAddress() != null);
        return main;
    }

    /** Calls the backend as the signed-in user, behind the app's back: a GET, or a POST of the given JSON. */
    static void backend(String path, String json) throws Exception {
        // Reuses the session cookie that signIn stored; get(0) relies on that cookie being the
        // only one in the store, which holds right after signIn.
        String sid = new PersistentCookieStore(RuntimeEnvironment.getApplication()).getCookies().get(0).getValue();
        // Port 8765 is the one AppTestBase starts the backend on, so these calls reach the same
        // server the app talks to.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765" + path).openConnection();
        c.setRequestProperty("Cookie", "sid=" + sid);
        // With json null the request stays a GET; setting doOutput and writing a body makes
        // HttpURLConnection send it as a POST instead.
        if (json != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        // Reading the response code is what sends the request, and asserting 200 fails the test at
        // the seeding step rather than at a later, less clear check.
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Returns a child view of the address card at an adapter position, after waiting for the
     * RecyclerView to bind that holder, which happens only after a layout pass on the looper.
     */
    static View row(MainActivity main, int position, int id) {
        RecyclerView list = main.findViewById(R.id.address_card_recycler);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * The locality picker is an AlertDialog built by SearchableListDialog, so the test waits until
     * the latest alert dialog exists and holds the inflated locality list.
     */
    static ListView localities() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.locality_list) != null);
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.locality_list);
    }

    @Test
    public void addEditAndDeleteAnAddress() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        more(main, R.id.show_address, ManageAddress.class);
        assertEquals("0 Saved Addresses", text(main, R.id.total_saved_addresses));

        click(main, R.id.add_address);
        waitFor(() -> shown(main) instanceof AddAddressFragment);
        click(main, R.id.tag_home);
        type(main, R.id.add_street_address, "12 Park Street");
        type(main, R.id.add_pin_code, "110001");
        type(main, R.id.add_state1, "Delhi");
        click(main, R.id.add_locality);
        ListView localities = localities();
        // The picker shows four localities here; clicking position 1 must put Janpath, the second
        // row, into the locality field.
        assertEquals(4, localities.getAdapter().getCount());
        // The view argument is null and position and id are both 1; the dialog's listener reads
        // the adapter item at that position, reports it and dismisses itself.
        localities.performItemClick(null, 1, 1);
        assertEquals("Janpath", text(main, R.id.add_locality));
        click(main, R.id.add_address_button);
        waitFor(() -> shown(main) instanceof ManageAddress && "1 Saved Addresses".equals(text(main, R.id.total_saved_addresses)));
        assertEquals("Address Added", ShadowToast.getTextOfLatestToast());
        // By the time the saved count shows, the most recent dialog must already have been
        // dismissed.
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
        Map<String, Object> saved = server.addresses().get(0);
        assertEquals("Home", saved.get("tagName"));
        assertEquals("Janpath", saved.get("locality"));
        // A row joins the parts as "street,locality,state pin", with no space after the commas.
        assertEquals("12 Park Street,Janpath,Delhi 110001", ((TextView) row(main, 0, R.id.address_street)).getText().toString());

        row(main, 0, R.id.address_edit).performClick();
        waitFor(() -> shown(main) instanceof EditAddressFragment);
        assertEquals("12 Park Street", text(main, R.id.edit_street_address));
        type(main, R.id.edit_street_address, "14 Park Street");
        click(main, R.id.edit_ok);
        // The wait ends only when the list screen is back and the update toast shows, so the
        // server check after it sees the saved edit.
        waitFor(() -> shown(main) instanceof ManageAddress && "Address Updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("14 Park Street", server.addresses().get(0).get("streetAddress"));
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
        assertEquals("14 Park Street,Janpath,Delhi 110001", ((TextView) row(main, 0, R.id.address_street)).getText().toString());

        row(main, 0, R.id.address_delete).performClick();
        // The delete button opens a confirmation alert, and its message is checked before the
        // positive button confirms the delete.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.delete_address), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for both the server's list to be empty and the header to show zero, so the adapter
        // count below is read after the app has applied the delete.
        waitFor(() -> server.addresses().isEmpty() && "0 Saved Addresses".equals(text(main, R.id.total_saved_addresses)));
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.address_card_recycler)).getAdapter().getItemCount());
        assertTrue(ShadowToast.showedToast("Address Deleted"));
    }

    /**
     * Clicks and expects the toast at once, so it only fits checks that the app answers on the
     * click itself, with no network round trip.
     */
    static void save(MainActivity main, int button, String toast) {
        click(main, button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addFormNamesTheFirstMissingFieldAndTheBackendsRefusal() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        more(main, R.id.show_address, ManageAddress.class);
        click(main, R.id.add_address);
        waitFor(() -> shown(main) instanceof AddAddressFragment);
        // The toasts come in a fixed order: tag, then pin code, then state, then the pin's format,
        // then the street details, so each step fixes only the field just named.
        save(main, R.id.add_address_button, "NO Tag selected!!");
        click(main, R.id.tag_home);
        save(main, R.id.add_address_button, "NO Pincode!!");
        // A five-digit pin passes the presence check and is only refused as wrong once the state
        // has been filled in.
        type(main, R.id.add_pin_code, "11001");
        save(main, R.id.add_address_button, "NO state!!");
        type(main, R.id.add_state1, "Delhi");
        save(main, R.id.add_address_button, "Wrong Pincode!!");
        type(main, R.id.add_pin_code, "110001");
        save(main, R.id.add_address_button, "Enter Details!!");
        // Choosing Other reveals the other_tag field, which stays empty here.
        click(main, R.id.tag_other);
        assertEquals(View.VISIBLE, main.findViewById(R.id.other_tag).getVisibility());
        type(main, R.id.add_street_address, "3 Lane");
        // This form passes every client-side check, but the backend refuses it; the app must show
        // the refusal, save nothing and keep the form open.
        click(main, R.id.add_address_button);
        waitFor(() -> "Address Couldn't be added".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.addresses().isEmpty());
        assertTrue(shown(main) instanceof AddAddressFragment);
    }

    @Test
    public void aSecondHomeIsRefusedAndTheEditFormChecksItsFields() throws Exception {
        MainActivity main = startWithHome();
        more(main, R.id.show_address, ManageAddress.class);
        assertEquals("1 Saved Addresses", text(main, R.id.total_saved_addresses));
        click(main, R.id.add_address);
        waitFor(() -> shown(main) instanceof AddAddressFragment);
        // Home is already taken by the seeded address, so tapping the Home tag alone is refused
        // before any save is tried.
        save(main, R.id.tag_home, "Already Added");
        save(main, R.id.add_cancel, "Add Address Cancelled");
        waitFor(() -> shown(main) instanceof ManageAddress);

        row(main, 0, R.id.address_edit).performClick();
        waitFor(() -> shown(main) instanceof EditAddressFragment);
        // The edit form checks street, then pin code, then the pin's format, then the locality,
        // each with its own toast.
        type(main, R.id.edit_street_address, "");
        save(main, R.id.edit_ok, "NO Address");
        type(main, R.id.edit_street_address, "7 Ring Road");
        type(main, R.id.edit_pin_code, "");
        save(main, R.id.edit_ok, "NO Pincode");
        type(main, R.id.edit_pin_code, "11001");
        save(main, R.id.edit_ok, "Wrong Pincode");
        type(main, R.id.edit_pin_code, "110016");
        type(main, R.id.edit_locality, "");
        save(main, R.id.edit_ok, "NO Locality Selected");
        click(main, R.id.edit_locality);
        ListView localities = localities();
        // The picker lists three localities in this state; position 1 is Green Park, as the saved
        // address confirms at the end.
        assertEquals(3, localities.getAdapter().getCount());
        localities.performItemClick(null, 1, 1);
        // "11OO16" has six characters but letters in place of zeros, and it is still refused, so
        // the format check looks at more than length.
        type(main, R.id.edit_pin_code, "11OO16");
        save(main, R.id.edit_ok, "Wrong Pincode");
        type(main, R.id.edit_pin_code, "110016");
        click(main, R.id.edit_ok);
        waitFor(() -> shown(main) instanceof ManageAddress && "Address Updated".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> saved = server.addresses().get(0);
        assertEquals("Green Park", saved.get("locality"));
        assertEquals("110016", saved.get("pinCode"));
        assertEquals("Home", saved.get("tagName"));
    }

    @Test
    public void aRefreshShowsTheBackendsListAndAFailedDeleteKeepsTheAddress() throws Exception {
        MainActivity main = startWithHome();
        more(main, R.id.show_address, ManageAddress.class);
        // The Work address is added behind the app's back, so it can only appear after refresh()
        // fetches the list again.
        backend("/api/user/addresses/add", "{\"tagName\":\"Work\",\"streetAddress\":\"5 Mall Road\",\"pinCode\":\"110017\",\"state\":\"Delhi\",\"locality\":\"Saket\"}");
        ((ManageAddress) shown(main)).refresh();
        waitFor(() -> "2 Saved Addresses".equals(text(main, R.id.total_saved_addresses)));
        assertEquals("Work", ((TextView) row(main, 1, R.id.address_tag)).getText().toString());

        // Deleting the first address on the server first makes the app's own delete of that row
        // fail.
        backend("/api/user/addresses/delete?_id=" + server.addresses().get(0).get("_id"), null);
        row(main, 0, R.id.address_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Couldn't Delete".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed delete the header still shows two addresses and the adapter still holds
        // both rows.
        assertEquals("2 Saved Addresses", text(main, R.id.total_saved_addresses));
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.address_card_recycler)).getAdapter().getItemCount());
    }
}
