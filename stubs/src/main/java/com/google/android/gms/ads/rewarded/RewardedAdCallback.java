// Stand-in for the Google Mobile Ads SDK before 20.0 (not served here): RewardedAdCallback, the
// events of a shown rewarded ad.
package com.google.android.gms.ads.rewarded;

/**
 * A second show() gets ERROR_CODE_NOT_READY here; the real class reports ERROR_CODE_AD_REUSED for
 * that.
 */
public abstract class RewardedAdCallback {

    /** Error code of onRewardedAdFailedToShow: the ad is not loaded (or was already shown). */
    public static final int ERROR_CODE_NOT_READY = 2;

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
