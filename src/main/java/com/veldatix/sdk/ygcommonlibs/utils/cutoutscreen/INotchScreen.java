package com.veldatix.sdk.ygcommonlibs.utils.cutoutscreen;

import android.view.Window;

/**
 * Function:  缺角屏幕实现接口
 * */

public interface INotchScreen {
    /**
     * 当前设备是否有缺角
     * @param window 传入 Window 是因为在部分设备上需要通过 Activity 的 window 才能操作
     * @return
     */
    boolean isNotchScreen(Window window);
    /**
     * 返回刘海高度
     */
    int getNotchHeight(Window window);
}
