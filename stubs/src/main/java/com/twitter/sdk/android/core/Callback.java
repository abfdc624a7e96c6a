// Stand-in for Twitter Kit (not served here): Callback, the result listener of a Twitter
// operation such as login.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
