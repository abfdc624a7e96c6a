/*
 * Singleton that picks a device-specific INotchScreen strategy in init and caches the orientation
 * and resulting notch height. init must run with an Activity before isNotchScreen or
 * getNotchHeight give real answers. Until then no strategy is set, and none is set on Android O or
 * later for a brand DeviceBrandUtil does not match, so both return false and 0.
 */
package com.veldatix.sdk.ygcommonlibs.utils.cutoutscreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Window;

import com.veldatix.sdk.ygcommonlibs.utils.DeviceBrandUtil;

/**
 * Function:  Notch(缺角) 屏幕助手
 * */

public class NotchScreenUtil {

    private INotchScreen mNotchScreen;
    private boolean landscape;    // 是否为横屏
    public int notchHeight;  // 刘海屏高度

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    private NotchScreenUtil() {}

    public static NotchScreenUtil getInstance() {
        return SingletonHolder.instance;
    }

    public void init(@NonNull Activity activity) {
        setLandscape(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Below Android O every device gets NormalScreen, because the vendor strategies are
        // annotated to require API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mNotchScreen = new NormalScreen();
        } else {
            if (DeviceBrandUtil.isHuaWei()) {
                mNotchScreen = new HuaweiNotchScreen();
            } else if (DeviceBrandUtil.isMiui()) {
                mNotchScreen = new MiuiNotchScreen();
            } else if (DeviceBrandUtil.isOppo()) {
                mNotchScreen = new OppoNotchScreen();
            } else if (DeviceBrandUtil.isVivo()) {
                mNotchScreen = new VivoNotchScreen();
            }
        }

        // The height is computed once here; later rotations or window changes do not refresh this
        // public field.
        notchHeight = getNotchHeight(activity.getWindow());
    }

    public boolean isNotchScreen(Window window) {
        return mNotchScreen == null ? false : mNotchScreen.isNotchScreen(window);
    }

    public int getNotchHeight(Window window) {
        return mNotchScreen == null ? 0 : mNotchScreen.getNotchHeight(window);
    }

    public static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform dimen is absent, leaving the height 0.
        if (resourceId > 0) {
            statusHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    /**
     * 静态内部类创建单例模式
     *
     * @note 不需要声明成静态的, 因为内部类定义了静态的成员变量,
     * 该成员变量只会在第一次被访问的时候被创建,
     * 并且是线程安全的, 因为 JVM 保证静态初始化块的同步处理
     */
    private static class SingletonHolder {
        static NotchScreenUtil instance = new NotchScreenUtil();
    }
}
