/*
 * Tests how the app uses the device location; fixes come through Robolectric's LocationManager
 * shadow and the location service is run by hand. With a fix, UserAddress gets a resolved address,
 * the pickup map centres on it, and both the pickup form and the new-address form take its fields.
 * A later fix adds a marker. Without a fix the pickup map stays at a default centre and asks the
 * user to turn on GPS.
 */
package in.dornero.dornero;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import in.dornero.dornero.entities.UserAddress;
import in.dornero.dornero.helpers.AndroidLocationServices;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LocationTest extends AppTestBase {

    static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Formats with Java's double text, so 28.559 and 77.2069 give "28.559,77.2069", the form the
     * assertions compare against.
     */
    static String at(LatLng p) {
        return p.latitude + "," + p.longitude;
    }

    /** The map of the MapView with this id, once the screen's own map callback has run. */
    static GoogleMap map(MainActivity main, int id) {
        // The one-element array lets the callback lambda hand the map out, and the wait idles the
        // looper until that callback has run.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(id)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * Opens the pickup screen through PickupRequestTest and returns its map.
     */
    static GoogleMap pickupMap(MainActivity main) {
        return map(PickupRequestTest.openPickup(main), R.id.mapView);
    }

    @Test
    public void currentLocationFillsTheNewAddressAndFollowsTheMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
        shadowOf(app).grantPermissions(asked);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).simulateLocation(fix(28.559, 77.2069));
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        // The host runs the service MainActivity started and answers its permission request.
        Robolectric.buildService(AndroidLocationServices.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Answers the app's permission request with both permissions granted, so that the
        // service's fix can be turned into an address.
        main.onRequestPermissionsResult(11, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> UserAddress.getAddress() != null);
        // The resolved address gives the pin code, admin area and locality as separate fields.
        assertEquals("110016 Delhi South Delhi", UserAddress.getAddress().getPostalCode() + " "
                + UserAddress.getAddress().getAdminArea() + " " + UserAddress.getAddress().getLocality());

        Intent on = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
        // GPS turned on while the rate card shows; Android builds the manifest receiver for each broadcast.
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(on)) r.getClass().newInstance().onReceive(app, on);
        GoogleMap map = pickupMap(main);
        // After the provider-change broadcast the pickup map's camera sits on the first fix.
        assertEquals("28.559,77.2069", at(map.getCameraPosition().target));

        // Tapping rel_img1 fills the pickup form's flat, pin and state fields from the current
        // address.
        click(main, R.id.rel_img1);
        assertEquals("Green Park 110016 Delhi", text(main, R.id.address_flat_no) + " " + text(main, R.id.pin_code) + " " + text(main, R.id.address_state));

        shadowOf(lm).simulateLocation(fix(28.5245, 77.2066));
        // Waits until the service has stored the new fix in its static latitude before the next
        // broadcast, so the marker is added for the new position.
        waitFor(() -> AndroidLocationServices.latitude == 28.5245);
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(on)) r.getClass().newInstance().onReceive(app, on);
        List<Marker> markers = map.getMarkers();
        // The newest marker is the last one in the list, and it must sit on the second fix.
        assertEquals("28.5245,77.2066", at(markers.get(markers.size() - 1).getPosition()));

        more(main, R.id.show_address, ManageAddress.class);
        click(main, R.id.add_address);
        waitFor(() -> shown(main) instanceof AddAddressFragment);
        // The add-address form opens prefilled with the current address's street and pin code.
        assertEquals("Green Park 110016", text(main, R.id.add_street_address) + " " + text(main, R.id.add_pin_code));
    }

    @Test
    public void withoutAFixThePickupScreenAsksForGps() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        GoogleMap map = pickupMap(main);
        // With permission but no fix, the camera stays on the default centre 28.7041,77.1025.
        assertEquals("28.7041,77.1025", at(map.getCameraPosition().target));
        AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_message_GPS_settings), shadowOf(gps).getMessage().toString());
        // Clears earlier started activities so the next one read is the one the GPS dialog's
        // button starts.
        shadowOf(main).clearNextStartedActivities();
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Tapping the map's my-location button with still no fix must show a new GPS alert rather
        // than reuse the earlier one.
        main.findViewById(R.id.mapView).findViewWithTag("GoogleMapMyLocationButton").performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != gps && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
