/*
 * Single notification that a dialog-style fragment has closed.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

import android.support.annotation.Keep;

/**
 * 用于负化为AlertDailog形式的Fragment的关闭事件
 */
@Keep
public interface FragmentCloseCallback
{

    void onClose();
}
