/*
 * Base class for the UI tests. Before each test it fills the game settings' BaseInfo with device
 * ids, an empty LoginInfo, the remembered email sign-ins and cleared provider flags, then
 * initialises YGAccountManager. The helpers find dialog fragments by tag and widgets by resource
 * name, click them and type into them. They idle the main looper so that queued work has run
 * before a check. answer() completes a provider screen that the SDK started for result by handing
 * the result straight to YGAccountManager.
 */
package com.veldatix.sdk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.veldatix.sdk.SdkTestBase;
import com.veldatix.sdk.ygbusinesslibs.account.LoginInfo;
import com.veldatix.sdk.ygbusinesslibs.account.YGAccountManager;
import com.veldatix.sdk.ygbusinesslibs.common.BaseInfo;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygcommonlibs.utils.AdvertisingIdClient;
import com.veldatix.sdk.ygcommonlibs.utils.MD5;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sets the SDK up as VeldaTixSDK.init does for the sign-in screens (settings, device ids, the
 * remembered email sign-ins, YGAccountManager.init), and drives the screens.
 */
public abstract class SignInTestBase extends SdkTestBase {

    /**
     * What reached the game's SignInCallback.
     */
    protected static class Results implements SignInCallback {
        public SignInResult success;
        /**
         * Counts successes so a test can tell one callback from several, since success keeps only
         * the last result.
         */
        public int successes;
        public int failureCode;
        /**
         * Keeps only the last failure message, so tests set it back to null to wait for a new one.
         */
        public String failure;

        @Override
        public void onSuccess(SignInResult result) {
            success = result;
            successes++;
        }

        @Override
        public void onFailure(int code, String msg) {
            failureCode = code;
            failure = msg;
        }
    }

    /**
     * A new Results comes with each test instance, so callbacks from one test are never seen by
     * another.
     */
    protected final Results results = new Results();
    protected BaseInfo baseInfo;

    @Before
    public void initAccounts() throws Exception {
        GlobalSettings settings = gameSettings();
        baseInfo = settings.getBaseInfo();
        // The lowercased advertising id is also used as the UUID, and FloatingMenuTest and
        // ProfileTest use it as their visitor accounts' key.
        baseInfo.advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId().toLowerCase();
        baseInfo.UUID = baseInfo.advertisingId;
        baseInfo.login = new LoginInfo();
        // Loads whatever email sign-ins shared preferences hold at this point.
        baseInfo.loginList = CommonFunctionUtils.getLoginListFromSharePreferences(activity);
        baseInfo.isGoogleSignIn = false;
        baseInfo.isFacebookSignIn = false;
        // Called last, after every baseInfo field above is set.
        YGAccountManager.getInstance().init(activity);
    }

    /**
     * Makes Play services available on the device.
     */
    protected void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
        // Installs a package that carries only the Play services package name, through the shadow
        // package manager.
        shadowOf(activity.getPackageManager()).installPackage(playServices);
    }

    /**
     * An email account that the server already knows.
     */
    protected String emailAccount(String email, String password) {
        server.accounts.create("email", email).password = MD5.getMD5String(password);
        // The password is stored on the server as its MD5, and the uid is read back by email.
        return server.accounts.byEmail(email).uid;
    }

    /**
     * Email sign-ins remembered from earlier starts, loaded as VeldaTixSDKBase.initDeviceInfo
     * does: the last one fills the form.
     */
    protected void remember(String... emailsAndPasswords) throws Exception {
        // Arguments come as email and password pairs, so an odd count reads past the end and
        // throws. Each pair is saved into shared preferences through update_loginList.
        for (int i = 0; i < emailsAndPasswords.length; i += 2) {
            CommonFunctionUtils.update_loginList(activity, baseInfo.loginList, emailsAndPasswords[i], emailsAndPasswords[i + 1]);
        }
        baseInfo.loginList = CommonFunctionUtils.getLoginListFromSharePreferences(activity);
        // The list is reloaded from preferences and its last entry fills baseInfo.login, so at
        // least one remembered sign-in must exist or get(-1) throws.
        LoginInfo last = baseInfo.loginList.get(baseInfo.loginList.size() - 1);
        baseInfo.login.setU(last.getU());
        baseInfo.login.setP(last.getP());
    }

    protected String text(Fragment fragment, String id) {
        return ((TextView) view(fragment, id)).getText().toString();
    }

    protected boolean visible(Fragment fragment, String id) {
        return view(fragment, id).getVisibility() == View.VISIBLE;
    }

    /**
     * The dialog shown under the tag, once it is another instance than previous and has its view.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T screen(final String tag, final Fragment previous) throws Exception {
        // A match must be a different instance from previous, be resumed and have a view, so a
        // dialog being replaced or not yet created is skipped.
        await(() -> {
            Fragment found = activity.getFragmentManager().findFragmentByTag(tag);
            return found != null && found != previous && found.isResumed() && found.getView() != null;
        });
        // The unchecked cast returns the caller's fragment type, so a wrong type fails with a
        // ClassCastException at the caller's assignment.
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    protected <T extends Fragment> T screen(String tag) throws Exception {
        return screen(tag, null);
    }

    protected boolean gone(String tag) {
        // The main looper is idled first so that pending fragment transactions are applied before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment found = activity.getFragmentManager().findFragmentByTag(tag);
        // A fragment still found by its tag but no longer added counts as gone.
        return found == null || !found.isAdded();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Fragment fragment, String id) {
        // The id is resolved by name through ResourceUtils, so tests pass the layout's id strings.
        return (T) fragment.getView().findViewById(ResourceUtils.getWidgetId(activity, id));
    }

    protected void click(Fragment fragment, String id) {
        view(fragment, id).performClick();
        // Idling after the click runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly without idling the looper, because the next click does that.
     */
    protected void type(Fragment fragment, String id, String text) {
        ((TextView) view(fragment, id)).setText(text);
    }

    /**
     * The provider's screen that the SDK started for result, answered with data, and the result
     * forwarded as VeldaTixSDKBase.onActivityResult does.
     */
    protected void answer(int resultCode, Intent data) throws Exception {
        final ShadowActivity shadow = shadowOf(activity);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
        int requestCode = started[0].requestCode;
        // Only request codes that YGAccountManager recognises are forwarded, and any other started
        // intent is taken from the queue and dropped.
        if (YGAccountManager.isAccountSignRequestCode(requestCode)) {
            YGAccountManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
