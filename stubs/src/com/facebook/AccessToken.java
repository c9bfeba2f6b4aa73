// Stand-in for the Facebook SDK (AccessToken): a login's token and user id, plus the profile JSON the login brought.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    private final String token, userId;
    final String profileJson;

    public AccessToken(String token, String userId, String profileJson) {
        this.token = token;
        this.userId = userId;
        this.profileJson = profileJson;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Held only in memory here, whereas the Facebook SDK also caches the token and broadcasts the
     * change.
     */
    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
