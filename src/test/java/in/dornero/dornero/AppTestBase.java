package in.dornero.dornero;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import dornero.backend.BackendServer;

import in.dornero.dornero.api.APICall;
import in.dornero.dornero.entities.UserAddress;
import in.dornero.dornero.helpers.AndroidLocationServices;
import in.dornero.dornero.helpers.SessionManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the backend stand-in once, resets it and the app's static HTTP state before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        if (server == null) server = BackendServer.start(8765);
        server.reset();
        for (String name : new String[]{"apiCookieStore", "applicationContext", "baseUrl"}) {
            Field f = APICall.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // The app keeps the current location in statics; each test starts without one.
        UserAddress.address = null;
        AndroidLocationServices.locationVal = null;
        AndroidLocationServices.latitude = AndroidLocationServices.longitude = 0;
        AndroidLocationServices.locationEnable = false;
        MainActivity.mGoogleApiClient = null;
    }

    /** Runs the main looper until the condition holds (async-http answers arrive on it). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not reached");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** A backend user with a session, stored on the phone as after an OTP login. */
    static String signIn(String phone, String name, String email, int credit) {
        String sid = server.createUser(phone, name, email, credit);
        String id = (String) server.userByPhone(phone).get("id");
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLoginSession(name, id, email, phone, "local", null, String.valueOf(credit));
        BasicClientCookie cookie = new BasicClientCookie(BackendServer.COOKIE, sid);
        cookie.setDomain("localhost");
        cookie.setPath("/");
        new PersistentCookieStore(RuntimeEnvironment.getApplication()).addCookie(cookie);
        return id;
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that the given one started, launched. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) fail("no activity started by " + from);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** Starts the app from its launcher and follows it to the screen it routes to. */
    static MainActivity startSignedIn() throws Exception {
        Activity splash = launch(SplashActivity.class, null);
        MainActivity main = (MainActivity) next(splash);
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return main;
    }

    static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        if (v == null) fail("no view " + id);
        v.performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The fragment shown in the main container. */
    static android.app.Fragment shown(Activity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** More tab, then the given entry; waits for its screen. */
    static void more(MainActivity main, int entry, Class<?> screen) {
        click(main, R.id.accounts);
        waitFor(() -> shown(main) instanceof AboutFragment);
        click(main, entry);
        waitFor(() -> screen.isInstance(shown(main)));
    }

    /** A pickup requested with the stored session, posted as the app posts it; returns its id. */
    static String requestPickup() {
        int n = server.requests().size();
        new APICall(RuntimeEnvironment.getApplication()).postWithSession("/api/requests/create", new JSONObject(), new AsyncHttpResponseHandler() {
            @Override public void onSuccess(int status, Header[] headers, byte[] body) {}
            @Override public void onFailure(int status, Header[] headers, byte[] body, Throwable e) { fail("pickup not created"); }
        });
        waitFor(() -> server.requests().size() > n);
        return (String) server.requests().get(n).get("requestId");
    }
}
