/*
 * Detects a notch and its height by reflectively calling static methods of HwNotchSizeUtil through
 * the window's class loader. Any reflection failure is logged and treated as no notch, so callers
 * get false or 0 rather than an exception.
 */
package com.veldatix.sdk.ygcommonlibs.utils.cutoutscreen;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Window;

import com.veldatix.sdk.ygcommonlibs.log.YGLog;

import java.lang.reflect.Method;

public class HuaweiNotchScreen implements INotchScreen {

    private static final String TAG = HuaweiNotchScreen.class.getSimpleName();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isNotchScreen(Window window) {
        boolean ret = false;
        try {
            ClassLoader cl = window.getContext().getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The class object is passed as receiver, which reflection ignores for a static
            // method.
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            YGLog.d("hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            YGLog.d("hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            YGLog.d("hasNotchInScreen Exception");
        }
        return ret;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public int getNotchHeight(Window window) {
        int notchHeight = 0;
        // The size query only runs after the presence check succeeds, so screens without a notch
        // return 0 without a second reflective call.
        if (isNotchScreen(window)) {
            // The default of {0, 0} means a failed size lookup still yields height 0.
            int[] ret = new int[]{0, 0};
            try {
                ClassLoader cl = window.getContext().getClassLoader();
                Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("getNotchSize");
                ret = (int[]) get.invoke(HwNotchSizeUtil);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // getNotchSize 返回 [宽, 高]
            notchHeight = ret[1];
        }
        return notchHeight;
    }
}
