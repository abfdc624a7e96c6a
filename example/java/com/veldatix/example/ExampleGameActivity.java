/*
 * Builds one vertical screen in code: a status line on top and one button for each SDK call, all
 * wired to the shared VeldaTixSDK singleton, and then starts SDK init with the app key and id read
 * from string resources. Every callback ends in show, so the status line always holds the latest
 * SDK answer, whichever call produced it. The sign-in and sign-out callbacks are fields so that
 * the buttons and the SDK's own sign-out report through the same objects. Activity results go to
 * the SDK after the framework's own handling, which is how screens the SDK launched report back.
 */
package com.veldatix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldatix.sdk.R;
import com.veldatix.sdk.VeldaTixSDK;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.interfaces.InitCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.PaymentCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignOutCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SubmitCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.YGInterfaceManager;
import com.veldatix.sdk.ygbusinesslibs.interfaces.YGRewardedAdCallback;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.OrderInfo;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayResult;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.RoleInfo;

/**
 * The example game: it does the host's part and no more. It inits the SDK with the game's values
 * (example/res), forwards activity results, and calls each public call from a button; the text at
 * the top shows what the SDK answered last.
 */
public class ExampleGameActivity extends Activity {
    /**
     * The container name used both to load and to show the rewarded ad, so the two calls must pass
     * the same string; ExampleGameRun also reads it to register an ad unit on the server.
     */
    public static final String AD_CONTAINER = "reward_video";

    /**
     * Package-private so ExampleGameRun can read what the game shows; it is set in onCreate before
     * init can call show.
     */
    TextView status;
    /**
     * One fixed role, submitted by "Enter game" and passed to the profile screen; its extension is
     * an empty text.
     */
    final RoleInfo role = new RoleInfo.Builder().withType(RoleInfo.TYPE_ENTER_GAME).withServerId("s1")
            .withServerName("Server 1").withRoleId("r1").withRoleName("Hero").withRoleLevel("10")
            .withPayLevel("1").withExtension("").build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        layout.addView(status);
        final VeldaTixSDK sdk = VeldaTixSDK.getInstance();
        // Sign-outs that the SDK starts itself (the floating menu's sign-out item) report here too.
        YGInterfaceManager.getInstance().setSignOutCallback(signOutCallback);
        // Both sign-in buttons share one callback, so the status text can't tell a manual sign-in
        // from an automatic one.
        addButton(layout, "Sign in", v -> sdk.signIn(this, signInCallback));
        addButton(layout, "Auto sign in", v -> sdk.autoSignIn(this, signInCallback));
        addButton(layout, "Enter game", v -> sdk.submitExtraData(this, role, new SubmitCallback() {
            @Override
            public void onSuccess() {
                show("role submitted");
            }

            @Override
            public void onFailure(int code, String msg) {
                show("submit failed: " + code + " " + msg);
            }
        }));
        // A fresh order is built on each press; price and currency are texts, and the notify URL
        // is left empty.
        addButton(layout, "Pay", v -> sdk.pay(this, new OrderInfo.Builder().withPrice("0.99").withProductId("gems_100")
                .withProductName("100 gems").withServerId("s1").withServerName("Server 1").withRoleId("r1")
                .withRoleName("Hero").withRoleLevel("10").withCurrencyType("USD").withNotifyURL("")
                .withExtension("order-from-example").build(), new PaymentCallback() {
            @Override
            public void onSuccess(PayResult payResult) {
                show("paid: order " + payResult.getOrderId());
            }

            @Override
            public void onFailure(int code, String msg) {
                show("payment failed: " + code + " " + msg);
            }
        }));
        addButton(layout, "Profile", v -> sdk.showProfile(this, role));
        // Loading only requests the ad, and "Show ad" reports through its callback only on
        // completion, so a show that never completes leaves the status unchanged.
        addButton(layout, "Load ad", v -> sdk.loadRewardedAd(this, AD_CONTAINER));
        addButton(layout, "Show ad", v -> sdk.showRewardedAd(this, AD_CONTAINER, new YGRewardedAdCallback() {
            @Override
            public void onCompleted() {
                show("ad completed");
            }
        }));
        addButton(layout, "Sign out", v -> sdk.signOut(this, signOutCallback));
        // The layout is shown before init starts, so the status line exists when an init callback
        // calls show.
        setContentView(layout);
        // Until init answers, the status stays empty; ExampleGameRun's first step waits for
        // exactly that change, success or failure.
        sdk.init(this, getString(R.string.example_app_key), getString(R.string.example_app_id), new InitCallback() {
            @Override
            public void onSuccess() {
                show("SDK ready");
            }

            @Override
            public void onFailure(int code, String msg) {
                show("init failed: " + code + " " + msg);
            }
        });
    }

    /**
     * Field initializers run at construction, before onCreate, and the click lambdas read this
     * field only when pressed, so they always see the object.
     */
    private final SignInCallback signInCallback = new SignInCallback() {
        @Override
        public void onSuccess(SignInResult signInResult) {
            show("signed in: uid " + signInResult.getUid());
        }

        @Override
        public void onFailure(int code, String msg) {
            show("sign-in failed: " + code + " " + msg);
        }
    };

    /**
     * Registered with YGInterfaceManager and also passed to signOut, so both sign-out paths show
     * "signed out".
     */
    private final SignOutCallback signOutCallback = new SignOutCallback() {
        @Override
        public void onSuccess() {
            show("signed out");
        }

        @Override
        public void onFailure(int code, String msg) {
            show("sign-out failed: " + code + " " + msg);
        }
    };

    /**
     * Buttons are appended in call order, and ExampleGameRun's press clicks the first button whose
     * label matches, so labels must stay unique.
     */
    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    void show(String text) {
        // Overwrites rather than appends: only the last answer stays visible.
        status.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, not only the SDK's own request codes; YGAccountManager, for one,
        // picks the results it handles by request code.
        VeldaTixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
