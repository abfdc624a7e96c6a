// Stand-in for Twitter Kit (not served here): TwitterCore, which gives the session manager and the
// auth config set by Twitter.initialize.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore INSTANCE = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

    private TwitterCore() {
    }

    /**
     * Works before Twitter.initialize here; Twitter Kit throws IllegalStateException then.
     */
    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    /**
     * @throws IllegalStateException if Twitter.initialize has not run or gave no auth config
     */
    public TwitterAuthConfig getAuthConfig() {
        TwitterConfig config = Twitter.getConfig();
        if (config == null || config.twitterAuthConfig == null) {
            throw new IllegalStateException("Must initialize Twitter with a TwitterAuthConfig first.");
        }
        return config.twitterAuthConfig;
    }
}
