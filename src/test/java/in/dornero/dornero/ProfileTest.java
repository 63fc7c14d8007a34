package in.dornero.dornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.facebook.AccessToken;

import in.dornero.dornero.helpers.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

    static Fragment shown(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static MainActivity openMore(MainActivity main) {
        click(main, R.id.accounts);
        waitFor(() -> shown(main) instanceof AboutFragment);
        return main;
    }

    static void save(MainActivity main, String name, String email) {
        type(main, R.id.input_name, name);
        type(main, R.id.input_email, email);
        click(main, R.id.btn_save_profile);
    }

    @Test
    public void newUserCompletesProfileThenSeesTabs() throws Exception {
        signIn("9876543210", null, null, 0);
        MainActivity main = startSignedIn();
        assertTrue(shown(main) instanceof ProfileFragment);
        assertEquals(View.GONE, main.bottomBar.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.change_phone).getVisibility());
        save(main, "Asha", "asha@example.com");
        waitFor(() -> shown(main) instanceof RateCardFragment);
        assertEquals(View.VISIBLE, main.bottomBar.getVisibility());
        assertEquals("Asha", server.userByPhone("9876543210").get("name"));
        assertEquals("asha@example.com", server.userByPhone("9876543210").get("email"));
        assertEquals("Asha", new SessionManager(main).getUserName());
    }

    @Test
    public void profileEditedFromMore() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = openMore(startSignedIn());
        click(main, R.id.profile_view);
        waitFor(() -> shown(main) instanceof ProfileFragment);
        assertEquals("Asha", SignInTest.text(main, R.id.input_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.change_phone).getVisibility());
        save(main, "Asha Rao", "asha.rao@example.com");
        waitFor(() -> shown(main) instanceof RateCardFragment);
        assertEquals("Asha Rao", server.userByPhone("9876543210").get("name"));
        assertEquals("asha.rao@example.com", new SessionManager(main).getUserEmail());
    }

    @Test
    public void profileFormChecksFieldsAndEmail() throws Exception {
        server.createUser("9000000001", "Ravi", "ravi@example.com", 0);
        signIn("9876543210", null, null, 0);
        MainActivity main = startSignedIn();
        save(main, "", "asha@example.com");
        assertEquals("Enter all Details.", ShadowToast.getTextOfLatestToast());
        save(main, "Asha", "asha@example");
        assertEquals("Enter correct Email id.", ShadowToast.getTextOfLatestToast());
        save(main, "Asha", "ravi@example.com");
        Thread.sleep(300);
        waitFor(() -> true);
        assertTrue(shown(main) instanceof ProfileFragment);
        assertNull(server.userByPhone("9876543210").get("name"));
        assertNull(new SessionManager(main).getUserEmail());
    }

    @Test
    public void logoutClearsSessionAndNextLaunchGoesToLogin() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = openMore(startSignedIn());
        click(main, R.id.logout);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        SessionManager s = new SessionManager(main);
        assertFalse(s.isLoggedIn());
        assertNull(s.getUserName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getAll().isEmpty());
        assertTrue(next(launch(SplashActivity.class, null)) instanceof IntroActivity);
    }

    @Test
    public void facebookUserLogoutDropsFacebookToken() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("Asha", "u1", "asha@example.com", "9876543210", "facebook", null, "10");
        AccessToken.setCurrentAccessToken(new AccessToken("fb-4711", "4711"));
        MainActivity main = openMore(startSignedIn());
        click(main, R.id.logout);
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(new SessionManager(main).isLoggedIn());
    }
}
