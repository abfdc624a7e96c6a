/*
 * Supplies device and channel values on demand: each getter reads the GlobalSettings channel or an
 * android.os.Build field at the moment of the call, with nothing cached.
 */
package com.veldatix.sdk.ygbusinesslibs.common.entity;

import android.os.Build;

import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;

/**
 * The device and channel values reported when the SDK first starts on a device. The channel is
 * the game's setting (GlobalSettings.getChannel), sent as it is.
 */
public class InitInfo {
    private static final InitInfo instance = new InitInfo();

    public static InitInfo getInstance() {
        return instance;
    }

    /**
     * This and the other two channel getters return the same value, and all return null before
     * GlobalSettings.init.
     */
    public String getChannel_ID() {
        return GlobalSettings.getInstance().getChannel();
    }

    public String getLogicChannel() {
        return GlobalSettings.getInstance().getChannel();
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getU8OldChannel() {
        return GlobalSettings.getInstance().getChannel();
    }
}
