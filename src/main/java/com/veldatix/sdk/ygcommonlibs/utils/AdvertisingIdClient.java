/*
 * Hashes the device's Android id and the package name into a name-based UUID, so the same app on
 * the same device gets the same id on every call, while another package gets a different one.
 */
package com.veldatix.sdk.ygcommonlibs.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for the advertising-id service of Google Play services, which a device supplies and
 * this build can't reach: it gives a stable id for the install, made from the Android id and the
 * package name, with ad tracking not limited.
 */
public class AdvertisingIdClient {

    public static AdInfo getAdvertisingIdInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + "/" + context.getPackageName();
        // nameUUIDFromBytes builds a version 3, MD5-based UUID, so equal input always gives the
        // same id; getBytes uses the platform's default charset.
        return new AdInfo(UUID.nameUUIDFromBytes(seed.getBytes()).toString(), false);
    }

    /**
     * An immutable pair of id and flag that only this package can create, since its constructor is
     * package-private.
     */
    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
