// Stand-in for the Facebook SDK entry point: keeps the application context; its activity
// request codes start at a fixed offset.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static final int REQUEST_CODE_OFFSET = 0xface;
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static int getCallbackRequestCodeOffset() {
        return REQUEST_CODE_OFFSET;
    }

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= REQUEST_CODE_OFFSET && requestCode < REQUEST_CODE_OFFSET + 100;
    }
}
