/*
 * Reports a password change outcome, with a message on failure.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

import android.support.annotation.Keep;

@Keep
public interface ModifyPasswordCallback
{

    void onSuccess();

    void onFailure(String msg);
}
