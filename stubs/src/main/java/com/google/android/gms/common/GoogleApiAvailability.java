// Stand-in for Google Play services (not served here): common.GoogleApiAvailability. Play services
// count as available when their package is installed on the device.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Under Robolectric, install a package named {@link #GOOGLE_PLAY_SERVICES_PACKAGE} (for example
 * with ShadowPackageManager.installPackage) to make Play services available.
 */
public class GoogleApiAvailability {

    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // Only the presence of the package is checked. The real check also needs it enabled,
            // recent enough and correctly signed, and returns a code for each failure.
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
