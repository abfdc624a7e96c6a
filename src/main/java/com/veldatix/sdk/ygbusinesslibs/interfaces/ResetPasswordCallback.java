/*
 * Reports a password reset outcome, with a message on failure.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

/**
 * 
 * @desc 重置密码
 */
public interface ResetPasswordCallback
{

    void onSuccess();

    void onFailure(String msg);
}
