/*
 * Reports an account-binding outcome: success, onBind, or failure with a message.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

import android.support.annotation.Keep;

@Keep
public interface AccountBindingCallback
{

    void onSuccess();

    void onBind();

    void onFailure(String msg);
}
