/*
 * Covers the Refer and Earn screen. The code shown must match the one the backend holds for the
 * user. Tapping the code shares a link through the system chooser. A failed fetch leaves the
 * loading spinner in place.
 */
package in.dornero.dornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReferralTest extends AppTestBase {

    @Test
    public void showsAndSharesTheCodeFromTheBackend() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        more(main, R.id.referAndEarn, ReferAndEarnFragment.class);
        waitFor(() -> main.findViewById(R.id.referralCodeSection).getVisibility() == View.VISIBLE);
        String code = (String) server.userByPhone("9876543210").get("referralCode");
        assertEquals(code, text(main, R.id.referralCode));
        assertEquals(View.GONE, main.findViewById(R.id.loading_bar).getVisibility());

        click(main, R.id.referralCode);
        // The share goes out as a chooser that wraps the actual ACTION_SEND intent, which is read
        // back from EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text must end with the backend's refer link carrying the user's code.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://localhost:8765/refer/" + code));

        click(main, R.id.how_it_works);
        waitFor(() -> shown(main) instanceof HowReferralWorksFragment);
        assertEquals("How It Works", main.getTitle().toString());
    }

    @Test
    public void anExpiredSessionKeepsTheSpinnerAndSaysSo() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        // Resetting the backend drops its state, so the signed-in session is no longer recognised
        // when the screen asks for the code.
        server.reset();
        more(main, R.id.referAndEarn, ReferAndEarnFragment.class);
        waitFor(() -> "Please check your connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading_bar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.referralCodeSection).getVisibility());
    }
}
