/*
 * Hosts a floating icon and a menu panel in a window owned by FloatingMenuManager, and sizes,
 * arranges and moves that window in response to touches. The icon is added first and the inflated
 * FloatingMenuLayout second. Measuring and layout place the menu beside the icon on the side given
 * by expandDirection, and the measured width switches between the full expanded width and the icon
 * alone according to expandedMode. Touches inside the icon square are intercepted: a drag past the
 * touch slop either collapses an open menu or moves the window under the finger, and on release
 * the window slides to the left or right screen edge, after which the expand side turns to face
 * inward. A release over the icon that stayed within the slop toggles the menu.
 */
package com.veldatix.sdk.floatmenu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;
import com.veldatix.sdk.ygcommonlibs.utils.cutoutscreen.NotchScreenUtil;

public class FloatingIconLayout extends RelativeLayout implements View.OnTouchListener {
    public static final String TAG_ICON = "icon";
    public static final String TAG_HIDE = "hide";
    public static final String TAG_BINDING = "binding";
    public static final String TAG_EXIT = "exit";
    public static final String TAG_CUSTOMER_SERVICE = "customer_service";
    public static final String TAG_NOTICE_BOARD = "notice_board";
    public static final String TAG_WEB_SITE = "web_site";
    public static final String TAG_FAQ = "faq";
    public static final String TAG_TREATY = "treaty";

    private static final int ANIMATION_DURATION = 300;
    private static final int ICON_SIZE_DP = 40;
    /**
     * Side the menu opens toward, relative to the icon. It starts as right, is changed only when a
     * slide to an edge finishes, and is copied to the menu layout at that point.
     */
    private int expandDirection = DIRECTION_RIGHT;
    private static final int DIRECTION_RIGHT = 1;
    private static final int DIRECTION_LEFT = 2;
    private static final int DIRECTION_DOWN = 3;
    private static final int DIRECTION_UP = 4;
    private static final int ANIM_MOVE_TO_LEFT = 1;
    private static final int ANIM_MOVE_TO_RIGHT = 2;
    private final static int INVALID_POINTER_ID = -255;
    /**
     * Recorded on the first measure pass only, as the sum of the non-icon children's widths plus
     * their margins.
     */
    int layoutExpandedWidth;
    private WindowManager windowManager;
    private float screenWidth;
    private float screenHeight;
    private FloatingMenuLayout floatingMenuLayout;
    private LinearLayout.LayoutParams floatingLayoutParams;
    private ImageView iconImageView;
    private int iconSizePx;
    /**
     * Kept so that a new touch-down can cancel a slide that is still running.
     */
    private ValueAnimator slideToSideAnimator;
    /**
     * Set true when the menu reports a collapse and false when a tap toggles it.
     */
    private boolean layoutChange = true;
    boolean firstMeasure = true;
    /**
     * Chooses the measured width: the recorded expanded width when true, the icon size alone when
     * false. It starts true, turns false when the menu collapses, and turns true again on a tap
     * over the icon.
     */
    boolean expandedMode = true;
    /**
     * Raw screen coordinates of the last touch-down, followed by the absolute distance moved from
     * them as of the last move event. The deltas are reset to 0 on each touch-down, so a down
     * followed directly by an up still counts as a tap.
     */
    float downX = -1;
    float downY = -1;
    float downDeltaX = -1;
    float downDeltaY = -1;

    public FloatingIconLayout(Context context) {
        this(context, null);
    }

    public FloatingIconLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingIconLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Screen size and window manager are read from the FloatingMenuManager singleton, which must
     * already hold them before this view is built. The icon is created before the menu, so the
     * icon is child 0 and the menu is child 1, an order that onLayout relies on.
     */
    void initView(final Context context, AttributeSet attrs) {
        screenWidth = FloatingMenuManager.getInstance().getScreenWidth();
        screenHeight = FloatingMenuManager.getInstance().getScreenHeight();
        windowManager = FloatingMenuManager.getInstance().mWindowManager;
        iconSizePx = dp2px(context, ICON_SIZE_DP);

        setClipChildren(false);
        createIconView(getContext());
        createMenuLayout(context);
    }

    private void createMenuLayout(final Context context) {
        // Inflating with this layout as parent but without attaching yields parameters for this
        // layout. They are then replaced so the menu is as wide as its content and exactly as tall
        // as the icon.
        floatingMenuLayout = (FloatingMenuLayout) LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "com_veldatix_sdk_floating_menu_layout"), this, false);
        floatingMenuLayout.expandDirection = this.expandDirection;
        floatingLayoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp2px(getContext(), ICON_SIZE_DP)));
        floatingMenuLayout.setLayoutParams(floatingLayoutParams);
        floatingMenuLayout.setToggleListener(new FloatingMenuLayout.OnToggleListener() {
            @Override
            public void onExpanded() {
            }

            @Override
            public void onCollapsed() {
                layoutChange = true;
                expandedMode = false;
            }
        });
        addView(floatingMenuLayout);
    }

    private void createIconView(final Context context) {
        iconImageView = new ImageView(context);
        iconImageView.setTag(TAG_ICON);
        iconImageView.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "com_veldatix_sdk_pic_floating_icon"));
        // Wrapping in the private LayoutParams type keeps each child's parameters a
        // MarginLayoutParams, which onMeasure and onLayout cast to.
        LayoutParams llp = new LayoutParams(super.generateDefaultLayoutParams());
        llp.height = dp2px(context, ICON_SIZE_DP);
        llp.width = dp2px(context, ICON_SIZE_DP);

        iconImageView.setLayoutParams(llp);
        addView(iconImageView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only when this layout is inflated from XML, and keeps the icon drawn above the
        // menu.
        iconImageView.bringToFront();
    }

    /**
     * The result is truncated toward zero: 40 dp at density 2.75 gives 110 px.
     */
    private int dp2px(Context context, int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int maxWidth = 0;
        int maxHeight = 0;

        int childCount = getChildCount();
        // Only visible non-icon children count. Their widths add up because they sit in a row, the
        // height is the tallest of them, and margins are included; the icon's own height does not
        // enter maxHeight.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child != iconImageView && child.getVisibility() != View.GONE) {
                final MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
                maxWidth += layoutParams.leftMargin + child.getMeasuredWidth() + layoutParams.rightMargin;
                maxHeight = Math.max(maxHeight,
                        layoutParams.topMargin + child.getMeasuredHeight() + layoutParams.bottomMargin);
            }
        }

        // The expanded width is taken from the first measure pass only
        if (firstMeasure) {
            firstMeasure = false;
            layoutExpandedWidth = maxWidth;
        }
        // Example at density 2.0 with a menu measured 600 px wide: the width is 600 when expanded
        // and 80 (40 dp) when collapsed.
        setMeasuredDimension(expandedMode ? layoutExpandedWidth : iconSizePx, maxHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        final int layoutWidth = r - l;
        final boolean expandRight = expandDirection == DIRECTION_RIGHT;
        final int childCount = getChildCount();
        // Expanding right puts the icon at the left edge; expanding left puts it at the right end,
        // with r minus the icon width as its left coordinate.
        int posLeft = expandRight ? 0 : (r - iconImageView.getMeasuredWidth());
        iconImageView.layout(posLeft, t, posLeft + iconImageView.getMeasuredWidth(), t + iconImageView.getMeasuredHeight());

        // Children are walked forward when expanding right and backward otherwise. The icon is
        // skipped because it has already been placed.
        final int start = expandRight ? 0 : childCount - 1;
        final int dir = expandRight ? 1 : -1;

        // When expanding left, the first child placed starts so that the menu's right edge meets
        // the layout's right edge. Each later child is shifted right by its width and margins.
        posLeft = expandRight ? 0 : layoutWidth - (floatingMenuLayout.getMeasuredWidth());
        for (int i = 0; i < childCount; i++) {
            final int childIndex = start + dir * i;
            final View child = getChildAt(childIndex);
            if (child == iconImageView) {
                continue;
            }
            if (child.getVisibility() != View.GONE) {
                final MarginLayoutParams lp =
                        (MarginLayoutParams) child.getLayoutParams();

                child.layout(posLeft, t, posLeft + child.getMeasuredWidth(), t + child.getMeasuredHeight());

                posLeft += lp.leftMargin + child.getMeasuredWidth()
                        + lp.rightMargin;
            }
        }
    }

    /**
     * Animates the window's x from its current value to 0 for left, or to the screen width for
     * right, over ANIMATION_DURATION ms, updating the window on each frame. Any other direction
     * value also ends at 0.
     */
    private void moveToSide(final int direction, final WindowManager.LayoutParams params) {

        int startPositionX = params.x;
        int endPositionX;
        if (direction == ANIM_MOVE_TO_LEFT) {
            endPositionX = 0;
        } else if (direction == ANIM_MOVE_TO_RIGHT) {
            endPositionX = FloatingMenuManager.getInstance().getScreenWidth();
        } else {
            endPositionX = 0;
        }

        slideToSideAnimator = ValueAnimator.ofInt(startPositionX, endPositionX);
        slideToSideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Frames are applied to the window only while the manager still holds a floating
                // icon layout.
                if (FloatingMenuManager.getInstance().getFloatingIconLayout() != null) {
                    params.x = (int) animation.getAnimatedValue();
                    windowManager.updateViewLayout(FloatingIconLayout.this, params);
                }
            }
        });
        slideToSideAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Docked on the left edge the menu then opens to the right, and docked on the
                // right edge it opens to the left. After either slide the menu layout's
                // needToSetAnim flag is raised.
                if (direction == ANIM_MOVE_TO_LEFT) {
                    expandDirection = DIRECTION_RIGHT;
                    floatingMenuLayout.expandDirection = DIRECTION_RIGHT;
                } else if (direction == ANIM_MOVE_TO_RIGHT) {
                    expandDirection = DIRECTION_LEFT;
                    floatingMenuLayout.expandDirection = DIRECTION_LEFT;
                }
                floatingMenuLayout.needToSetAnim = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        slideToSideAnimator.setDuration(ANIMATION_DURATION).start();
    }

    private void moveToLeft(WindowManager.LayoutParams params) {
        moveToSide(ANIM_MOVE_TO_LEFT, params);
    }

    private void moveToRight(WindowManager.LayoutParams params) {
        moveToSide(ANIM_MOVE_TO_RIGHT, params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return super.checkLayoutParams(p);
    }

    @Override
    public RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // All three generateLayoutParams variants wrap the superclass result in the private
        // LayoutParams type.
        return new LayoutParams(super.generateLayoutParams(attrs));
    }

    @Override
    protected RelativeLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(super.generateLayoutParams(p));
    }

    @Override
    protected RelativeLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN returns true at once without reaching super.onTouchEvent, so the rest of the
        // gesture keeps coming to this view. Other actions return whatever super returns.
        boolean consumed = true;
        final int action = event.getActionMasked();
        // This is the manager's own parameters object, so changes to x, y and width here and in
        // moveToSide act on the window's shared parameters.
        WindowManager.LayoutParams layoutParams = FloatingMenuManager.getInstance().mLayoutParams;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                downDeltaX = 0;
                downDeltaY = 0;
                // A touch-down stops any slide in progress, so a drag starts from where the window
                // currently is.
                if (slideToSideAnimator != null) {
                    slideToSideAnimator.cancel();
                }
                return consumed;
            case MotionEvent.ACTION_MOVE:
                downDeltaX = Math.abs(event.getRawX() - downX);
                downDeltaY = Math.abs(event.getRawY() - downY);
                // Nothing moves until the finger has travelled at least the touch slop on either
                // axis from the down point.
                if (downDeltaX >= ViewConfiguration.get(getContext()).getScaledTouchSlop() || downDeltaY >= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {

                    // While the menu is open, a drag only collapses it. The window moves only when
                    // the menu is closed and marked movable, or when no menu exists.
                    if (floatingMenuLayout != null && floatingMenuLayout.menuExpanded) {
                        floatingMenuLayout.collapse(true);
                    } else if (floatingMenuLayout == null || floatingMenuLayout.movable) {
                        // Centres the icon under the finger. With a 120 px icon and rawX 500, x
                        // becomes 500 - 60 = 440; the halving is integer division.
                        layoutParams.x = (int) (event.getRawX() - dp2px(getContext(), ICON_SIZE_DP) / 2);
                        layoutParams.y = (int) (event.getRawY() - dp2px(getContext(), ICON_SIZE_DP) / 2);
                        FloatingMenuManager.getInstance().mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        FloatingMenuManager.getInstance().mWindowManager.updateViewLayout(this, layoutParams);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The split point is 60% of the screen width, not the middle. On a 1080 px screen,
                // a release at 700 slides right and a release at 600 slides left.
                if (event.getRawX() > FloatingMenuManager.getInstance().getScreenWidth() * 0.6f) {
                    moveToRight(layoutParams);
                } else {
                    moveToLeft(layoutParams);
                }

                // Runs right after the slide starts, so it uses the expand direction that was in
                // effect before this slide ends.
                onIconImageViewClick(event);

                break;
            default:
                break;
        }

        consumed = super.onTouchEvent(event);
        return consumed;
    }

    /**
     * Toggles the menu only for a tap: the release must land on the icon, and the finger must have
     * stayed under the touch slop on both axes since the down.
     */
    private void onIconImageViewClick(MotionEvent e) {
        if (floatingMenuLayout != null) {
            boolean expandRight = expandDirection == DIRECTION_RIGHT;
            int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

            boolean isLandscape = NotchScreenUtil.getInstance().isLandscape();
            // In landscape, the notch height is subtracted from rawX before testing the left-hand
            // icon; with a notch of 80 and an icon of 120, rawX from 80 to 200 hits. The
            // right-hand icon is tested against the last iconSizePx pixels of the screenWidth read
            // at construction.
            int landOffsetX = isLandscape ? NotchScreenUtil.getInstance().notchHeight : 0;
            // x is on the screen, y in this view, so the vertical test runs from this view's top.
            float rawX = e.getRawX(), localY = e.getY();
            if ((expandRight ? (rawX - landOffsetX >= 0 && rawX - landOffsetX <= iconSizePx && localY >= 0 && localY <= iconSizePx) :
                    (rawX >= screenWidth - iconSizePx && rawX <= screenWidth && localY >= 0 && localY <= iconSizePx)) &&
                    Math.abs(downDeltaX) < touchSlop && Math.abs(downDeltaY) < touchSlop) {

                // 请求展开或者收缩面板
                floatingMenuLayout.toggle();
                // A tap leaves expandedMode true, so the next measure uses the full expanded
                // width; layoutChange is cleared.
                if (!expandedMode) {
                    expandedMode = true;
                }
                layoutChange = false;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claims events that fall strictly inside the icon square, at the left end when expanding
        // right or at the right end of this view's width otherwise, so they reach onTouchEvent
        // here. Touches elsewhere go to the children.
        boolean expandRight = expandDirection == DIRECTION_RIGHT;

        if ((expandRight ? (ev.getX() > 0 && ev.getX() < iconSizePx && ev.getY() > 0 && ev.getY() < iconSizePx) :
                (ev.getX() > getWidth() - iconSizePx && ev.getX() < getWidth() && ev.getY() > 0 && ev.getY() < iconSizePx))) {
            return true;
        }
        return false;
    }

    /**
     * Every child, including any added from XML, gets RelativeLayout parameters, which carry
     * margins.
     */
    private class LayoutParams extends RelativeLayout.LayoutParams {
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
