/*
 * Reports success or failure of registration, tagged by one of three step codes.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

public interface AccountRegisterCallback {

    int GET_AUTH_CODE = 1;
    int VERIFY_AUTH_CODE = 2;
    int REGISTER = 3;
    void onSuccess(int code);
    void onFailure(int code, String msg);

}
