// Stand-in for the Google Mobile Ads SDK before 20.0 (not served here): RewardedAdLoadCallback,
// the outcome of RewardedAd.loadAd.
package com.google.android.gms.ads.rewarded;

/**
 * RewardedAd in this stub never calls onRewardedAdFailedToLoad.
 */
public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    /**
     * @param errorCode one of the AdRequest.ERROR_CODE_* values
     */
    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
