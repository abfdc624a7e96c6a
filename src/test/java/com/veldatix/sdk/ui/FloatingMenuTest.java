/*
 * Robolectric tests of the floating menu. Each test signs a visitor in, asks FloatingMenuManager
 * to show its icon over the activity, and passes a Runnable that counts exit taps. The tests then
 * drive the overlay through the permission dialog, by clicking tagged item views, or by sending
 * touch events and toggle calls to the inner FloatingMenuLayout. The manager is a singleton, so
 * signOut hides the icon after every test to leave nothing for the next one. The icon layout
 * exists and is laid out only some time after showFloatingIconView returns, so every access goes
 * through menu().
 */
package com.veldatix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.veldatix.sdk.floatmenu.FloatingIconLayout;
import com.veldatix.sdk.floatmenu.FloatingMenuLayout;
import com.veldatix.sdk.floatmenu.FloatingMenuManager;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.customerservice.CustomerServiceManager;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

public class FloatingMenuTest extends SignInTestBase {
    /**
     * Counts how many times the exit Runnable has run. It starts at zero in every test because
     * JUnit 4 builds a new test instance for each test method.
     */
    private int exits;
    private final Runnable exit = new Runnable() {
        @Override
        public void run() {
            exits++;
        }
    };

    @Before
    public void signIn() {
        // JUnit 4 runs the superclass's @Before methods first, so baseInfo and its advertising id
        // are already set by initAccounts. The visitor account is created on the test server under
        // that id, so the uid placed in the SignInResult is one the server knows.
        SignInResult signInResult = new SignInResult();
        signInResult.setUid(server.accounts.create("visitor", baseInfo.advertisingId).uid);
        signInResult.accountType = SignInResult.TYPE_ACCOUNT.VISITOR;
        baseInfo.signInResult = signInResult;
        // As VeldaTixSDKBase's init does, for the customer-service screens.
        CustomerServiceManager.getInstance().init();
    }

    @After
    public void signOut() {
        // Runs after every test, including one whose hide tap already removed the icon, so the
        // singleton keeps no overlay between tests.
        FloatingMenuManager.getInstance().hideFloatingIconView();
    }

    private FloatingIconLayout menu() throws Exception {
        // Waits until the manager holds an icon layout and that layout has been through a layout
        // pass, then returns it. Callers therefore never search an absent or unlaid layout.
        await(() -> FloatingMenuManager.getInstance().getFloatingIconLayout() != null
                && FloatingMenuManager.getInstance().getFloatingIconLayout().isLaidOut());
        return FloatingMenuManager.getInstance().getFloatingIconLayout();
    }

    private void tap(String tag) throws Exception {
        // findViewWithTag returns null for an unknown tag, so a misspelt tag fails here with a
        // NullPointerException.
        menu().findViewWithTag(tag).performClick();
    }

    @Test
    public void menuWaitsForTheOverlayPermissionThatItsDialogAsksFor() throws Exception {
        // With overlays refused, showing the icon opens PermissionFragment and no icon layout.
        ShadowSettings.setCanDrawOverlays(false);
        FloatingMenuManager.getInstance().showFloatingIconView(activity, exit);
        PermissionFragment permission = screen(PermissionFragment.TAG);
        click(permission, "btn_confirm");
        // Confirming starts the system's overlay-permission settings page for this package, read
        // back as the next started intent.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // Back from the settings with the permission: the dialog is still there to confirm it.
        assertFalse(gone(PermissionFragment.TAG));
        // The permission is still off, so no icon has been created yet.
        assertNull(FloatingMenuManager.getInstance().getFloatingIconLayout());

        ShadowSettings.setCanDrawOverlays(true);
        // Once overlays are allowed, the same confirm button dismisses the dialog and the icon
        // appears attached to a window.
        click(permission, "btn_confirm");
        assertTrue(gone(PermissionFragment.TAG));
        assertTrue(menu().isAttachedToWindow());
    }

    @Test
    public void eachItemOpensItsScreenOrDoesItsAction() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // The web_site item opens this link, which is checked below through the web view
        // fragment's display link.
        GlobalSettings.getInstance().setGameOfficialSite(server.game.officialSite);
        FloatingMenuManager.getInstance().showFloatingIconView(activity, exit);

        // Each tap fetches the icon layout again through menu(), so the taps can follow each other
        // while screens open over the overlay.
        tap("customer_service");
        shown(CustomerServiceMainFragment.TAG);
        tap("faq");
        shown(FAQFragment.TAG);
        tap("notice_board");
        shown(NoticeBoardFragment.TAG);
        tap("treaty");
        shown(TreatyMainFragment.TAG);
        tap("binding");
        shown(BindEmailMainFragment.TAG);
        tap("web_site");
        DisplayWebViewFragment site = shown(DisplayWebViewFragment.TAG);
        assertEquals(server.game.officialSite, site.getDisplayLink());

        tap("exit");
        // The exit item runs the Runnable given to showFloatingIconView once per tap, so the
        // counter goes from 0 to 1.
        assertEquals(1, exits);

        // The layout is kept before hiding, so it can still be checked for detachment after the
        // manager has dropped its reference.
        FloatingIconLayout shownMenu = menu();
        tap("hide");
        assertNull(FloatingMenuManager.getInstance().getFloatingIconLayout());
        assertFalse(shownMenu.isAttachedToWindow());
    }

    /**
     * Builds a single-pointer MotionEvent at (x, y) with equal down and event times, and sends it
     * through the layout's own dispatchTouchEvent. The event comes from MotionEvent.obtain's pool,
     * so it is recycled once dispatched.
     */
    private void touch(FloatingIconLayout layout, int action, float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
        await(() -> true);
    }

    @Test
    public void aTapOnTheIconAfterADragOpensTheMenu() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        FloatingMenuManager.getInstance().showFloatingIconView(activity, exit);
        FloatingIconLayout layout = menu();
        // The icon layout's first child is the FloatingMenuLayout, whose movable and menuExpanded
        // fields the test reads directly.
        FloatingMenuLayout items = (FloatingMenuLayout) layout.getChildAt(0);
        // Touches are sent only once movable is true.
        await(() -> items.movable);

        // Dragged down along the left edge, then tapped without moving.
        touch(layout, MotionEvent.ACTION_DOWN, 10, 10);
        // This move goes 190 pixels, from y 10 to 200, so the following up ends a drag, and the
        // assertion after it checks that the menu did not expand.
        touch(layout, MotionEvent.ACTION_MOVE, 10, 200);
        touch(layout, MotionEvent.ACTION_UP, 10, 200);
        assertFalse(items.menuExpanded);
        // A down and an up at the same point with no move between them form a tap, and it expands
        // the menu even though a drag came just before.
        touch(layout, MotionEvent.ACTION_DOWN, 10, 10);
        touch(layout, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(items.menuExpanded);
    }

    @Test
    public void eachExpandAndCollapseIsReportedOnceWhenItEnds() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        FloatingMenuManager.getInstance().showFloatingIconView(activity, exit);
        FloatingMenuLayout items = (FloatingMenuLayout) menu().getChildAt(0);
        await(() -> items.movable);
        // Collects toggle callbacks in order. The listener is set only after movable is true, so
        // nothing from showing the icon is recorded.
        final List<String> heard = new ArrayList<>();
        items.setToggleListener(new FloatingMenuLayout.OnToggleListener() {
            @Override
            public void onExpanded() {
                heard.add("expanded");
            }

            @Override
            public void onCollapsed() {
                heard.add("collapsed");
            }
        });
        // Two full cycles record four entries. Each expand waits for an odd count, which is its
        // own expanded entry, and each collapse waits for movable to return before the next
        // expand.
        for (int i = 0; i < 2; i++) {
            items.expand();
            await(() -> heard.size() % 2 == 1);
            items.collapse();
            await(() -> items.movable);
        }
        // Turned around mid-way, twice: only the last run ends.
        items.expand();
        items.collapse();
        items.expand();
        // Expand, collapse and expand are called back to back, and only the last run reports, so
        // the list grows from 4 to 5 entries and not to 7.
        await(() -> heard.size() == 5);
        // This condition already holds, so the extra await only gives any late callback from the
        // turned-around runs a chance to be added before the exact list is compared.
        await(() -> true);
        assertEquals("[expanded, collapsed, expanded, collapsed, expanded]", heard.toString());
        // After the final expand, movable stays false, unlike after each collapse in the loop.
        assertFalse(items.movable);
    }
}
