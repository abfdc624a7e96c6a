/*
 * Detects the notch through a vendor system feature flag and reports a constant height rather than
 * measuring it.
 */
package com.veldatix.sdk.ygcommonlibs.utils.cutoutscreen;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Window;

/**
 * 通过系统特性判断 OPPO 刘海屏
 * */
public class OppoNotchScreen implements INotchScreen {

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isNotchScreen(Window window) {
        // A null window counts as no notch.
        return window != null && window.getContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    /**
     * 返回刘海高度
     */

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public int getNotchHeight(Window window) {
        // The value is returned as is, without density scaling.
        return isNotchScreen(window) ? 80 : 0; // 刘海高度固定按 80 处理
    }
}
