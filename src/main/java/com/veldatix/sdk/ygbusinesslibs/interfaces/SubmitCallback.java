/*
 * Reports the data submission outcome; code 1 is the defined submit error.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

/**
 *
 * @desc 数据提交回调
 */
public interface SubmitCallback
{

    int SUBMIT_ERROR = 1;

    void onSuccess();

    void onFailure(int code, String msg);
}
