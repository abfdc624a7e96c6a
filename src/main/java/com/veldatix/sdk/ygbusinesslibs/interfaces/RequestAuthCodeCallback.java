/*
 * Reports whether sending an auth code succeeded, with a message on failure.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

/**
 * 手机注册，或修改密码前发送手机验证码回调
 */
public interface RequestAuthCodeCallback {

    void onSuccess();

    void onFailure(String msg);
}
