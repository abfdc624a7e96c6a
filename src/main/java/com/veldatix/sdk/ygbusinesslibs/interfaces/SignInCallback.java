/*
 * Sign-in callback; the constants 1 and 2 give the success and failure codes.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;

/**
 * @desc 登录回调
 */
public interface SignInCallback
{

    int SIGN_IN_SUCCESS = 1;
    int SIGN_IN_FAILURE = 2;

    void onSuccess(SignInResult result);

    void onFailure(int code, String msg);
}
