/*
 * Holds screen helpers: one lets a window draw under a display cut-out on Android 9 and later, the
 * other converts dp to pixels.
 */
package com.veldatix.sdk.ygcommonlibs.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/**
 * Screen helpers.
 */
public class DeviceUtil {

    /**
     * Lets the game's window reach into a display cut-out on its short edges, so that the SDK's
     * screens and floating icon line up with the game.
     */
    public static void adapterScreen(Activity activity) {
        // layoutInDisplayCutoutMode exists only from API 28, so older devices are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which is 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
