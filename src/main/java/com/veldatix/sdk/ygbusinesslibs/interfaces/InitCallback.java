/*
 * Reports SDK initialization success, or failure with one of the seven numbered codes below and a
 * message.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

public interface InitCallback
{

    int CONTEXT_NULL = 1;
    int FACEBOOK_ID_ERROR = 2;
    int GOOGLE_CLIENT_ID_ERROR = 3;
    int GOOGLE_PAY_PUBLIC_KEY_ERROR = 4;
    int APPSFLYER_ID_ERROR = 5;
    int INIT_INFO_REPORT_ERROR = 6;
    int PARAMS_NULL = 7;

    void onSuccess();

    void onFailure(int code, String msg);

}
