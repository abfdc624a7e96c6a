// Stand-in for the Google Mobile Ads SDK before 20.0 (not served here): RewardItem, the reward
// handed to RewardedAdCallback.onUserEarnedReward. The project reads none of its members.
package com.google.android.gms.ads.rewarded;

/**
 * Empty in this stub; the real interface has getType() and getAmount().
 */
public interface RewardItem {
}
