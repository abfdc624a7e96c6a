/*
 * Reports whether an auth code check succeeded, with a message on failure.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

import android.support.annotation.Keep;

@Keep
public interface CheckAuthCodeCallback
{

    void onFailure(String msg);

    void onSuccess();
}
