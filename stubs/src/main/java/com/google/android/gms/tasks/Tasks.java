// Stand-in for Google Play services Tasks (not served here): Tasks, which makes already-completed
// Tasks.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<TResult>(result);
    }

    /**
     * A task that has already completed. Listeners are posted to the main looper, as Play
     * services does, so under Robolectric they run when the main looper is idled.
     */
    private static final class CompletedTask<TResult> extends Task<TResult> {

        private final TResult result;

        CompletedTask(TResult result) {
            this.result = result;
        }

        @Override
        public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // This stub skips the listener only once the activity is destroyed; Play
                    // services removes activity-scoped listeners at onStop.
                    if (activity != null && activity.isDestroyed()) {
                        return;
                    }
                    listener.onComplete(CompletedTask.this);
                }
            });
            return this;
        }
    }
}
