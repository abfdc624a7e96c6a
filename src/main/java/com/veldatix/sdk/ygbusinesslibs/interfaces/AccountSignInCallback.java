/*
 * Reports the SDK sign-in outcome: a SignInResult on success, or a code and message.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;

/**
 * 
 * @desc SDK登录回调
 */
public interface AccountSignInCallback
{

    void onSuccess(SignInResult result);

    void onFailure(int code, String msg);
}
