// Stand-in for the Facebook Android SDK core (not served here): FacebookCallback, the result
// listener of a Facebook operation such as login.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
