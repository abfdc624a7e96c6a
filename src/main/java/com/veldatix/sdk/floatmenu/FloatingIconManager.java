/*
 * A singleton that builds and places a floating icon window and its menu through the system
 * WindowManager. init must run first: it creates the menu view, reads the real screen size and
 * prepares one shared set of window parameters. addMenu then, if overlay permission is held and
 * the menu is not hidden, replaces any existing icon view with a new one sized to the icon. It
 * wires the icon's click to position the menu beside it and toggle it, and removeMenu takes the
 * icon away again.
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
import android.view.WindowManager;

import com.veldatix.sdk.ygcommonlibs.utils.DeviceUtil;

public class FloatingIconManager {

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and only once, under the JVM's class initialisation rules.
     */
    private static class SingletonHolder {
        static FloatingIconManager instance = new FloatingIconManager();
    }

    private FloatingIconManager() {
    }
    /**
     * Sizes are in dp and are turned into pixels with DeviceUtil.dp2px where they are used.
     */
    public static final int ICON_SIZE = 40;
    public static final int MENU_WIDTH = 336;
    private FloatingMenuView floatingMenuView;
    private FloatingIconView floatingIconView;
    private int screenHeight;
    public WindowManager.LayoutParams mLayoutParams;
    public WindowManager mWindowManager;
    private Activity activity;
    private int screenWidth;
    /**
     * When true, addMenu returns before creating any icon view.
     */
    private boolean hideMenu;
    private FloatingMenuView.OnItemClickListener itemClickListener;

    public static FloatingIconManager getInstance() {
        return SingletonHolder.instance;
    }

    public boolean menuVisibility() {
        // Returns false until init has created the menu view.
        return floatingMenuView != null && floatingMenuView.isVisibility();
    }

    public boolean isHideMenu() {
        return hideMenu;
    }

    public void setHideMenu(boolean hideMenu) {
        this.hideMenu = hideMenu;
    }

    public FloatingMenuView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(FloatingMenuView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void showFloatingIconView() {

    }

    public void hideFloatingIconView() {

    }
    public void init(Context context) {

        floatingMenuView = new FloatingMenuView(context);
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics gives the full display size, including areas taken by system bars.
        display.getRealMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        mLayoutParams = new WindowManager.LayoutParams();
        // The window never takes key focus and may extend beyond the screen bounds; with top-left
        // gravity, x and y are measured from the screen's top-left corner.
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.x = 0;
        // The window starts docked on the left edge, with its top at half the screen height.
        mLayoutParams.y = screenHeight / 2;
        // Window type by API level: KitKat to Nougat use a toast window, Oreo and later use the
        // application overlay type, and every other level uses the system alert type. The
        // TYPE_PHONE value is always replaced before init returns.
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

        mLayoutParams.x = 0;
        mLayoutParams.y = screenHeight / 2;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addMenu(final Activity activity) {
        setActivity(activity);
        //check permission first

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            // On Marshmallow and later without overlay permission nothing is shown, but the
            // activity stored above is kept.
            return;
        }

        if(hideMenu)return;

        // Any previous icon view is hidden and dropped, so at most one icon view is held at a
        // time.
        if (floatingIconView != null) {
            floatingIconView.hide();
            floatingIconView = null;
        }

        floatingIconView = new FloatingIconView(activity);
        // The menu's side is set from the new icon view's own attach state, read before
        // setAttachLeft below updates it from the window position. The click handler sets the side
        // again before each toggle.
        floatingMenuView.setRTL(!floatingIconView.isAttachLeft());
        floatingMenuView.setLayout();

        // The icon counts as attached left only when the shared window x is exactly 0.
        floatingIconView.setAttachLeft(mLayoutParams.x == 0);

        int pxIcon = DeviceUtil.dp2px(activity, ICON_SIZE);

        // The shared parameters are resized to the icon square in pixels: 40 dp at density 3 is
        // 120 px.
        mLayoutParams.width = pxIcon;
        mLayoutParams.height = pxIcon;

        floatingIconView.setWindowLayoutParams(mLayoutParams);

        floatingIconView.setOnIconClickListener(new FloatingIconView.OnIconClickListener() {
            @Override
            public void onClick() {
                WindowManager.LayoutParams layoutParams = floatingIconView.getWindowLayoutParams();
                int x = 0;

                if (floatingIconView.isAttachLeft()) {
                    x = 0;
                } else {
                    // For a right-docked icon on a 1080 px screen at density 3, x is 1080 - 1008 =
                    // 72, so a menu MENU_WIDTH dp wide ends at the screen's right edge.
                    x = screenWidth - DeviceUtil.dp2px(activity, MENU_WIDTH);
                }

                // The menu opens at the icon window's current height.
                int y = layoutParams.y;

                floatingMenuView.setPosition(x, y);
                floatingMenuView.setRTL(!floatingIconView.isAttachLeft());
                floatingMenuView.setLayout();
                floatingMenuView.toggle();

            }
        });
        floatingIconView.show();
    }


    public void removeMenu() {
        // Exceptions are printed and swallowed; if hide throws, the activity reference is not
        // cleared.
        try {
            if (floatingIconView != null) {
                floatingIconView.hide();
                floatingIconView = null;
            }
            activity = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the value from init unless it has been overwritten through the setters.
     */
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

}
