package in.dornero.dornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressesTest extends AppTestBase {

    static Fragment shown(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static MainActivity openAddresses() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        more(main, R.id.show_address, ManageAddress.class);
        return main;
    }

    /** More tab, then the given entry; waits for its screen. */
    static void more(MainActivity main, int entry, Class<?> screen) {
        click(main, R.id.accounts);
        waitFor(() -> shown(main) instanceof AboutFragment);
        click(main, entry);
        waitFor(() -> screen.isInstance(shown(main)));
    }

    static View row(MainActivity main, int position, int id) {
        RecyclerView list = main.findViewById(R.id.address_card_recycler);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static ListView localities() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.locality_list) != null);
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.locality_list);
    }

    @Test
    public void addEditAndDeleteAnAddress() throws Exception {
        MainActivity main = openAddresses();
        assertEquals("0 Saved Addresses", text(main, R.id.total_saved_addresses));

        click(main, R.id.add_address);
        waitFor(() -> shown(main) instanceof AddAddressFragment);
        click(main, R.id.tag_home);
        type(main, R.id.add_street_address, "12 Park Street");
        type(main, R.id.add_pin_code, "110001");
        type(main, R.id.add_state1, "Delhi");
        click(main, R.id.add_locality);
        ListView localities = localities();
        assertEquals(4, localities.getAdapter().getCount());
        localities.performItemClick(null, 1, 1);
        assertEquals("Janpath", text(main, R.id.add_locality));
        click(main, R.id.add_address_button);
        waitFor(() -> shown(main) instanceof ManageAddress && "1 Saved Addresses".equals(text(main, R.id.total_saved_addresses)));
        assertEquals("Address Added", ShadowToast.getTextOfLatestToast());
        Map<String, Object> saved = server.addresses().get(0);
        assertEquals("Home", saved.get("tagName"));
        assertEquals("Janpath", saved.get("locality"));
        assertEquals("12 Park Street,Janpath,Delhi110001", ((TextView) row(main, 0, R.id.address_street)).getText().toString());

        row(main, 0, R.id.address_edit).performClick();
        waitFor(() -> shown(main) instanceof EditAddressFragment);
        assertEquals("12 Park Street", text(main, R.id.edit_street_address));
        type(main, R.id.edit_street_address, "14 Park Street");
        click(main, R.id.edit_ok);
        waitFor(() -> shown(main) instanceof ManageAddress && "Address Updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("14 Park Street", server.addresses().get(0).get("streetAddress"));
        assertEquals("14 Park Street,Janpath,Delhi110001", ((TextView) row(main, 0, R.id.address_street)).getText().toString());

        row(main, 0, R.id.address_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.delete_address), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.addresses().isEmpty() && "0 Saved Addresses".equals(text(main, R.id.total_saved_addresses)));
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.address_card_recycler)).getAdapter().getItemCount());
        assertTrue(ShadowToast.showedToast("Address Deleted"));
    }
}
