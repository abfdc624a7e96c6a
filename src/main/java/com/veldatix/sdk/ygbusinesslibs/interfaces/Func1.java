/*
 * Asynchronous callback: a typed result on success, or an error code and message.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

/**
 * @desc 异步操作接口回调
 */
public interface Func1<T>
{

    void onSuccess(T result);

    void onFailure(int errorCode, String msg);

}
