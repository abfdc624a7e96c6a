// Stand-in for Firebase Analytics (not served here): FirebaseAnalytics. Instead of sending events
// to Firebase it records them in LOGGED_EVENTS, so a test can see what was reported.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    /**
     * Only ITEM_NAME here, unlike the real class's many parameter keys.
     */
    public static class Param {
        public static final String ITEM_NAME = "item_name";
    }

    /** Every event passed to logEvent, oldest first. Tests may clear it. */
    public static final List<LoggedEvent> LOGGED_EVENTS =
            Collections.synchronizedList(new ArrayList<LoggedEvent>());

    /** One logEvent call; params is a copy of the Bundle passed (empty if none). */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params == null ? new Bundle() : new Bundle(params);
        }

        @Override
        public String toString() {
            return "LoggedEvent{" + name + ", " + params + "}";
        }
    }

    private static volatile FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (instance == null) {
            synchronized (FirebaseAnalytics.class) {
                if (instance == null) {
                    instance = new FirebaseAnalytics();
                }
            }
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Records any name, even null; Firebase validates event names, which this stub does not.
        LOGGED_EVENTS.add(new LoggedEvent(name, params));
    }
}
