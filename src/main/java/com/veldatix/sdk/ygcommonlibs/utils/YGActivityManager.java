/*
 * Process-wide singleton that remembers the most recently set Activity through a weak reference,
 * so holding it does not keep the Activity from being garbage collected.
 */
package com.veldatix.sdk.ygcommonlibs.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Function: 管理当前 Activity
 * */

public class YGActivityManager {

    private WeakReference<Activity> mActivityRef;

    public static YGActivityManager getInstance() {
        return SingletonHolder.instance;
    }

    public void setCurrentActivity(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
    }

    public Activity getCurrentActivity() {
        // Returns null before any activity is set or once the referenced activity has been
        // collected.
        return (mActivityRef != null) ? mActivityRef.get() : null;
    }

    private YGActivityManager() {}

    /**
     * 静态内部类创建单例模式
     *
     * @note 不需要声明成静态的, 因为内部类定义了静态的成员变量,
     * 该成员变量只会在第一次被访问的时候被创建,
     * 并且是线程安全的, 因为 JVM 保证静态初始化块的同步处理
     */
    private static class SingletonHolder {
        static YGActivityManager instance = new YGActivityManager();
    }
}
