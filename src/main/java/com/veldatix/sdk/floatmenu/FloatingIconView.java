/*
 * A draggable floating icon that lives in its own overlay window. The view is the only child of a
 * LinearLayout wrapper, and that wrapper is what gets added to, updated in and removed from the
 * WindowManager using mWindowLayoutParams. init prepares everything except those params, so
 * initLayoutParams or setWindowLayoutParams must supply them before show or any position update. A
 * touch that moves past the touch slop while the manager's menu is hidden drags the window. On
 * release, a drag animates the icon to the nearest side edge and updates attachLeft. A touch that
 * never became a drag fires the click listener.
 */
package com.veldatix.sdk.floatmenu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.luck.picture.lib.tools.ScreenUtils;
import com.veldatix.sdk.R;
import com.veldatix.sdk.ygcommonlibs.utils.DeviceUtil;

public class FloatingIconView extends View {

    /**
     * Called on ACTION_UP only when the touch did not become a drag.
     */
    public interface OnIconClickListener {
        void onClick();
    }

    // 向左移动
    private static final int ANIM_MOVE_TO_LEFT = 1;
    // 向右移动
    private static final int ANIM_MOVE_TO_RIGHT = 2;

    // 图片大小
    private static final int ICON_SIZE_DP = 40;
    // 移动换位偏移阀值
    private int mTouchSlopSquare;
    /**
     * The 40dp icon size in pixels. It is used as the window's width and height, as the offset
     * that centres the icon under the finger, and for the right-edge position.
     */
    private int mIconSize;
    private WindowManager mWindowManager;
    /**
     * The wrapper that is the real window content. The icon's getParent() being non-null is how
     * show, hide and updatePosition tell whether the window is added.
     */
    private LinearLayout mParentLayout;
    private WindowManager.LayoutParams mWindowLayoutParams;
    private OnIconClickListener onIconClickListener;

    /**
     * The edge the icon last snapped to. It is written only when a slide animation ends.
     */
    private boolean attachLeft = true;

    public boolean isAttachLeft() {
        return attachLeft;
    }

    public void setAttachLeft(boolean attachLeft) {
        this.attachLeft = attachLeft;
    }

    public FloatingIconView(Context context) {
        this(context, null);
    }

    public FloatingIconView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from the constructor. It stores the squared touch slop so that onTouchEvent can compare
     * squared distances without taking a square root.
     */
    public void init(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTouchSlopSquare = touchSlop * touchSlop;

        mIconSize = DeviceUtil.dp2px(context, ICON_SIZE_DP);
        setIconViewDrawable();
        initParentLayout();
        setClickable(true);
    }

    /**
     * 将悬浮图标显示出来
     */
    public void show() {
        // Repeated calls add the wrapper and window only once.
        if (getParent() == null) {
            mParentLayout.addView(this);
            mWindowManager.addView(mParentLayout, mWindowLayoutParams);
        }

    }

    /**
     * 将悬浮图标隐藏起来
     */
    public void hide() {
        // The window is removed before the icon leaves the wrapper, so getParent() returning null
        // afterwards marks the icon as hidden.
        if (getParent() != null) {
            mWindowManager.removeView(mParentLayout);
            mParentLayout.removeView(this);
        }
    }

    public void updatePosition() {
        if (getParent() != null) {
            mWindowManager.updateViewLayout(mParentLayout, mWindowLayoutParams);
        }
    }

    private void moveToLeft(WindowManager.LayoutParams params) {
        moveToSide(ANIM_MOVE_TO_LEFT, params);
    }

    private void moveToRight(WindowManager.LayoutParams params) {
        moveToSide(ANIM_MOVE_TO_RIGHT, params);
    }

    /**
     * Animates params.x over 300 ms from its current value to 0 for left, or to the screen width
     * minus the icon size for right. Each frame writes into params and refreshes the window. For
     * example, a 1080px screen with a 120px icon ends at x = 960. Any other direction value goes
     * left.
     */
    private void moveToSide(final int direction, final WindowManager.LayoutParams params) {
        final int startPositionX = params.x;
        final int endPositionX;
        final int duration = 300;
        if (direction == ANIM_MOVE_TO_LEFT) {
            endPositionX = 0;
        } else if (direction == ANIM_MOVE_TO_RIGHT) {
            endPositionX = FloatingIconManager.getInstance().getScreenWidth() - mIconSize;
        } else {
            endPositionX = 0;
        }
        ValueAnimator slideToSideAnimator = ValueAnimator.ofInt(startPositionX, endPositionX);
        slideToSideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.x = (int) animation.getAnimatedValue();
                // Like updatePosition, only while the window is still added: hide may run mid-slide.
                if (getParent() != null) {
                    mWindowManager.updateViewLayout(mParentLayout, params);
                }
            }
        });
        slideToSideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Set only when the slide finishes, so during the animation it still reports the
                // previous edge.
                attachLeft = direction == ANIM_MOVE_TO_LEFT;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        slideToSideAnimator.setDuration(duration).start();

    }

    public void setIconViewDrawable() {
        setBackgroundResource(R.drawable.com_veldatix_sdk_pic_floating_icon);
    }

    public void initParentLayout() {
        mParentLayout = new LinearLayout(getContext());
        mParentLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * The window type depends on the API level: TYPE_TOAST for KitKat through N,
     * TYPE_APPLICATION_OVERLAY from O, and TYPE_SYSTEM_ALERT below KitKat.
     */
    public void initLayoutParams() {
        mWindowLayoutParams = new WindowManager.LayoutParams();
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.KITKAT && sdkInt <= Build.VERSION_CODES.N) {
            mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            if (sdkInt >= Build.VERSION_CODES.O) {
                mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }

        // FLAG_NOT_FOCUSABLE 悬浮窗口较小，不遮挡物理按键焦点
        mWindowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        // LEFT|TOP gravity makes x and y absolute offsets from the screen's top-left corner, which
        // both the drag code and the edge slide rely on.
        mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowLayoutParams.x = ScreenUtils.getScreenWidth(getContext()) - mIconSize;
        mWindowLayoutParams.x = 0;
        // Starts at the left edge, centred vertically. For example, a 1920px screen with a 120px
        // icon gives y = 900.
        mWindowLayoutParams.y = ScreenUtils.getScreenHeight(getContext()) / 2 - mIconSize / 2;
        mWindowLayoutParams.width = mIconSize;
        mWindowLayoutParams.height = mIconSize;
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
    }

    public void setWindowLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.mWindowLayoutParams = layoutParams;
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mWindowLayoutParams;
    }

    /**
     * Raw screen coordinates of ACTION_DOWN, the origin for the slop test on later moves.
     */
    int mDownX;
    int mDownY;

    /**
     * mHasMoved decides on ACTION_UP whether to snap to an edge or to report a click.
     */
    boolean mHasMoved;
    boolean mHasScrolled;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getRawX();
                mDownY = (int) event.getRawY();
                mHasMoved = false;
                mHasScrolled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final int dx = (int) (event.getRawX() - mDownX);
                final int dy = (int) (event.getRawY() - mDownY);
                final int distanceSquare = dx * dx + dy * dy;

                // Drag only once the squared distance exceeds the squared slop and the menu is not
                // shown. For example, a slop of 24 gives 576, so dx = 20, dy = 15 (625) counts as
                // a drag.
                if (distanceSquare > mTouchSlopSquare && !FloatingIconManager.getInstance().menuVisibility()) {
                    // 认定为拖动事件
                    mHasScrolled = true;
                    // Centres the icon under the finger rather than keeping the grab offset.
                    mWindowLayoutParams.x = (int) event.getRawX() - mIconSize / 2;
                    mWindowLayoutParams.y = (int) event.getRawY() - mIconSize / 2;

                    mWindowManager.updateViewLayout(mParentLayout, mWindowLayoutParams);
                    // Drag moves return early and skip super.onTouchEvent, so View's own press
                    // handling does not see them.
                    mHasMoved = true;
                    // 防止拖动的时候冲突点击事件执行
                    return handled;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mHasMoved) {
                    // 执行左右靠边动画
                    mHasMoved = false;
                    // Compares the icon's centre with half the screen width. For example, on a
                    // 1080px screen with a 120px icon any x above 480 snaps right.
                    if (mWindowLayoutParams.x + mIconSize / 2 > FloatingIconManager.getInstance().getScreenWidth() * 0.5f) {
                        // 右
                        moveToRight(mWindowLayoutParams);
                    } else {
                        // 左
                        moveToLeft(mWindowLayoutParams);
                    }
                } else {
                    // Taps are reported here through the custom listener, not through View's
                    // OnClickListener.
                    onIconClick();
                }
                break;
            default:
                // Other actions, such as ACTION_CANCEL, clear the drag flag so that the next
                // ACTION_UP is not treated as the end of a drag.
                if (mHasMoved) {
                    mHasMoved = false;
                }
                break;
        }

        // Every event that did not return early above also goes through View's handling, and its
        // result replaces the initial true.
        handled = super.onTouchEvent(event);
        return handled;
    }

    /**
     * A missing listener makes a tap do nothing.
     */
    private void onIconClick() {
        if (getOnIconClickListener() != null) {
            getOnIconClickListener().onClick();
        }
    }

    public void setOnIconClickListener(OnIconClickListener l) {
        this.onIconClickListener = l;
    }

    public OnIconClickListener getOnIconClickListener() {
        return onIconClickListener;
    }
}
