/*
 * Reports an unbinding outcome, with a message on failure.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

/**
 * @desc 解绑回调
 */
public interface UnbindingCallback
{

    void onSuccess();

    void onFailure(String msg);

}
