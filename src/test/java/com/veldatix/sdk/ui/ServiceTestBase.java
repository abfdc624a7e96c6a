/*
 * Base class for customer-service tests. Before each test it initialises CustomerServiceManager
 * and signs in a new visitor account. It offers helpers that write picture files, answer the
 * gallery the SDK opened, and read RecyclerView rows. pick() goes through
 * VeldaTixSDK.onActivityResult as the game would, after setting the SDK's stored activity to this
 * test's activity.
 */
package com.veldatix.sdk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veldatix.sdk.VeldaTixSDK;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.customerservice.CustomerServiceManager;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A signed-in player with customer service set up as VeldaTixSDKBase.initial does, and the
 * picker's results forwarded to VeldaTixSDK.onActivityResult.
 */
public abstract class ServiceTestBase extends SignInTestBase {
    /**
     * The signed-in visitor's uid, created on the test server under the fixed key "udid-1".
     */
    protected String uid;

    @Before
    public void signIn() {
        CustomerServiceManager.getInstance().init();
        uid = server.accounts.create("visitor", "udid-1").uid;
        signInAs(uid);
    }

    /**
     * Replaces baseInfo.signInResult with one that holds only the uid, with no account type set.
     */
    protected void signInAs(String uid) {
        SignInResult signInResult = new SignInResult();
        signInResult.setUid(uid);
        baseInfo.signInResult = signInResult;
    }

    /**
     * A small file standing for a picture in the device's gallery.
     */
    protected File picture(String name, String bytes) throws Exception {
        // Written into the activity's cache directory, with the UTF-8 bytes of the given text as
        // its content.
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes.getBytes("UTF-8"));
        }
        return file;
    }

    /**
     * Answers the gallery that the SDK started for result with these pictures, and forwards the
     * result to VeldaTixSDK.onActivityResult, as the game does.
     */
    protected void pick(File... pictures) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The started intent is kept through a one-element array, because the lambda can assign to
        // an array element but not to a local variable.
        await(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
        Intent data = new Intent();
        // All pictures go into one ClipData, the first as its initial item and the rest added
        // after it, so at least one file is required or pictures[0] throws.
        ClipData clip = ClipData.newRawUri("pictures", Uri.fromFile(pictures[0]));
        for (int i = 1; i < pictures.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(pictures[i])));
        }
        data.setClipData(clip);
        // The game's activity, as VeldaTixSDK.init keeps it.
        Field gameActivity = VeldaTixSDK.class.getSuperclass().getDeclaredField("mActivity");
        gameActivity.setAccessible(true);
        gameActivity.set(VeldaTixSDK.getInstance(), activity);
        VeldaTixSDK.getInstance().onActivityResult(started[0].requestCode, Activity.RESULT_OK, data);
        // Runs the main looper's queued work, so the SDK's handling of the picked pictures has
        // taken effect when pick returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The rows of a list as laid out on a phone screen.
     */
    protected List<View> rows(Fragment fragment, String listId) {
        RecyclerView list = view(fragment, listId);
        // Measures and lays out the list at a fixed 1080 by 4000 pixels so that RecyclerView binds
        // view holders for the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row with no bound holder comes back as null, so the returned list always has the
            // adapter's item count.
            rows.add(holder == null ? null : holder.itemView);
        }
        return rows;
    }

    protected String text(View row, String id) {
        // Looks the id up inside one row, unlike SignInTestBase's text, which searches a whole
        // fragment.
        return ((TextView) row.findViewById(ResourceUtils.getWidgetId(activity, id))).getText().toString();
    }

    protected int count(Fragment fragment, String listId) {
        RecyclerView list = view(fragment, listId);
        // Counts every adapter item, including rows that rows() returns as null.
        return list.getAdapter().getItemCount();
    }
}
