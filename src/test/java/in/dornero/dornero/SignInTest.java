/*
 * Walks the sign-in paths from the launcher. toLogin() goes through splash and intro to
 * LoginActivity. sendOtp() and typeOtp() drive the phone OTP flow against the backend, which
 * records each SMS it sends. receiveSms() feeds an SMS back through an SMS_RECEIVED broadcast
 * whose PDU comes from pdu() and pack(). signedInAs() waits for the session, checks its login type
 * and returns the MainActivity started next, while Facebook and Google sign-ins are driven by
 * handing the login activity a result for the activity it started.
 */
package in.dornero.dornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import dornero.backend.BackendServer;

import in.dornero.dornero.helpers.SessionManager;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends AppTestBase {

    static LoginActivity toLogin() throws Exception {
        Activity intro = next(launch(SplashActivity.class, null));
        click(intro, R.id.intro_get_started);
        // The get-started button leads to LoginActivity, and the cast fails if any other activity
        // starts.
        return (LoginActivity) next(intro);
    }

    static OTPmanagerFragment sendOtp(LoginActivity login, String phone) {
        type(login, R.id.number, phone);
        click(login, R.id.email_sign_in_button);
        waitFor(() -> login.getFragmentManager().findFragmentById(R.id.content) instanceof OTPmanagerFragment);
        return (OTPmanagerFragment) login.getFragmentManager().findFragmentById(R.id.content);
    }

    static void typeOtp(LoginActivity login, String otp) {
        int[] ids = {R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4};
        // The code is typed one digit per field, so otp needs at least four characters or
        // substring throws.
        for (int i = 0; i < 4; i++) type(login, ids[i], otp.substring(i, i + 1));
        click(login, R.id.login_check_otp);
    }

    @Test
    public void phoneAndTypedOtpSignIn() throws Exception {
        LoginActivity login = toLogin();
        sendOtp(login, "9876543210");
        assertEquals(View.GONE, login.findViewById(R.id.login_form).getVisibility());
        typeOtp(login, server.lastOtp("9876543210"));
        signedInAs(login, "local");
        // A phone sign-in stores both the phone and the backend's user id in the session.
        assertEquals("9876543210", new SessionManager(RuntimeEnvironment.getApplication()).getUserPhone());
        assertEquals(server.userByPhone("9876543210").get("id"), new SessionManager(RuntimeEnvironment.getApplication()).getKeyUserid());
    }

    static MainActivity signedInAs(LoginActivity login, String type) throws Exception {
        SessionManager s = new SessionManager(RuntimeEnvironment.getApplication());
        waitFor(s::isLoggedIn);
        assertEquals(type, s.getLoginType());
        return (MainActivity) next(login);
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, 7-bit text. */
    static byte[] pdu(String from, String body) {
        byte[] oa = pack(from), ud = pack(body);
        // The array holds 4 header bytes, then the packed sender, then 10 bytes ending in the text
        // length, then the packed text. The nine bytes before that length are left zero.
        byte[] p = new byte[4 + oa.length + 10 + ud.length];
        p[1] = 0x04;
        // The address length counts semi-octets of the packed sender; for example, 9 characters →
        // 63 bits → (63 + 3) / 4 = 16.
        p[2] = (byte) ((from.length() * 7 + 3) / 4);
        // This byte sets the type of address to alphanumeric, matching the packed sender that
        // follows.
        p[3] = (byte) 0xD0;
        System.arraycopy(oa, 0, p, 4, oa.length);
        int i = 4 + oa.length + 9;
        // For 7-bit text the length is the number of characters, not bytes.
        p[i] = (byte) body.length();
        System.arraycopy(ud, 0, p, i + 1, ud.length);
        return p;
    }

    static byte[] pack(String s) {
        // n characters take n × 7 bits, rounded up to whole bytes; for example, 10 characters → 70
        // bits → (70 + 7) / 8 = 9 bytes.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            // Character i starts at bit i × 7, which is byte i × 7 / 8 at offset i × 7 % 8; for i
            // = 3 that is byte 2, offset 5.
            int c = s.charAt(i), bit = i * 7 % 8, at = i * 7 / 8;
            out[at] |= (byte) (c << bit);
            // At offset 0 or 1 all seven bits fit in the current byte. From offset 2 on, the high
            // bits spill into the next byte; for example, offset 5 leaves the top 4 bits for the
            // next byte.
            if (bit > 1) out[at + 1] |= (byte) (c >> (8 - bit));
        }
        return out;
    }

    static void receiveSms(String from, String body) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu(from, body)}));
    }

    @Test
    public void otpFromSmsAfterResendSignsIn() throws Exception {
        LoginActivity login = toLogin();
        sendOtp(login, "9876543210");
        // After 60 s of the countdown, 1:00 is still left; 61 s more runs past its end and shows
        // the resend offer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("You will receive OTP in 1:00", text(login, R.id.time_to_resend));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("If you didn't receive the OTP, Click on resend down below", text(login, R.id.time_to_resend));
        assertEquals(View.VISIBLE, login.findViewById(R.id.resend_layout).getVisibility());
        click(login, R.id.resend_otp);
        waitFor(() -> server.sms().size() == 2);
        Map<String, Object> sms = server.sms().get(1);
        // The second SMS, with its sender and body exactly as the backend sent them, is delivered
        // to the app, which signs in without any OTP being typed.
        receiveSms((String) sms.get("from"), (String) sms.get("body"));
        signedInAs(login, "local");
    }

    @Test
    public void facebookSignIn() throws Exception {
        LoginActivity login = toLogin();
        click(login, R.id.login_facebook_button);
        // The started activity gets an OK result carrying user_id 4711 as the Facebook login's
        // result.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("user_id", "4711"));
        signedInAs(login, "facebook");
        assertEquals(1, server.users().size());
        assertEquals("4711", server.users().get(0).get("facebookId"));
    }

    @Test
    public void googleSignIn() throws Exception {
        LoginActivity login = toLogin();
        click(login, R.id.google_login_button);
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("email", "ravi@example.com").putExtra("name", "Ravi"));
        signedInAs(login, "google");
        assertEquals("ravi@example.com", server.users().get(0).get("email"));
    }

    @Test
    public void nineDigitPhoneIsRefusedBeforeAnyOtp() throws Exception {
        LoginActivity login = toLogin();
        type(login, R.id.number, "987654321");
        click(login, R.id.email_sign_in_button);
        assertEquals("Phone Number not of 10 digits", ((TextView) login.findViewById(R.id.number)).getError().toString());
        assertEquals("Oho! Please make sure your Phone number is of ten digits.", text(login, R.id.info));
        assertTrue(server.sms().isEmpty());
    }

    @Test
    public void numberRefusedByBackendShowsError() throws Exception {
        LoginActivity login = toLogin();
        // Ten characters including a dash pass the local length check that the nine-digit case
        // fails, but the backend refuses the number.
        type(login, R.id.number, "98765-4321");
        click(login, R.id.email_sign_in_button);
        waitFor(() -> !text(login, R.id.info).isEmpty());
        assertEquals("Please Check your internet connection. :-)", text(login, R.id.info));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongOtpLeavesUserSignedOutOnOtpScreen() throws Exception {
        LoginActivity login = toLogin();
        OTPmanagerFragment otp = sendOtp(login, "9876543210");
        // Picks a code that is sure to differ from the real one: 2222 when the real one is 1111,
        // otherwise 1111.
        typeOtp(login, server.lastOtp("9876543210").equals("1111") ? "2222" : "1111");
        // The wait ends once the fragment's progress dialog is the latest dialog shown and has
        // closed.
        waitFor(() -> ShadowDialog.getLatestDialog() == otp.progressDialog && !otp.progressDialog.isShowing());
        assertTrue(login.getFragmentManager().findFragmentById(R.id.content) instanceof OTPmanagerFragment);
        assertEquals("OTP", login.getTitle().toString());
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void smsFromOtherSenderOrWithoutOtpIsIgnored() throws Exception {
        LoginActivity login = toLogin();
        sendOtp(login, "9876543210");
        String body = (String) server.sms().get(0).get("body");
        // One SMS comes from a different sender with the right body, and one from the backend's
        // sender with "OTP" replaced by "code". Neither fills the first field or signs the user
        // in.
        receiveSms("VM-BANKSY", body);
        receiveSms(BackendServer.SMS_SENDER, body.replace("OTP", "code"));
        waitFor(() -> true);
        assertEquals("", text(login, R.id.otp_1));
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void facebookCancelledOrRefused() throws Exception {
        LoginActivity login = toLogin();
        click(login, R.id.login_facebook_button);
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("Facebook login failed. Is your internet working fine?", text(login, R.id.info));
        click(login, R.id.login_facebook_button);
        // An OK result with an empty user_id is refused by the backend, so no user is created.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("user_id", ""));
        waitFor(() -> text(login, R.id.info).startsWith("Oh No!"));
        assertEquals("Oh No! We could not sign you in with this facebook session. Let us know if you are stuck.", text(login, R.id.info));
        assertTrue(server.users().isEmpty());
    }

    @Test
    public void googleAccountRefusedByBackend() throws Exception {
        LoginActivity login = toLogin();
        click(login, R.id.google_login_button);
        // An email without a domain is refused by the backend, and the user stays signed out.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("email", "ravi"));
        waitFor(() -> !text(login, R.id.info).isEmpty());
        assertEquals("Oh No! Google login failed. Please try again.", text(login, R.id.info));
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }
}
