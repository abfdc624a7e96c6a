/*
 * Forwards debug and error messages to Android's Log, all under the single tag in TAG.
 */
package com.veldatix.sdk.ygcommonlibs.log;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class YGLog {
    private static final String TAG = "VeldaTixSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
