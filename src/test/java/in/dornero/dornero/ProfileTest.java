/*
 * Tests the profile form for a new user and for an existing one, its checks on fields and email,
 * and a backend error on save. A further test covers logout for a Facebook session. save fills
 * name and email and presses save. The tests then check the shown screen, the bottom bar, the
 * backend user record and SessionManager.
 */
package in.dornero.dornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.facebook.AccessToken;

import in.dornero.dornero.helpers.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

    static void save(MainActivity main, String name, String email) {
        type(main, R.id.input_name, name);
        type(main, R.id.input_email, email);
        click(main, R.id.btn_save_profile);
    }

    @Test
    public void newUserCompletesProfileThenEditsItFromMore() throws Exception {
        // No name or email: the app opens on ProfileFragment with the bottom bar and the
        // change-phone button hidden.
        signIn("9876543210", null, null, 0);
        MainActivity main = startSignedIn();
        assertTrue(shown(main) instanceof ProfileFragment);
        assertEquals(View.GONE, main.bottomBar.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.change_phone).getVisibility());
        save(main, "Asha", "asha@example.com");
        waitFor(() -> shown(main) instanceof RateCardFragment);
        assertEquals(View.VISIBLE, main.bottomBar.getVisibility());
        assertEquals("Asha", server.userByPhone("9876543210").get("name"));

        // From More, an existing profile shows its saved name and the change-phone button.
        more(main, R.id.profile_view, ProfileFragment.class);
        assertEquals("Asha", text(main, R.id.input_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.change_phone).getVisibility());
        save(main, "Asha Rao", "asha.rao@mail.Example2.com");
        waitFor(() -> shown(main) instanceof RateCardFragment);
        assertEquals("asha.rao@mail.Example2.com", server.userByPhone("9876543210").get("email"));
        assertEquals("Asha Rao", new SessionManager(main).getUserName());
    }

    @Test
    public void incompleteDetailsHideTheCreditAndTheFormChecksFieldsAndEmail() throws Exception {
        // A credit of 45 is set, yet the credit menu item stays hidden while details are
        // incomplete; the wait covers the menu being created.
        signIn("9876543210", null, null, 45);
        MainActivity main = startSignedIn();
        waitFor(() -> main.dorneroCreditMenuItem != null);
        assertFalse(main.dorneroCreditMenuItem.isVisible());
        // An empty name fails first; the next save fails on an email without a domain suffix.
        save(main, "", "asha@example.com");
        assertEquals("Enter all Details.", ShadowToast.getTextOfLatestToast());
        save(main, "Asha", "asha@example");
        assertEquals("Enter correct Email id.", ShadowToast.getTextOfLatestToast());
        server.createUser("9876500000", "Ravi", "ravi@example.com", 0);
        save(main, "Asha", "ravi@example.com");
        waitFor(() -> main.findViewById(R.id.info).getVisibility() == View.VISIBLE);
        assertEquals("Oops! There was an error saving your details. Please recheck your details.", text(main, R.id.info));
        assertTrue(shown(main) instanceof ProfileFragment);
    }

    @Test
    public void facebookUserLogoutClearsEverythingAndNextLaunchGoesToLogin() throws Exception {
        String id = signIn("9876543210", "Asha", "asha@example.com", 10);
        // Overwrites the session with the "facebook" login type before launch.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("Asha", id, "asha@example.com", "9876543210", "facebook", null, "10");
        // A current Facebook token is set so the test can check that logout clears it.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-4711", "4711"));
        MainActivity main = startSignedIn();
        click(main, R.id.accounts);
        waitFor(() -> shown(main) instanceof AboutFragment);
        click(main, R.id.logout);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP must be set on the login intent.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(AccessToken.getCurrentAccessToken());
        SessionManager s = new SessionManager(main);
        assertFalse(s.isLoggedIn());
        assertNull(s.getUserName());
        // Logout empties the default SharedPreferences as well as the session.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getAll().isEmpty());
        // A new SplashActivity launch then goes on to IntroActivity.
        assertTrue(next(launch(SplashActivity.class, null)) instanceof IntroActivity);
    }
}
