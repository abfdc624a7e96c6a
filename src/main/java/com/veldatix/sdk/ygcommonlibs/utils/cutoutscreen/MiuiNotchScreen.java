/*
 * isNotchScreen returns false for a null window, and getNotchHeight then returns 0 without
 * touching the window. When the system defines no such dimen, the status bar height from
 * NotchScreenUtil is used as the height instead.
 */
package com.veldatix.sdk.ygcommonlibs.utils.cutoutscreen;

import android.content.Context;
import android.view.Window;

import com.veldatix.sdk.ygcommonlibs.utils.SystemPropertiesUtil;

/**
 * MIUI tells a notch by the system property ro.miui.notch and gives its height as the
 * notch_height dimen of the system.
 */
public class MiuiNotchScreen implements INotchScreen {

    @Override
    public boolean isNotchScreen(Window window) {
        return window != null && "1".equals(SystemPropertiesUtil.getInstance().get("ro.miui.notch"));
    }

    @Override
    public int getNotchHeight(Window window) {
        if (!isNotchScreen(window)) {
            return 0;
        }
        Context context = window.getContext();
        int id = context.getResources().getIdentifier("notch_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : NotchScreenUtil.getStatusBarHeight(context);
    }
}
