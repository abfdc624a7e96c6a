// Stand-in for the Facebook Android SDK core (not served here): AccessToken, the signed-in
// Facebook user's id and token. The current token is this stand-in's signed-in state.
package com.facebook;

public final class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The token of the last successful login, or null after LoginManager.logOut().
     */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Only stores the token in this stub; the real SDK also caches it and notifies listeners of
     * the token change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }
}
