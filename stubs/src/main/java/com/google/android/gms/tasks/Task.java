// Stand-in for Google Play services Tasks (not served here): Task, the result of an asynchronous
// Play services call.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Unlike Play services, this Task lacks getResult.
 */
public abstract class Task<TResult> {

    /**
     * The listener is called on the main thread once the task is complete, unless the activity
     * has been destroyed by then.
     */
    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
