/*
 * A singleton front for the account types: init sets up each account from the host activity, and
 * onActivityResult forwards a result to the one account whose request code matches.
 * isAccountSignRequestCode lets a caller test a code before forwarding it.
 */
package com.veldatix.sdk.ygbusinesslibs.account;

import android.app.Activity;
import android.content.Intent;

import com.veldatix.sdk.ygbusinesslibs.common.Constants;

/**
 * Sets up the account singletons and routes the sign-in activity results of Google, Facebook and
 * Twitter to the account that started them. The host forwards its activity results through
 * VeldaTixSDKBase.onActivityResult.
 */
public class YGAccountManager {

    private YGAccountManager() {
    }

    private static class SingletonHolder {
        static YGAccountManager instance = new YGAccountManager();
    }

    public static YGAccountManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Call on the main thread: each account's handler binds to the calling thread's Looper.
     * Facebook and Twitter write their request codes into Constants here.
     */
    public void init(Activity activity) {
        EmailAccount.getInstance().init(activity);
        GoogleAccount.getInstance().init(activity);
        FacebookAccount.getInstance().init(activity);
        TwitterAccount.getInstance().init(activity);
        // BindingAccount takes no activity.
        BindingAccount.getInstance().init();
    }

    /**
     * Compares against the Constants values as they are now, so call it after init; until then the
     * Facebook and Twitter codes are not yet written.
     */
    public static boolean isAccountSignRequestCode(int requestCode) {
        return requestCode == Constants.REQUEST_CODE_GOOGLE_SIGN_IN
                || requestCode == Constants.REQUEST_CODE_FACEBOOK_SIGN_IN
                || requestCode == Constants.REQUEST_CODE_TWITTER_SIGN_IN;
    }

    /**
     * Codes that match none are ignored; if two constants were equal, the Google branch would win
     * because it is checked first.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_CODE_GOOGLE_SIGN_IN) {
            GoogleAccount.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == Constants.REQUEST_CODE_FACEBOOK_SIGN_IN) {
            FacebookAccount.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == Constants.REQUEST_CODE_TWITTER_SIGN_IN) {
            TwitterAccount.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
