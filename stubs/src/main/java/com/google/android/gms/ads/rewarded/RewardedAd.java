// Stand-in for the Google Mobile Ads SDK before 20.0 (not served here): RewardedAd, the older
// instance-based rewarded ad. Loading succeeds for any ad unit id; showing opens the ad, grants
// the reward and closes it. Callbacks are posted on the main looper, as the real SDK calls them
// on the main thread; under Robolectric they run when the main looper is idled.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RewardedAd {

    /** Every ad passed to show(), oldest first, so a test can read its ad unit id and options. Tests may clear it. */
    public static final List<RewardedAd> SHOWN_ADS = Collections.synchronizedList(new ArrayList<RewardedAd>());

    /**
     * The same empty reward is given on every show, while a real reward carries the type and
     * amount set for the ad unit.
     */
    private static final RewardItem REWARD = new RewardItem() {
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private volatile ServerSideVerificationOptions serverSideVerificationOptions;
    private volatile boolean loaded;
    private volatile boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Stand-in only: the ad unit id given to the constructor. */
    public String getAdUnitId() {
        return adUnitId;
    }

    /** Stand-in only: the options last set, or null. */
    public ServerSideVerificationOptions getServerSideVerificationOptions() {
        return serverSideVerificationOptions;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.serverSideVerificationOptions = options;
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!shown) {
                    loaded = true;
                }
                if (callback != null) {
                    callback.onRewardedAdLoaded();
                }
            }
        });
    }

    /**
     * True once the load callback has run, until the ad is shown. An ad can be shown only once.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        // The activity is ignored and nothing is displayed. A loaded ad gets open, reward and
        // close in one posted run, whereas a real ad grants the reward only after the user watches
        // it.
        if (!loaded) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRewardedAdFailedToShow(RewardedAdCallback.ERROR_CODE_NOT_READY);
                }
            });
            return;
        }
        loaded = false;
        shown = true;
        SHOWN_ADS.add(this);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(REWARD);
                callback.onRewardedAdClosed();
            }
        });
    }
}
