package in.dornero.dornero;

import android.app.Activity;
import android.app.Application;

/**
 * Keeps the process-wide instance and the activity MainActivity registers as current. Nothing is
 * tracked automatically, so the current activity is null until MainActivity sets it.
 */
public class DorneroApplication extends Application {

    private static DorneroApplication instance;
    private Activity currentActivity = null;

    public static DorneroApplication getInstance() {
        return instance;
    }

    /**
     * Set on construction rather than in onCreate: receivers declared in the manifest read it in
     * their field initialisers, and a host may build them before the application's onCreate.
     */
    public DorneroApplication() {
        instance = this;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }
}
