/*
 * Detects a notch by reflectively asking the vendor FtFeature class whether the notch feature flag
 * is supported, and if so uses the system status bar height as the notch height. Reflection
 * failures are printed and reported as no notch.
 */
package com.veldatix.sdk.ygcommonlibs.utils.cutoutscreen;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VivoNotchScreen implements INotchScreen {

    public static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;// 是否有刘海
    public static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008;// 是否有圆角

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isNotchScreen(Window window) {
        boolean hasNotchInScreen = false;
        if (window == null) {
            return hasNotchInScreen;
        }
        ClassLoader classLoader = window.getContext().getClassLoader();
        try {
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            // The flag passed is NOTCH_IN_SCREEN_VIVO; the static method is invoked with the class
            // object as an ignored receiver.
            hasNotchInScreen = (boolean) method.invoke(FtFeature, NOTCH_IN_SCREEN_VIVO);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return hasNotchInScreen;
    }

    /**
     * 返回刘海高度
     */

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public int getNotchHeight(Window window) {
        // The height is looked up only after isNotchScreen succeeds, which also guarantees window
        // is non-null here.
        return isNotchScreen(window) ? NotchScreenUtil.getStatusBarHeight(window.getContext()) : 0;
    }
}
