/*
 * Reports a system permission request succeeding or failing, with no details.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

import android.support.annotation.Keep;

@Keep
public interface SysPermissionReqCallback
{

    void onSuccess();

    void onFailure();
}
