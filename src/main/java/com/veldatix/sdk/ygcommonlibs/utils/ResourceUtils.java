/*
 * Looks up resources of this app's package by name at run time, using getIdentifier with the
 * context's package name. A missing resource (id 0) becomes a neutral value instead of an
 * exception.
 */
package com.veldatix.sdk.ygcommonlibs.utils;

import android.content.Context;

/**
 * Function:  mResources 文件夹中的相应资源获取助手
 * */

public class ResourceUtils {
    private static final String ID = "id";
    private static final String STRING = "string";
    private static final String LAYOUT = "layout";
    private static final String DRAWABLE = "drawable";
    private static final String COLOR = "color";
    private static final String ARRAY = "array";


    /**
     * getIdentifier returns 0 when no resource with this name and type exists; the id helpers pass
     * that 0 back unchanged, so callers must check it.
     */
    public static int getResourceId(Context context, String resName, String resType) {
        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }

    public static int getLayoutId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, LAYOUT, context.getPackageName());
    }

    public static int getWidgetId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, ID, context.getPackageName());
    }

    public static int getDrawableId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, DRAWABLE, context.getPackageName());
    }

    /**
     * Guarding on 0 avoids the Resources.NotFoundException that getString would throw for an
     * invalid id.
     */
    public static String getString(Context context, int resId) {
        return resId == 0 ? "" : context.getString(resId);
    }

    public static String getString(Context context, int resId, Object... formatArgs) {
        return resId == 0 ? "" : context.getString(resId, formatArgs);
    }

    public static String getString(Context context, String resName) {
        int resId = context.getResources().getIdentifier(resName, STRING, context.getPackageName());
        return resId == 0 ? "" : context.getString(resId);
    }

    public static String getString(Context context, String resName, Object... formatArgs) {
        int resId = context.getResources().getIdentifier(resName, STRING, context.getPackageName());
        return resId == 0 ? "" : context.getString(resId, formatArgs);
    }
    public static int getColor(Context context, String resName){
        int resId = context.getResources().getIdentifier(resName, COLOR, context.getPackageName());
        // A missing color yields 0, which as an ARGB int is fully transparent black rather than an
        // error.
        return resId == 0 ? 0 : context.getResources().getColor(resId);
    }

    public static String[] getArray(Context context, String resName) {
        int resId = context.getResources().getIdentifier(resName, ARRAY, context.getPackageName());
        // Returns a new empty array, never null, when the array resource is absent.
        return resId == 0 ? new String[]{} : context.getResources().getStringArray(resId);
    }
}
