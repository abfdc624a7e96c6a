/*
 * Draws a horizontal menu strip made of an icon slot plus clickable item children, and animates it
 * between a collapsed state and an expanded state. In the collapsed state the strip is only as
 * wide as the icon. In the expanded state every item is visible. Two AnimatorSets carry the
 * movement: one plays each child's translation-X and alpha animators together with a width
 * animator that resizes this view. The first measure pass records the full expanded width. The
 * first horizontal layout builds all the animators and then collapses at once. A click on any
 * LinearLayout child toggles the menu and then forwards the view to the item listener held by
 * FloatingMenuManager.
 */
package com.veldatix.sdk.floatmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.veldatix.sdk.ygcommonlibs.log.YGLog;

/**
 * 悬浮menu
 * <p>
 */

public class FloatingMenuLayout extends LinearLayout {
    private static final String TAG = "FloatingMenuLayout";

    /**
     * Size of the icon slot in dp. initView converts it once to iconSizePx, which is then used as
     * the collapsed width and as the offset where right-expanding items start.
     */
    public static final int ICON_SIZE_DP = 40;
    /**
     * Compared with each item's view tag in FloatingMenuManager.onItemClick. TAG_ICON has no
     * branch there.
     */
    public static final String TAG_NOTICE_BOARD = "notice_board";
    public static final String TAG_BINDING = "binding";
    public static final String TAG_WEB_SITE = "web_site";
    public static final String TAG_CUSTOMER_SERVICE = "customer_service";
    public static final String TAG_FAQ = "faq";
    public static final String TAG_TREATY = "treaty";
    public static final String TAG_EXIT = "exit";
    public static final String TAG_HIDE = "hide";
    public static final String TAG_ICON = "icon";
    /**
     * This class sets it true only when a collapse finishes, and false as soon as an expand
     * starts.
     */
    public boolean movable = false;
    private static final int INVALID_POINTER_ID = -255;

    /**
     * Selects the stacking axis in onMeasure. onLayout places children only for DIRECTION_RIGHT
     * and DIRECTION_LEFT.
     */
    public int expandDirection = DIRECTION_RIGHT;
    private static final int ANIMATION_DURATION = 300;
    /**
     * These interpolators are static, so every instance and every child LayoutParams shares them.
     */
    private static Interpolator expandInterpolator = new DecelerateInterpolator(2.0F);
    private static Interpolator collapseInterpolator = new DecelerateInterpolator(1.5F);
    private static Interpolator alphaExpandInterpolator = new DecelerateInterpolator(1.5F);
    /**
     * Filled in initView from the manager's window manager. Both stay 0 if
     * FloatingMenuManager.init has not run. screenWidth sets the collapse offset for
     * left-expanding items.
     */
    private float screenWidth;
    private float screenHeight;
    private WindowManager windowManager;
    private int iconSizePx;

    // 动画
    private AnimatorSet expandAnimation = new AnimatorSet().setDuration(ANIMATION_DURATION);
    /**
     * Like expandAnimation just above, this set collects every child's translation and alpha
     * animators plus one width animator, and all of them start together. collapse resets its
     * duration on each call.
     */
    private AnimatorSet collapseAnimation = new AnimatorSet().setDuration(ANIMATION_DURATION);
    /**
     * Created once in setLayoutAnimation, using the expanded width recorded on the first measure.
     */
    private ValueAnimator floatingLayoutExpandAnim;
    private ValueAnimator floatingLayoutCollapseAnim;
    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_LEFT = 2;
    public static final int DIRECTION_DOWN = 3;
    public static final int DIRECTION_UP = 4;
    /**
     * Starts true so that the forced collapse in the first onLayout is not skipped. expand and
     * collapse flip it before their animations begin, so it reports the target state rather than
     * the finished one.
     */
    public boolean menuExpanded = true;
    /**
     * The icon slot plus every visible child and its margins, taken from the first measure pass
     * only.
     */
    private int menuExpandedWidth;
    private int currentWidth;
    /**
     * Gates the one-time animator setup in layoutHorizontal. It is cleared after that first pass.
     */
    public boolean needToSetAnim = true;
    private OnItemClickListener itemClickListener;
    private OnToggleListener toggleListener;

    public FloatingMenuLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public FloatingMenuLayout(Context context) {
        this(context, null);
    }

    public FloatingMenuLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    void initView(Context context, AttributeSet attrs) {
        // The screen size comes from FloatingMenuManager's window manager, so
        // FloatingMenuManager.init must run before this view is inflated.
        windowManager = FloatingMenuManager.getInstance().mWindowManager;
        if (windowManager != null) {
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
        }
        // At a density of 3.0 this is 40 × 3 = 120 px.
        iconSizePx = dp2px(context, ICON_SIZE_DP);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void toggle() {
        if (menuExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * immediate applies only to collapsing. Expanding always runs with the set's 300 ms duration.
     */
    public void toggle(boolean immediate) {
        if (menuExpanded) {
            collapse(immediate);
        } else {
            expand();
        }
    }

    public void expand() {
        if (!menuExpanded) {
            // Dragging is blocked from the moment expansion begins, not when it ends.
            movable = false;
            menuExpanded = true;
            // The collapse is cancelled first so the two sets never drive the same translation and
            // width at once. Its listener goes first, so the cancel reports no collapse; each set
            // keeps only the listener of its latest run.
            collapseAnimation.removeAllListeners();
            collapseAnimation.cancel();
            expandAnimation.removeAllListeners();
            expandAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (toggleListener != null) {
                        toggleListener.onExpanded();
                    }
                }
            });
            expandAnimation.start();
        }
    }

    public void collapse() {
        collapse(false);
    }

    public void collapse(boolean immediate) {
        if (menuExpanded) {
            // Cleared before the animation starts, so a second collapse call made mid-animation
            // does nothing.
            menuExpanded = false;
            collapseAnimation.removeAllListeners();
            collapseAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // movable becomes true only after the shrink ends, so the icon cannot be
                    // dragged while it is still animating.
                    movable = true;
                    if (toggleListener != null) {
                        toggleListener.onCollapsed();
                    }
                }
            });
            // The duration is set on every call, so a zero from an immediate collapse never
            // carries into the next animated collapse. With zero, the items reach their collapsed
            // translation and alpha, and the width reaches icon size, without any visible
            // animation.
            collapseAnimation.setDuration(immediate ? 0 : ANIMATION_DURATION);
            collapseAnimation.start();
            // The expand set loses its listener before it is cancelled, because a cancel also
            // reports an end and would otherwise fire onExpanded.
            expandAnimation.removeAllListeners();
            expandAnimation.cancel();
        }
    }

    private int dp2px(Context context, int p) {
        // The result is truncated toward zero. For example, 40 dp at a density of 1.5 gives 60.0,
        // which becomes 60.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, p, context.getResources().getDisplayMetrics());
    }

    private boolean isFirstMeasure = true;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so that the measured sizes read below are current.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Width starts at the icon slot. For example, a 120 px icon and three visible 100 px
        // children with 10 px margins on each side give 120 + 3 × 120 = 480.
        int width = iconSizePx;
        int height = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // The cast requires margin params. The generateLayoutParams overrides supply them.
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                int childPureWidth =
                        childWidth + lp.getMarginStart() + lp.getMarginEnd();
                int childPureHeight =
                        childHeight + lp.topMargin + lp.bottomMargin;
                switch (expandDirection) {
                    case DIRECTION_RIGHT:
                    case DIRECTION_LEFT:
                        width += childPureWidth;
                        height = Math.max(height, childPureHeight);
                        break;
                    case DIRECTION_DOWN:
                    case DIRECTION_UP:
                        width = Math.max(width, childPureWidth);
                        height += childPureHeight;
                        break;
                }
                // Every LinearLayout child is treated as a menu item. Its click listener is set
                // again on each measure pass, replacing the previous one.
                if (child instanceof LinearLayout) {
                    child.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onItemClick(v);
                        }
                    });
                }
            }
        }
        // An EXACTLY spec from the parent takes priority over the computed size.
        int measuredWidth = widthMode == MeasureSpec.EXACTLY ? widthSize : width;
        int measuredHeight = heightMode == MeasureSpec.EXACTLY ? heightSize : height;
        setMeasuredDimension(measuredWidth, measuredHeight);
        YGLog.e("menuLayout_onMeasure" + getMeasuredWidth());
        // Only the first pass records the computed width, not the spec size. This keeps the full
        // expanded width even after the width animators shrink the view.
        if (isFirstMeasure) {
            isFirstMeasure = false;
            menuExpandedWidth = width;
        }

    }

    /**
     * Adds the two width animators to the sets, so that this view resizes between iconSizePx and
     * menuExpandedWidth while the children move. It runs after the first measure has set
     * menuExpandedWidth.
     */
    private void setLayoutAnimation() {
        switch (expandDirection) {
            case DIRECTION_LEFT:
                break;
            default:
                break;
        }
        floatingLayoutExpandAnim = ValueAnimator.ofInt(iconSizePx, menuExpandedWidth);
        floatingLayoutExpandAnim.removeAllUpdateListeners();
        floatingLayoutExpandAnim.setInterpolator(expandInterpolator);
        floatingLayoutExpandAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the width into this view's own params and applies them again,
                // which requests a new measure and layout. The cast assumes the parent hands out
                // margin params.
                MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                int width = (Integer) animation.getAnimatedValue();
                layoutParams.width = width;
                setLayoutParams(layoutParams);
            }
        });
        // Calling play with no ordering added makes this animator start together with the rest of
        // the set.
        expandAnimation.play(floatingLayoutExpandAnim);

        floatingLayoutCollapseAnim = ValueAnimator.ofInt(menuExpandedWidth, iconSizePx);
        floatingLayoutCollapseAnim.removeAllUpdateListeners();
        floatingLayoutCollapseAnim.setInterpolator(collapseInterpolator);
        floatingLayoutCollapseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                int width = (Integer) animation.getAnimatedValue();
                layoutParams.width = width;
                setLayoutParams(layoutParams);
            }
        });
        collapseAnimation.play(floatingLayoutCollapseAnim);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the horizontal directions place children here.
        switch (expandDirection) {
            case DIRECTION_RIGHT:
            case DIRECTION_LEFT:
                layoutHorizontal(changed, l, t, r, b);
                break;
        }
        // layoutHorizontal has already filled both sets. The first layout then collapses with zero
        // duration, so the menu first appears as the icon alone.
        if (isFirstLayout) {
            isFirstLayout = false;
            collapse(true);
        }
    }

    private void layoutHorizontal(boolean changed, int l, int t, int r, int b) {
        //expandDirection is right or left
        final boolean isExpandingRight = expandDirection == DIRECTION_RIGHT;

        final int count = getChildCount();

        // Right-expanding items start just after the icon slot. For left-expanding items, the run
        // ends iconSizePx before the right edge when the view has its full expanded width. For
        // example, a width of 480 and an expanded width of 480 start the run at 0 and end it at
        // 360.
        int left = isExpandingRight ? iconSizePx
                : (r - l) - menuExpandedWidth;

        // Left-expanding menus walk the children from last to first, so their order on screen is
        // mirrored.
        final int start = isExpandingRight ? 0 : count - 1;
        final int end = isExpandingRight ? count : -1;
        final int direction = isExpandingRight ? 1 : -1;

        for (int i = start; (direction > 0 ? i < end : i > end); i += direction) {
            final View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) {
                continue;
            }
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            //size and position child
            left += layoutParams.leftMargin;
            child.layout(left, t, left + width, t +  height);
            // left now sits past this child's right margin. collapseTx uses this distance.
            left += layoutParams.rightMargin + width;

            if (needToSetAnim) {
                // For right-expanding menus: a 120 px icon with a 100 px child and 10 px margins
                // places the child at 130–230 and moves left to 240. A collapseTx of −240 then
                // shifts the child to −110..−10. For left-expanding menus, a screen 1080 px wide
                // gives 1080 − 120 − 240 = 720.
                float collapseTx = isExpandingRight ? 0 - left : screenWidth - iconSizePx - left;
                float expandTx = 0;
                LayoutParams floatingLayoutParams = (LayoutParams) child.getLayoutParams();
                // Cleared so that setAnimationTarget adds this child's animators to both sets on
                // this pass.
                floatingLayoutParams.animationSetToPlay = false;
                // A translation of 0 is the laid-out position. Collapse moves from there to
                // collapseTx, and expand moves back.
                floatingLayoutParams.collapseTranslation.setFloatValues(expandTx, collapseTx);
                floatingLayoutParams.expandTranslation.setFloatValues(collapseTx, expandTx);
                floatingLayoutParams.setAnimationTarget(child);
            }
        }

        // Dropping the flag means later layouts only position children and add nothing more to the
        // sets.
        if (needToSetAnim) {
            setLayoutAnimation();
            needToSetAnim = false;
        }


    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return super.checkLayoutParams(p);
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Every params object this view generates is the inner LayoutParams, which gives each
        // child its own animators and lets layoutHorizontal cast to it.
        return new LayoutParams(super.generateLayoutParams(attrs));
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(super.generateLayoutParams(p));
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(super.generateDefaultLayoutParams());
    }

    boolean isFirstLayout = true;

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Declared non-static so that its animators can be added to the enclosing view's two sets. It
     * holds an alpha animator and a translation-X animator for each direction. layoutHorizontal
     * fills in the translation values later.
     */
    public class LayoutParams extends LinearLayout.LayoutParams {
        private ObjectAnimator expandTranslation = new ObjectAnimator();
        private ObjectAnimator expandAlpha = new ObjectAnimator();
        private ObjectAnimator collapseTranslation = new ObjectAnimator();
        private ObjectAnimator collapseAlpha = new ObjectAnimator();
        /**
         * Ensures this child's animators are added to the sets and given listeners only once per
         * setup pass.
         */
        private boolean animationSetToPlay = false;


        public LayoutParams(LinearLayout.LayoutParams source) {
            super(source);
            expandTranslation.setInterpolator(expandInterpolator);
            expandAlpha.setInterpolator(alphaExpandInterpolator);
            collapseTranslation.setInterpolator(collapseInterpolator);
            collapseAlpha.setInterpolator(collapseInterpolator);
            // The alpha ranges are fixed here: 1 to 0 on collapse and 0 to 1 on expand. Only the
            // translations depend on layout.
            collapseAlpha.setProperty(View.ALPHA);
            collapseAlpha.setFloatValues(1f, 0f);
            expandAlpha.setProperty(View.ALPHA);
            expandAlpha.setFloatValues(0, 1f);
            collapseTranslation.setProperty(View.TRANSLATION_X);
            expandTranslation.setProperty(View.TRANSLATION_X);
        }

        public void setAnimationTarget(View v) {
            collapseAlpha.setTarget(v);
            collapseTranslation.setTarget(v);
            expandAlpha.setTarget(v);
            expandTranslation.setTarget(v);
            if (!animationSetToPlay) {
                // Clearing the listeners first leaves exactly one layer-type listener on each
                // translation animator.
                expandTranslation.removeAllListeners();
                collapseTranslation.removeAllListeners();
                addLayerTypeListener(expandTranslation, v);
                addLayerTypeListener(collapseTranslation, v);
                collapseAnimation.play(collapseAlpha);
                collapseAnimation.play(collapseTranslation);
                expandAnimation.play(expandAlpha);
                expandAnimation.play(expandTranslation);
                animationSetToPlay = true;
            }
        }

        /**
         * The child draws on a hardware layer only while its translation runs. It drops back to no
         * layer at the end, and this also happens after a cancel, since a cancel reports an end.
         */
        private void addLayerTypeListener(Animator animator, final View view) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setLayerType(View.LAYER_TYPE_NONE, null);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            });
        }
    }


    private void onItemClick(View view) {
        YGLog.e("onItemClick: "+view.getTag().toString());
        // Toggling first means that clicking an item on an open menu collapses the menu before the
        // manager's listener handles the item.
        toggle();
        if (FloatingMenuManager.getInstance().getItemClickListener() != null) {
            FloatingMenuManager.getInstance().getItemClickListener().onClick(view);
        }
    }

    public OnToggleListener getToggleListener() {
        return toggleListener;
    }

    public void setToggleListener(OnToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    /**
     * Called from the end listeners of the two sets. A cancelled run reports neither callback,
     * because its listener is removed before the cancel.
     */
    public interface OnToggleListener {
        void onCollapsed();

        void onExpanded();
    }

    /**
     * onItemClick calls the instance stored in FloatingMenuManager.
     */
    public interface OnItemClickListener {
        void onClick(View v);
    }

}
