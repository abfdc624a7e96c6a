/*
 * Compares Build.MANUFACTURER or Build.BRAND with fixed maker names, ignoring case, and detects
 * one OS variant by a non-empty system property instead.
 */
package com.veldatix.sdk.ygcommonlibs.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * Tells the phone makers whose notch screens need their own checks.
 */
public class DeviceBrandUtil {

    public static boolean isHuaWei() {
        // Either the manufacturer or the brand field may match, so a phone whose brand alone
        // matches still counts.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * MIUI sets its version name in the system properties.
     */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(SystemPropertiesUtil.getInstance().get("ro.miui.ui.version.name"));
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
