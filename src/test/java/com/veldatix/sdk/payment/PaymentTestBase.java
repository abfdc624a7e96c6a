/*
 * Sets up each payment test with a signed-in player, billing bound as Play's billing service, and
 * the GooglePay singleton reset to how a new process finds it, then offers helpers that drive a
 * purchase the way the SDK's own entry points do. setUpPayments runs before every test: it puts
 * the public key and a new account's uid into the shared GlobalSettings, makes Robolectric answer
 * the billing bind intent with billing, installs Play services and clears GooglePay. A Play
 * purchase test then calls initPayments, pay and leaveBuyScreen in that order. pay returns a
 * Results that collects whatever reaches the PaymentCallback, and tests poll it with await.
 */
package com.veldatix.sdk.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.pm.PackageInfo;

import com.android.vending.billing.PlayBillingStandIn;
import com.google.android.gms.common.GoogleApiAvailability;
import com.veldatix.sdk.SdkTestBase;
import com.veldatix.sdk.server.PayCalls;
import com.veldatix.sdk.ygbusinesslibs.common.Constants;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.interfaces.PaymentCallback;
import com.veldatix.sdk.ygbusinesslibs.payment.GooglePay;
import com.veldatix.sdk.ygbusinesslibs.payment.PaymentManager;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayParam;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayResult;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A signed-in player on a device with Play services and the Play Store's billing service (the
 * stand-in), the SDK set up as VeldaTixSDKBase.initial does for payments.
 */
public abstract class PaymentTestBase extends SdkTestBase {

    /**
     * What reached the game's PaymentCallback.
     */
    protected static class Results implements PaymentCallback {
        /**
         * Tests poll count from await while callbacks add to these lists, so every method is
         * synchronized; the lists themselves are read once count shows the expected number.
         */
        public final List<PayResult> successes = new ArrayList<>();
        public final List<String> failures = new ArrayList<>();

        @Override
        public synchronized void onSuccess(PayResult result) {
            successes.add(result);
        }

        @Override
        public synchronized void onFailure(int code, String msg) {
            // Each failure is kept as code, a space and the message, so a test can compare the
            // whole list with a string such as "[6 order is not paid]".
            failures.add(code + " " + msg);
        }

        /**
         * Callbacks of either kind added together; tests wait for this to reach 1 before looking
         * at either list.
         */
        public synchronized int count() {
            return successes.size() + failures.size();
        }
    }

    protected PlayBillingStandIn billing;
    protected String uid;

    @Before
    public void setUpPayments() throws Exception {
        GlobalSettings settings = gameSettings();
        settings.setGooglePayPublicKey(ResourceUtils.getString(activity, "google_pay_public_key"));
        // A device id made unique with nanoTime gives each test its own account, whose uid then
        // becomes the signed-in player.
        uid = server.accounts.create("visitor", "device-" + System.nanoTime()).uid;
        SignInResult signIn = new SignInResult();
        signIn.setUid(uid);
        settings.getBaseInfo().signInResult = signIn;

        billing = new PlayBillingStandIn(activity);
        // Binding to PlayBillingStandIn.bindIntent now reaches billing under the Play Store's
        // package, so the SDK's billing helper talks to this object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                PlayBillingStandIn.bindIntent(), new ComponentName(PlayBillingStandIn.PLAY_STORE, "InAppBillingService"), billing);
        playServices(true);
        // GooglePay is a singleton that outlives a single test, so its helper and setup flag are
        // cleared here rather than carried over from the test before.
        newProcess();
    }

    protected void playServices(boolean installed) {
        if (installed) {
            PackageInfo playServices = new PackageInfo();
            playServices.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
            shadowOf(activity.getPackageManager()).installPackage(playServices);
        } else {
            shadowOf(activity.getPackageManager()).removePackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
        }
    }

    /**
     * GooglePay as a new process has it: no billing helper, not set up.
     */
    protected void newProcess() throws Exception {
        // getDeclaredField with setAccessible writes the fields whatever their access; renaming
        // either in GooglePay makes this throw NoSuchFieldException and fails every payment test.
        for (String name : new String[]{"mIabHelper", "hasSetup"}) {
            Field field = GooglePay.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(GooglePay.getInstance(), name.equals("hasSetup") ? false : null);
        }
    }

    /**
     * PaymentManager.init as VeldaTixSDKBase.initial calls it, until billing is set up.
     */
    protected void initPayments() throws Exception {
        PaymentManager.getInstance().init(activity);
        // await polls until hasSetup turns true, so a test never pays before billing setup has
        // finished.
        await(() -> GooglePay.getInstance().hasSetup());
    }

    /**
     * PaymentManager.pay as VeldaTixSDK.doPay calls it.
     */
    protected Results pay(String productId, String price) {
        Results results = new Results();
        // Everything but product id and price is fixed, so tests can assert on these values, such
        // as the extension "game-ext" coming back in a PayResult.
        PayParam payParam = new PayParam.Builder()
                .setPrice(price)
                .setProductId(productId)
                .setProductName("Gem pack")
                .setServerId("s1")
                .setServerName("Server 1")
                .setRoleId("r1")
                .setRoleName("Hero")
                .setRoleLevel("10")
                .setCurrencyType("USD")
                .setNotifyURL("")
                .setExtension("game-ext").build();
        PaymentManager.getInstance().pay(activity, payParam, results);
        return results;
    }

    /**
     * The player leaves Play's buy screen; its result is forwarded as VeldaTixSDKBase
     * .onActivityResult does.
     */
    protected void leaveBuyScreen() throws Exception {
        // The buy screen opens some time after pay, so the helper waits for it before closing it
        // and taking the result Play's screen would give.
        await(() -> billing.buyScreenOpen());
        Instrumentation.ActivityResult result = billing.closeBuyScreen();
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        // Only a result for the Google Pay request code is passed on, as the SDK's own dispatch
        // does; any other code is dropped.
        if (requestCode == Constants.REQUEST_CODE_GOOGLE_PAY) {
            PaymentManager.getInstance().onActivityResult(requestCode, result.getResultCode(), result.getResultData());
        }
    }

    protected PayCalls.Order order(int index) {
        // Returns the order at index among those PayCalls recorded on server.
        return PayCalls.orders(server).get(index);
    }
}
