// Stand-in for the Facebook Login SDK (not served here): LoginResult, what a successful Facebook
// login hands to FacebookCallback.onSuccess.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Holds only the access token; the real class also gives the recently granted and denied
 * permissions.
 */
public final class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
