// Stand-in for Twitter Kit (not served here): TwitterSession, a signed-in Twitter user.
package com.twitter.sdk.android.core;

/**
 * Has no userName, unlike Twitter Kit's session.
 */
public class TwitterSession {

    private final TwitterAuthToken authToken;
    private final long userId;

    public TwitterSession(TwitterAuthToken authToken, long userId) {
        this.authToken = authToken;
        this.userId = userId;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }
}
