/*
 * Holds values shared across the SDK: the own server address filled in at start-up, the fixed and
 * runtime request codes that tell activity results apart, and the screenshot path.
 */
package com.veldatix.sdk.ygbusinesslibs.common;

/**
 * Server address, request codes and file paths shared by the SDK.
 */
public class Constants {

    public enum SDK_TYPE {
        UNION_V3
    }

    /**
     * Set by init from getHost; every own server call posts to it.
     */
    public static String BASE_URL;

    /**
     * Each request code here must differ from the others, because results are matched by their
     * code, as IabHelper.handleActivityResult does.
     */
    public static final int REQUEST_CODE_GOOGLE_PAY = 10001;
    public static final int REQUEST_CODE_GOOGLE_SIGN_IN = 9001;
    /**
     * Taken from the Facebook and Twitter SDKs when their accounts are set up.
     */
    public static int REQUEST_CODE_FACEBOOK_SIGN_IN = -1;
    public static int REQUEST_CODE_TWITTER_SIGN_IN = -1;

    /**
     * Screenshot of the registered account, removed when registration fails.
     */
    public static String SCREEN_SHOT_FILE = "/sdcard/Pictures/veldatix_account.png";

    /**
     * The server address of an SDK type. It is a setting of the game (the string resource
     * veldatix_server_url), read by GlobalSettings.init.
     */
    public static String getHost(SDK_TYPE sdkType) {
        // Only UNION_V3 has an address; a null type skips the branch and gets null.
        if (sdkType == SDK_TYPE.UNION_V3) {
            return GlobalSettings.getInstance().getServerUrl();
        }
        return null;
    }
}
