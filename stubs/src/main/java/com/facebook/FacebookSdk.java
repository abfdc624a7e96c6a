// Stand-in for the Facebook Android SDK core (not served here): FacebookSdk, the SDK's entry point.
package com.facebook;

import android.content.Context;

/**
 * Holds the application context given at start-up. Nothing else reads it in this stand-in; the
 * real SDK would load its settings here.
 */
public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        applicationContext = context.getApplicationContext();
    }
}
