/*
 * Reports the sign-out outcome; code 1 is defined for the not-signed-in case.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

/**
 * @desc 登出回调
 */
public interface SignOutCallback
{
    int NOT_SIGN_IN = 1;

    void onSuccess();

    void onFailure(int code, String msg);
}
