// Stand-in for the Facebook SDK's AppEventsLogger: records which apps reported activation.
package com.facebook.appevents;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class AppEventsLogger {
    private static final Set<String> activated = new HashSet<>();

    private AppEventsLogger() {
    }

    public static synchronized void activateApp(Context context) {
        activated.add(context.getPackageName());
    }
}
