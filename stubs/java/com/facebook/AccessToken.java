// Stand-in for the Facebook SDK's AccessToken: the token string ("fb-" + user id, which the
// backend stand-in accepts) of a logged-in user; valid for 60 days.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    private final String token, userId;
    private final long expires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
