/*
 * Reports an account switch or bind, each with a SignInResult, or a cancel.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;

/**
 * 
 * @desc 切换账号的回调
 */
public interface SwitchAccountCallback
{

    void onSwitchAccountSuccess(SignInResult result);

    void onBindAccountSuccess(SignInResult result);

    void onCancel();
}
