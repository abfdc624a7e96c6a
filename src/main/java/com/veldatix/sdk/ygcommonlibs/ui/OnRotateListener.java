/*
 * Callback receiving device orientation as azimuth, pitch and roll angles.
 */
package com.veldatix.sdk.ygcommonlibs.ui;

/**
 * 检测手机的方向
 * */

interface OnRotateListener {
    void onRotate(float azimuth, float pitch, float roll);
}
