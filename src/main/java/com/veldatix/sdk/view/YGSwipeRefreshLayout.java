/*
 * A SwipeRefreshLayout subclass whose two constructors only pass the context and attributes to the
 * parent, so all refresh and gesture behavior comes from the support-library class.
 */
package com.veldatix.sdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class YGSwipeRefreshLayout extends SwipeRefreshLayout{
    private int touchSlop;

    public YGSwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public YGSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

}
