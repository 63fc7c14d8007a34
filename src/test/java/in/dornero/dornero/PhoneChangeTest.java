/*
 * Tests changing the signed-in user's phone number, reached through More, then Profile, then the
 * change-phone button. A new number gets an OTP, which the tests read back from the backend's
 * record of sent OTPs and enter either correctly or wrongly. openPhoneChange and confirm are the
 * shared steps. The tests then compare the backend user record, the phone in SessionManager and
 * the OTP resend countdown.
 */
package in.dornero.dornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import in.dornero.dornero.helpers.SessionManager;

import java.time.Duration;

import org.junit.Test;

public class PhoneChangeTest extends AppTestBase {

    /** Signs in as 9876543210 and goes More → Profile → change phone. */
    static MainActivity openPhoneChange() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        more(main, R.id.profile_view, ProfileFragment.class);
        click(main, R.id.change_phone);
        waitFor(() -> shown(main) instanceof PhoneChangeFragment);
        // The field opens prefilled with the current number.
        assertEquals("9876543210", text(main, R.id.input_phone));
        return main;
    }

    /** Asks an OTP for phone, then confirms it with that OTP (right) or another one. */
    static void confirm(MainActivity main, String phone, boolean right) {
        type(main, R.id.input_phone, phone);
        click(main, R.id.send_otp_id);
        waitFor(() -> server.lastOtp(phone) != null);
        String otp = server.lastOtp(phone);
        // A wrong OTP is built so it never matches the real one: "0000", or "1111" when the real
        // OTP is itself "0000".
        type(main, R.id.input_phone_otp, right ? otp : otp.equals("0000") ? "1111" : "0000");
        click(main, R.id.continue_image);
    }

    @Test
    public void newNumberConfirmedByOtpIsStoredOnBackendAndInSession() throws Exception {
        MainActivity main = openPhoneChange();
        confirm(main, "9123456780", true);
        // A confirmed change returns to the rate card, and the user record is then found under the
        // new number.
        waitFor(() -> shown(main) instanceof RateCardFragment);
        assertEquals("Asha", server.userByPhone("9123456780").get("name"));
        assertEquals("9123456780", new SessionManager(main).getUserPhone());
        assertEquals(main.getString(R.string.title_ratecard), main.getTitle().toString());
        assertTrue(main.findViewById(R.id.ratecard).isSelected());
    }

    @Test
    public void wrongOtpLeavesTheNumberUnchanged() throws Exception {
        MainActivity main = openPhoneChange();
        confirm(main, "9123456780", false);
        // A rejected OTP leaves no event to wait for, so the test lets 1.5 s of wall-clock time
        // pass before checking nothing changed.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(shown(main) instanceof PhoneChangeFragment);
        assertEquals("Asha", server.userByPhone("9876543210").get("name"));
        // The new number must not exist on the backend at all.
        assertNull(server.userByPhone("9123456780"));
        assertEquals("9876543210", new SessionManager(main).getUserPhone());
    }

    @Test
    public void otpIsSentOnlyForTenDigitsAndResendComesBackAfterTwoMinutes() throws Exception {
        MainActivity main = openPhoneChange();
        View send = main.findViewById(R.id.send_otp_id);
        TextView countdown = main.findViewById(R.id.time_to_resend_text);
        // Nine digits: the send button stays visible, the countdown stays hidden and no OTP is
        // requested.
        type(main, R.id.input_phone, "912345678");
        click(main, R.id.send_otp_id);
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        type(main, R.id.input_phone, "9123456780");
        click(main, R.id.send_otp_id);
        waitFor(() -> server.lastOtp("9123456780") != null);
        // Exactly one SMS shows that the nine-digit attempt sent nothing.
        assertEquals(1, server.sms().size());
        assertEquals(View.INVISIBLE, send.getVisibility());
        // Expected text matches the app's wording exactly, spelling included.
        assertEquals("You will recieve OTP in 2:00", countdown.getText().toString());
        // Advancing the main looper 121 s passes the two-minute countdown by one second, so the
        // send button returns and the countdown hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(View.INVISIBLE, countdown.getVisibility());
    }
}
