/*
 * Shows a floating menu as its own window through WindowManager, using a left-to-right or
 * right-to-left layout picked by isRTL. Both layouts are inflated once; setLayout picks the active
 * one, wires item clicks and builds the show and hide animations. Callers place the menu with
 * setPosition or updatePosition and open or close it with showMenu, hideMenu or toggle. The
 * visibility flag and whether the root view has a parent together guard against adding or removing
 * the window twice. A clicked item is passed to the listener held by FloatingIconManager, and then
 * the menu hides itself.
 */
package com.veldatix.sdk.floatmenu;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

public class FloatingMenuView {
    /**
     * Length in milliseconds of every show and hide animation set built in initAnimation.
     */
    public static final int ANIM_DURATION = 300;
    private Context context;
	public boolean isRTL = false;
    private WindowManager mWindowManager;
    /**
     * The active root view, either floatingMenuLTR or floatingMenuRTL; it is the view added to and
     * removed from the window manager.
     */
    private View floatingMenu;
    /**
     * The child with widget id "content" inside the active root. Its direct tagged LinearLayout
     * children are the menu items, and it is the view that gets animated.
     */
    private LinearLayout floatingMenuContent;
    /**
     * Set true when the menu opens and cleared on the first accepted item click or on hide, so
     * quick repeated taps reach the listener at most once per opening.
     */
    private boolean itemClickable;
    /**
     * Public and also writable through setVisibility, so outside code can change it without
     * touching the window; showMenu and hideMenu also check the root's parent.
     */
    public boolean visibility;
    private View floatingMenuLTR;
    private View floatingMenuRTL;
	private AnimationSet showAnimationSetLTR;
	private AnimationSet hideAnimationSetLTR;
	private AnimationSet showAnimationSetRTL;
	private AnimationSet hideAnimationSetRTL;
    /**
     * Shared window parameters; setPosition and updatePosition write x and y, and showMenu passes
     * them to addView.
     */
    public WindowManager.LayoutParams mWindowLayoutParams;

	/**
	 * Tag strings for telling menu items apart; initItemListener only wires children whose tag is
	 * non-null.
	 */
	public static final String TAG_BINDING = "binding";
	public static final String TAG_HIDE = "hide";
	public static final String TAG_ICON = "icon";
	public static final String TAG_FAQ = "faq";
	public static final String TAG_WEB_SITE = "web_site";
	public static final String TAG_NOTICE_BOARD = "notice_board";
	public static final String TAG_EXIT = "exit";
	public static final String TAG_TREATY = "treaty";
	public static final String TAG_CUSTOMER_SERVICE = "customer_service";
    

    public interface OnItemClickListener {
        void onClick(View view);
    }

    /**
     * Defaults to the left-to-right layout.
     */
    public FloatingMenuView(@NonNull Context context) {
        this(context, false);
    }

    /**
     * The order matters: initView needs context for inflation and isRTL to pick a layout, and
     * initLayoutParams prepares the parameters that showMenu uses later.
     */
    public FloatingMenuView(@NonNull Context context, boolean isRTL) {
        this.context = context;
        this.isRTL = isRTL;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initView();
        initLayoutParams();
    }
    
    public Context getContext() {
        return context;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Both directions are inflated up front with a null parent, so setLayout can switch
        // between them without inflating again.
        floatingMenuLTR = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "com_veldatix_sdk_floating_menu_view_ltr"), null);
        floatingMenuRTL = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "com_veldatix_sdk_floating_menu_view_rtl"), null);
        setLayout();
    }

    /**
     * Re-selects the active root from isRTL, then rewires item clicks on it and rebuilds all four
     * animation sets. Call it after setRTL, because setRTL only stores the flag.
     */
    public void setLayout() {
        if (isRTL) {
        	setLayoutRTL();
        } else {
        	setLayoutLTR();
        }
        initItemListener();
        initAnimation();
    }
    
    public void setLayoutLTR() {
    	floatingMenu = floatingMenuLTR;
        floatingMenuContent = floatingMenu.findViewById(ResourceUtils.getWidgetId(getContext(), "content"));
        // 增加floatingMenuContent可点击状态，使点击事件不会向下传递
        floatingMenuContent.setClickable(true);
    }
    
    public void setLayoutRTL() {
    	floatingMenu = floatingMenuRTL;
        floatingMenuContent = floatingMenu.findViewById(ResourceUtils.getWidgetId(getContext(), "content"));
    }

    private void initAnimation() {
		// The same alpha-in animation instance is added to both show sets.
		AlphaAnimation showAlphaAnimation = new AlphaAnimation(0, 1);

        showAnimationSetLTR = new AnimationSet(true);
        // Scales width only, from 0 to 1, around a pivot at 5% of the width and half the height,
        // so the menu grows out of its left edge; the RTL set pivots at 95% and grows from the
        // right edge.
        ScaleAnimation showScaleAnimationLTR = new ScaleAnimation(0, 1, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.05f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        showAnimationSetLTR.addAnimation(showScaleAnimationLTR);
        showAnimationSetLTR.addAnimation(showAlphaAnimation);
        showAnimationSetLTR.setDuration(ANIM_DURATION);
        
        showAnimationSetRTL = new AnimationSet(true);
        ScaleAnimation showScaleAnimationRTL = new ScaleAnimation(0, 1, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.95f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        showAnimationSetRTL.addAnimation(showScaleAnimationRTL);
        showAnimationSetRTL.addAnimation(showAlphaAnimation);
        showAnimationSetRTL.setDuration(ANIM_DURATION);

        AlphaAnimation hideAlphaAnimation = new AlphaAnimation(1, 0);

        hideAnimationSetLTR = new AnimationSet(true);
        ScaleAnimation hideScaleAnimationLTR = new ScaleAnimation(1, 0, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.05f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        hideAnimationSetLTR.addAnimation(hideScaleAnimationLTR);
        hideAnimationSetLTR.addAnimation(hideAlphaAnimation);
        hideAnimationSetLTR.setDuration(ANIM_DURATION);
        // When the hide animation ends, the content is made invisible first, so it does not
        // reappear at full size once the animation's transform is dropped. The window is then
        // removed 50 ms later through the view's message queue, but only if the root is still
        // attached.
        hideAnimationSetLTR.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) { }
            public void onAnimationEnd(Animation animation) {
            	if (floatingMenu.getParent() != null) {
	                floatingMenuContent.setVisibility(View.INVISIBLE);
	                // 稍后再将菜单窗口移除
	                floatingMenu.postDelayed(new Runnable() {
	                    public void run() {
	                        mWindowManager.removeViewImmediate(floatingMenu);
	                    }
	                }, 50);
            	}
            }
            public void onAnimationRepeat(Animation animation) { }
        });
        
        hideAnimationSetRTL = new AnimationSet(true);
        ScaleAnimation hideScaleAnimationRTL = new ScaleAnimation(1, 0, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.95f, ScaleAnimation.RELATIVE_TO_SELF, 0);
        hideAnimationSetRTL.addAnimation(hideScaleAnimationRTL);
        hideAnimationSetRTL.addAnimation(hideAlphaAnimation);
        hideAnimationSetRTL.setDuration(ANIM_DURATION);
        hideAnimationSetRTL.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) { }
            public void onAnimationEnd(Animation animation) {
            	if (floatingMenu.getParent() != null) {
	                floatingMenuContent.setVisibility(View.INVISIBLE);
	                // 稍后再将菜单窗口移除
	                floatingMenu.postDelayed(new Runnable() {
	                    public void run() {
	                        mWindowManager.removeViewImmediate(floatingMenu);
	                    }
	                }, 50);
            	}
            }
            public void onAnimationRepeat(Animation animation) { }
        });
    }

    /**
     * Only direct children of the content view are checked, and only LinearLayouts with a non-null
     * tag become clickable items; nested views and untagged children are left alone.
     */
    private void initItemListener() {
        if (floatingMenuContent != null) {
            for (int i = 0; i < floatingMenuContent.getChildCount(); i++) {
                View v = floatingMenuContent.getChildAt(i);
                if (v instanceof LinearLayout && v.getTag() != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                        	onItemClick(v);
                        }
                    });
                }
            }
        }
    }
    
    /**
     * itemClickable is cleared before the listener runs, so a second tap during the hide animation
     * is ignored. The tag is non-null here because initItemListener only wires tagged views.
     */
    private void onItemClick(View view) {
        if (itemClickable) {
            itemClickable = false;
            YGLog.e("onItemClick: " + view.getTag().toString());
            
            if (FloatingIconManager.getInstance().getItemClickListener() != null) {
                FloatingIconManager.getInstance().getItemClickListener().onClick(view);
            }

            hideMenu();
        }
    }

    /**
     * The window type depends on the API level: TYPE_TOAST from KitKat through N, and otherwise
     * TYPE_PHONE except from O on. For example, API 24 takes the first branch, while API 25 is
     * above N and below O and so gets TYPE_PHONE.
     */
    private void initLayoutParams() {
        mWindowLayoutParams = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            	//8.0手机适配
                mWindowLayoutParams.type = 2037;
            } else {
                mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
        mWindowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE                                                       //不需要获取焦点
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS                                                                       //允许窗口超出屏幕
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        // With LEFT|TOP gravity, the x and y from setPosition are offsets from the top-left
        // corner.
        mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;
    }

    /**
     * Only stores the coordinates, which take effect on the next showMenu; updatePosition also
     * moves an attached window.
     */
    public void setPosition(int x, int y) {
        if (mWindowLayoutParams != null) {
            mWindowLayoutParams.x = x;
            mWindowLayoutParams.y = y;
        }
    }

    public void updatePosition(int x, int y) {
        if (mWindowLayoutParams != null) {
            mWindowLayoutParams.x = x;
            mWindowLayoutParams.y = y;
            // updateViewLayout needs an attached view, so a hidden menu just keeps the new
            // coordinates for its next show.
            if (floatingMenu.getParent() != null) {
            	 mWindowManager.updateViewLayout(floatingMenu, mWindowLayoutParams);
            }
        }
    }
    
    public void toggle() {
    	if (isVisibility()) {
    		hideMenu();
    	} else {
    		showMenu();
    	}
    }

    /**
     * The flag must be false and the root detached, so a call during the hide animation, while the
     * window is still attached, does nothing. The content is set visible again because the hide
     * path left it invisible.
     */
    public void showMenu() {
        if (visibility == false && floatingMenu.getParent() == null) {
            visibility = true;
            itemClickable = true;
            mWindowManager.addView(floatingMenu, mWindowLayoutParams);
            floatingMenuContent.setVisibility(View.VISIBLE);
            floatingMenuContent.startAnimation(isRTL() ? showAnimationSetRTL : showAnimationSetLTR);
            floatingMenuContent.setClickable(true);
        }
    }

    /**
     * Only starts the hide animation; the animation listener removes the window 50 ms after the
     * 300 ms animation ends. itemClickable is cleared right away, so item taps during the
     * animation are ignored.
     */
    public void hideMenu() {
    	if (visibility == true && floatingMenu.getParent() != null) {
            visibility = false;
            itemClickable = false;
            floatingMenuContent.startAnimation(isRTL() ? hideAnimationSetRTL : hideAnimationSetLTR);
            floatingMenuContent.setClickable(false);
        }
    }

    /**
     * Skips the animation: the content turns invisible now and the window is removed 500 ms later.
     */
    public void hideMenuImmediately() {
        if (visibility == true && floatingMenu.getParent() != null) {
            floatingMenuContent.setVisibility(View.INVISIBLE);
            floatingMenu.postDelayed(new Runnable() {
                public void run() {
                    // hideMenu or a second call may have removed the window in the meantime.
                    if (floatingMenu.getParent() != null) {
                        mWindowManager.removeView(floatingMenu);
                    }
                }
            }, 500);
        }
    }
    
	/**
	 * Only stores the flag; call setLayout afterwards to switch the layout, animations and item
	 * listeners.
	 */
	public void setRTL(boolean isRTL) {
		this.isRTL = isRTL;
	}
	
	public boolean isRTL() {
		return isRTL;
	}
	
    public boolean isVisibility() {
        return visibility;
    }
    
    /**
     * Changes only the flag, not the window; showMenu and hideMenu read it together with the
     * root's parent.
     */
    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }
    
    /**
     * Converts pixels to density-independent pixels, rounding to nearest for non-negative input:
     * 100 px at density 1.5 gives 66.67 + 0.5 = 67.17, truncated to 67.
     */
    public static int px2dp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
