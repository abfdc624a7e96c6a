/*
 * Single-method callback that receives a typed result on completion.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

public interface Func0<T>
{

    void onComplete(T result);
}
