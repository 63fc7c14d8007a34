// Stand-in for Google sign-in's GoogleSignInAccount: the signed-in account's email and name.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email, displayName;

    public GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** No ID token is issued: sign-in options of this stand-in cannot request one. */
    public String getIdToken() {
        return null;
    }
}
