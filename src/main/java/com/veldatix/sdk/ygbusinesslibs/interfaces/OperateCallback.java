/*
 * Generic callback with a typed success value or a failure message.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

/**
 * 
 * @desc 获取基本设置的回调
 */
public interface OperateCallback<T>
{

    void onSuccess(T t);

    void onFailure(String msg);
}
