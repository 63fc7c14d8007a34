// Stand-in for Google Play services' GoogleAuthUtil: hands out the OAuth token the backend
// stand-in accepts for an account, "google-" + account email.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) throw new GoogleAuthException("BadUsername");
        return "google-" + accountName;
    }
}
