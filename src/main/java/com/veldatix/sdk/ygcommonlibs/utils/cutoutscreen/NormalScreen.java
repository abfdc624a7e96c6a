/*
 * Fallback strategy that always reports no notch and height 0.
 */
package com.veldatix.sdk.ygcommonlibs.utils.cutoutscreen;

import android.view.Window;

/**
 * Function:  默认无缺角屏幕
 * */

public class NormalScreen implements INotchScreen {
    @Override
    public boolean isNotchScreen(Window window) {
        return false;
    }

    @Override
    public int getNotchHeight(Window window) {
        return 0;
    }
}
