// Stand-in for Twitter Kit (not served here): identity.TwitterAuthClient. It starts the Twitter
// login screen for result and turns the screen's result Intent into a TwitterSession.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * The login screen is started with an Intent of action {@link #ACTION_AUTHORIZE} under
 * {@link #getRequestCode()}, with the consumer key in {@link #EXTRA_CONSUMER_KEY}. It answers with:
 * <ul>
 *     <li>RESULT_OK with {@link #EXTRA_TOKEN}, {@link #EXTRA_SECRET} (Strings) and
 *     {@link #EXTRA_USER_ID} (long): success, and the session becomes the active session;</li>
 *     <li>{@link #EXTRA_ERROR} (message): failure with that message;</li>
 *     <li>RESULT_CANCELED: failure with the message {@link #CANCELED_MESSAGE}.</li>
 * </ul>
 */
public class TwitterAuthClient {

    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.stub.AUTHORIZE";
    public static final String EXTRA_CONSUMER_KEY = "com.twitter.sdk.stub.extra.CONSUMER_KEY";
    public static final String EXTRA_TOKEN = "com.twitter.sdk.stub.extra.TOKEN";
    public static final String EXTRA_SECRET = "com.twitter.sdk.stub.extra.SECRET";
    /** long */
    public static final String EXTRA_USER_ID = "com.twitter.sdk.stub.extra.USER_ID";
    public static final String EXTRA_ERROR = "com.twitter.sdk.stub.extra.ERROR";
    public static final String CANCELED_MESSAGE = "Authorization failed, request was canceled.";

    private final TwitterAuthConfig authConfig;
    private Callback<TwitterSession> pendingCallback;

    /**
     * @throws IllegalStateException if Twitter.initialize has not run
     */
    public TwitterAuthClient() {
        authConfig = TwitterCore.getInstance().getAuthConfig();
    }

    public int getRequestCode() {
        return authConfig.getRequestCode();
    }

    /**
     * Twitter Kit only logs an error when the activity is finishing; this stub starts the Intent
     * regardless.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        // Twitter Kit fails a second authorize while one is in progress; this stub instead drops
        // the earlier callback, which is never called.
        synchronized (this) {
            // A new authorize replaces one whose result never came back.
            pendingCallback = callback;
        }
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.putExtra(EXTRA_CONSUMER_KEY, authConfig.getConsumerKey());
        activity.startActivityForResult(intent, getRequestCode());
    }

    /**
     * Results of other request codes, or when no authorize is pending, are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != getRequestCode()) {
            return;
        }
        Callback<TwitterSession> callback;
        synchronized (this) {
            callback = pendingCallback;
            pendingCallback = null;
        }
        if (callback == null) {
            return;
        }
        String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
        if (error != null) {
            // Twitter Kit reports these failures as TwitterAuthException, a TwitterException
            // subclass; this stub uses plain TwitterException.
            callback.failure(new TwitterException(error));
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.failure(new TwitterException(CANCELED_MESSAGE));
            return;
        }
        String token = data != null ? data.getStringExtra(EXTRA_TOKEN) : null;
        String secret = data != null ? data.getStringExtra(EXTRA_SECRET) : null;
        if (token == null || secret == null || !data.hasExtra(EXTRA_USER_ID)) {
            callback.failure(new TwitterException("Authorize result has no token, secret or user id"));
            return;
        }
        long userId = data.getLongExtra(EXTRA_USER_ID, 0L);
        TwitterSession session = new TwitterSession(new TwitterAuthToken(token, secret), userId);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<TwitterSession>(session));
    }
}
