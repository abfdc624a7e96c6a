/*
 * Reports whether a permission request was granted or denied.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

public interface PermissionCallback {

    void onGranted();

    void onDenied();
}
