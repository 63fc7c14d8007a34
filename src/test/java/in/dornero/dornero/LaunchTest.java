package in.dornero.dornero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

    @Test
    public void loggedOutUserGoesThroughIntroToLogin() throws Exception {
        Activity intro = next(launch(SplashActivity.class, null));
        assertTrue(intro instanceof IntroActivity);
        click(intro, R.id.intro_get_started);
        assertTrue(next(intro) instanceof LoginActivity);
    }

    @Test
    public void loggedInUserLandsOnRateCardTab() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof RateCardFragment);
        RecyclerView grid = main.findViewById(R.id.ratecard_recycler);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6);
        assertEquals(main.getString(R.string.title_ratecard), main.getTitle().toString());
    }
}
