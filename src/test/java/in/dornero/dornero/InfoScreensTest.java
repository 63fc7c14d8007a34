/*
 * Walks the More tab's information screens: FAQ, About Us, Version and the toilet map. It checks
 * each screen's title, that the bottom bar slides away and comes back, the FAQ accordion, and that
 * the map shows a marker only once the location service has taken a fix.
 */
package in.dornero.dornero;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import in.dornero.dornero.helpers.AndroidLocationServices;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InfoScreensTest extends AppTestBase {
    /**
     * QUESTIONS and ANSWERS are paired by index: clicking QUESTIONS[i] toggles ANSWERS[i].
     */
    static final int[] QUESTIONS = {R.id.linear_que1, R.id.linear_que2, R.id.linear_que3, R.id.linear_que4, R.id.linear_que5};
    static final int[] ANSWERS = {R.id.faq_ans1, R.id.faq_ans2, R.id.faq_ans3, R.id.faq_ans4, R.id.faq_ans5};

    static MainActivity openMore() throws Exception {
        signIn("9876543210", "Asha", "asha@example.com", 10);
        MainActivity main = startSignedIn();
        click(main, R.id.accounts);
        waitFor(() -> shown(main) instanceof AboutFragment);
        return main;
    }

    /** Opens an entry of the More tab and checks the screen and its title. */
    static void open(MainActivity main, int entry, Class<?> screen, String title) {
        click(main, entry);
        waitFor(() -> screen.isInstance(shown(main)));
        assertEquals(title, main.getTitle().toString());
    }

    /** The toolbar's back arrow. */
    static void back(MainActivity main) {
        // Finds the toolbar's up arrow by its "Back" content description and clicks the first
        // match.
        ArrayList<View> found = new ArrayList<>();
        main.toolbar.findViewsWithText(found, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        waitFor(() -> shown(main) instanceof AboutFragment);
    }

    /**
     * Counts the FAQ answers that are currently visible.
     */
    static int visibleAnswers(MainActivity main) {
        int n = 0;
        for (int id : ANSWERS) if (main.findViewById(id).getVisibility() == View.VISIBLE) n++;
        return n;
    }

    @Test
    public void moreTabOpensFaqAboutUsVersionAndToilets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission and a fix are set before start, yet the toilet map has no marker until the
        // location service has run and taken the fix.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(LocationTest.fix(28.559, 77.2069));
        MainActivity main = openMore();
        open(main, R.id.faq_view, FaqFragment.class, "FAQ");
        assertTrue("bar slid away", main.bottomBar.getTranslationY() > 0);
        // Each question opens only its own answer, and the second click closes it again, so each
        // pass starts from zero open answers.
        for (int i = 0; i < 5; i++) {
            assertEquals(0, visibleAnswers(main));
            click(main, QUESTIONS[i]);
            assertEquals(View.VISIBLE, main.findViewById(ANSWERS[i]).getVisibility());
            assertEquals(1, visibleAnswers(main));
            click(main, QUESTIONS[i]);
        }
        back(main);
        open(main, R.id.about_view, AboutusFragment.class, "About Us");
        back(main);
        open(main, R.id.version_view, VersionFragment.class, "Version");
        assertEquals("Version 1.0 (1)", ((TextView) main.findViewById(R.id.version_text)).getText().toString());
        back(main);
        open(main, R.id.toilet_near_you, ToiletMap.class, "Toilets Near You");
        assertTrue("no fix, no marker", LocationTest.map(main, R.id.toilet_mapView).getMarkers().isEmpty());
        back(main);
        // The host runs the location service that MainActivity started, which takes the fix.
        Robolectric.buildService(AndroidLocationServices.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        open(main, R.id.toilet_near_you, ToiletMap.class, "Toilets Near You");
        GoogleMap map = LocationTest.map(main, R.id.toilet_mapView);
        // The camera and the first marker both sit on the simulated fix.
        assertEquals("28.559,77.2069 28.559,77.2069", LocationTest.at(map.getCameraPosition().target) + " "
                + LocationTest.at(map.getMarkers().get(0).getPosition()));
        back(main);
        // Going back restores the More title and slides the bottom bar fully back.
        assertEquals(main.getString(R.string.title_fragment_more), main.getTitle().toString());
        assertEquals(0f, main.bottomBar.getTranslationY(), 0f);
    }

    @Test
    public void openingAnotherFaqAnswerClosesTheFirstAndSwapsTheIcons() throws Exception {
        MainActivity main = openMore();
        open(main, R.id.faq_view, FaqFragment.class, "FAQ");
        ImageView plus = main.findViewById(R.id.id_plus), plus2 = main.findViewById(R.id.id_plus2);
        click(main, R.id.linear_que1);
        // An open answer shows the collapse icon, and a closed one the expand icon.
        assertEquals(R.drawable.collapse, shadowOf(plus.getDrawable()).getCreatedFromResId());
        click(main, R.id.linear_que2);
        // Opening a second answer closes the first and swaps both icons.
        assertEquals(View.GONE, main.findViewById(R.id.faq_ans1).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.faq_ans2).getVisibility());
        assertEquals(R.drawable.expand, shadowOf(plus.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.collapse, shadowOf(plus2.getDrawable()).getCreatedFromResId());
        click(main, R.id.linear_que2);
        assertEquals(0, visibleAnswers(main));
        assertEquals(R.drawable.expand, shadowOf(plus2.getDrawable()).getCreatedFromResId());
    }
}
