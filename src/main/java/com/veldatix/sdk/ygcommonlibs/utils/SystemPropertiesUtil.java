/*
 * Reads Android system properties by reflectively calling the static SystemProperties.get(String).
 * The class and method are looked up once, in the private constructor run by the lazily created
 * singleton, and every later get reuses that Method. Any lookup failure leaves it null, so get
 * quietly returns an empty string.
 */
package com.veldatix.sdk.ygcommonlibs.utils;

import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Function:  获取手机属性帮助类
 * */

public class SystemPropertiesUtil {

    private Method getStringProperty;

    private SystemPropertiesUtil() {
        // If the class or method cannot be found the field stays null; the error is only printed.
        getStringProperty = getMethod(getClass("android.os.SystemProperties"), "get");
    }

    public static SystemPropertiesUtil getInstance() {
        return SystemPropertiesUtil.SingletonHolder.instance;
    }

    /**
     * 静态内部类创建单例模式
     *
     * @note 不需要声明成静态的, 因为内部类定义了静态的成员变量,
     * 该成员变量只会在第一次被访问的时候被创建,
     * 并且是线程安全的, 因为 JVM 保证静态初始化块的同步处理
     */
    private static class SingletonHolder {
        static SystemPropertiesUtil instance = new SystemPropertiesUtil();
    }

    /**
     * 反射获取 Class
     */
    private Class getClass(String classPath) {

        Class clazz = null;

        try {
            clazz = Class.forName(classPath);
        } catch (ClassNotFoundException e) {
            try {
                // Second attempt through the system class loader after Class.forName fails; if
                // both fail null is returned.
                ClassLoader classLoader = ClassLoader.getSystemClassLoader();
                clazz = classLoader.loadClass(classPath);
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        return clazz;
    }

    /**
     * 反射获取期望方法
     */
    private Method getMethod(Class clazz, String methodName) {
        Method method = null;
        if (clazz != null) {
            try {
                method = clazz.getMethod(methodName, String.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return method;
    }

    /**
     * 通过反射获取出来的方法调用 [静态方法传递 null] 方法来获取属性值
     * 实现方式相当于 android.os.SystemProperties.get(key)
     */
    public String get(String key) {
        // An empty or null key, a missing method, a null value or an invocation error all give an
        // empty string; found values are trimmed, so " 1 " becomes "1".
        String ret = "";
        if (!TextUtils.isEmpty(key)) {
            try {
                // The receiver is null because the target method is static.
                String value = (String) (getStringProperty != null ? getStringProperty.invoke(null, key) : null);
                if (value != null) {
                    ret = value.trim();
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
