/*
 * Checks launcher routing: with no session the splash leads to the intro, and its Get Started
 * button leads to login.
 */
package in.dornero.dornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

    @Test
    public void loggedOutGoesThroughIntroToLoginAndLoggedInToTheRateCard() throws Exception {
        Activity intro = next(launch(SplashActivity.class, null));
        assertTrue(intro instanceof IntroActivity);
        click(intro, R.id.intro_get_started);
        assertTrue(next(intro) instanceof LoginActivity);

        // Once a session exists, the same launcher leads to MainActivity showing the rate card
        // under its title.
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        assertTrue(shown(main) instanceof RateCardFragment);
        assertEquals(main.getString(R.string.title_ratecard), main.getTitle().toString());
    }
}
