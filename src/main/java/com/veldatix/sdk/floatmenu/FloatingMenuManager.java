/*
 * A single shared instance owns the overlay window parameters and the one floating icon window.
 * showFloatingIconView runs the steps in order. First, init reads the display size and builds the
 * window params. Next, it stores a click listener that captures the activity and the exit
 * callback. Then it checks or requests the overlay permission, after which addMenu inflates the
 * icon layout and adds it as a window. FloatingMenuLayout reads mWindowManager and the stored
 * listener back from this instance, so init has to run before that layout is inflated. hideMenu
 * stops addMenu from adding anything, and removeMenu takes the window away.
 */
package com.veldatix.sdk.floatmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.veldatix.sdk.ui.BindEmailMainFragment;
import com.veldatix.sdk.ui.CustomerServiceMainFragment;
import com.veldatix.sdk.ui.DisplayWebViewFragment;
import com.veldatix.sdk.ui.FAQFragment;
import com.veldatix.sdk.ui.NoticeBoardFragment;
import com.veldatix.sdk.ui.PermissionFragment;
import com.veldatix.sdk.ui.TreatyMainFragment;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;
import com.veldatix.sdk.ygcommonlibs.utils.cutoutscreen.NotchScreenUtil;

public class FloatingMenuManager {
    /**
     * Built by init and passed to each addView call.
     */
    public WindowManager.LayoutParams mLayoutParams;
    public WindowManager mWindowManager;
    private int screenHeight;
    private int screenWidth;
    private Activity activity;
    private FloatingIconView floatingIconView;
    private FloatingIconLayout floatingIconLayout;
    /**
     * While true, addMenu adds no window.
     */
    private boolean hideMenu;
    private FloatingMenuLayout.OnItemClickListener itemClickListener;

    public boolean isHideMenu() {
        return hideMenu;
    }

    public void setHideMenu(boolean hideMenu) {
        this.hideMenu = hideMenu;
    }

    public FloatingIconLayout getFloatingIconLayout() {
        return floatingIconLayout;
    }

    public void setFloatingIconLayout(FloatingIconLayout floatingIconLayout) {
        this.floatingIconLayout = floatingIconLayout;
    }

    public FloatingMenuLayout.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(FloatingMenuLayout.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private FloatingMenuManager() {
    }

    public static FloatingMenuManager getInstance() {
        // The holder class loads on the first call. The instance is therefore created lazily and
        // only once, and class initialisation makes this thread-safe.
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static FloatingMenuManager instance = new FloatingMenuManager();
    }

    public void init(Context context) {
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include the system bar areas, so these are the full display dimensions.
        display.getRealMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        mLayoutParams = new WindowManager.LayoutParams();
        // Because the window is not focusable, key input keeps going to the app beneath it.
        // Touches outside the window are reported to it.
        mLayoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                ;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.x = 0;
        // The icon window first appears at the left edge, with its top at half the display height.
        mLayoutParams.y = screenHeight / 2;

        // The resulting type is TYPE_TOAST on API 19–24, TYPE_APPLICATION_OVERLAY on API 26 and
        // later, and TYPE_SYSTEM_ALERT below 19 and on 25.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addMenu(Activity activity) {
        setActivity(activity);
        // There is no runtime overlay permission below API 23. The check is repeated here so that
        // addMenu, when called on its own, adds nothing without the permission.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (Settings.canDrawOverlays(activity)))) {
            if (!hideMenu) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                try {
                    // Any earlier icon window is removed first, so repeated calls leave a single
                    // window. A failed removal, such as when nothing was added yet, is ignored.
                    mWindowManager.removeViewImmediate(floatingIconLayout);
                } catch (Exception e) {}
                // Inflated with no parent, so the window's size and position come from
                // mLayoutParams at addView.
                floatingIconLayout = (FloatingIconLayout) layoutInflater.inflate(ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_floating_icon_layout"), null);
                mWindowManager.addView(floatingIconLayout, mLayoutParams);
            }
        }
    }

    public void removeMenu() {
        try {
            if (floatingIconLayout != null) {
                mWindowManager.removeViewImmediate(floatingIconLayout);
                // Setting the field to null after removal makes a second call do nothing.
                floatingIconLayout = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Shows the menu for the signed-in player: asks for the overlay permission first when it is
     * missing, and adds the menu once it is granted. exit is what the menu's sign-out item runs.
     */
    public void showFloatingIconView(final Activity activity, final Runnable exit) {
        // init runs first, so the window manager exists by the time the icon layout inflates.
        init(activity);
        NotchScreenUtil.getInstance().init(activity);
        // Captures this activity and exit. FloatingMenuLayout calls this listener after toggling.
        setItemClickListener(new FloatingMenuLayout.OnItemClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(activity, v, exit);
            }
        });
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            addMenu(activity);
        } else {
            // If the permission is refused, nothing is added, and the menu stays absent until this
            // method runs again.
            PermissionFragment.open(activity, null, PermissionFragment.TYPE.OVERLAY_PERMISSION, null, new OperateCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    addMenu(activity);
                }

                @Override
                public void onFailure(String msg) {
                }
            });
        }
    }

    public void hideFloatingIconView() {
        removeMenu();
    }

    /**
     * Each item opens what its tag names.
     */
    private void onItemClick(Activity activity, View item, Runnable exit) {
        // String.valueOf turns a missing tag into "null", which matches no constant. Such items,
        // and TAG_ICON, do nothing here.
        String tag = String.valueOf(item.getTag());
        if (FloatingMenuLayout.TAG_CUSTOMER_SERVICE.equals(tag)) {
            CustomerServiceMainFragment.open(activity, null);
        } else if (FloatingMenuLayout.TAG_FAQ.equals(tag)) {
            FAQFragment.open(activity, null);
        } else if (FloatingMenuLayout.TAG_NOTICE_BOARD.equals(tag)) {
            NoticeBoardFragment.open(activity, null);
        } else if (FloatingMenuLayout.TAG_TREATY.equals(tag)) {
            TreatyMainFragment.open(activity, null);
        } else if (FloatingMenuLayout.TAG_BINDING.equals(tag)) {
            BindEmailMainFragment.open(activity, null);
        } else if (FloatingMenuLayout.TAG_WEB_SITE.equals(tag)) {
            DisplayWebViewFragment.open(activity, ResourceUtils.getString(activity, "com_veldatix_sdk_title_web_site"),
                    GlobalSettings.getInstance().getGameOfficialSite());
        } else if (FloatingMenuLayout.TAG_HIDE.equals(tag)) {
            // Removes the whole icon window. hideMenu stays unchanged, so a later addMenu can show
            // the window again.
            hideFloatingIconView();
        } else if (FloatingMenuLayout.TAG_EXIT.equals(tag)) {
            exit.run();
        }
    }
}
