// Stand-in for Google Mobile Ads' RewardItem (ad service, none here): the stand-in's ads carry the empty default reward.
package com.google.android.gms.ads.rewarded;

/**
 * Lacks the SDK's getType and getAmount.
 */
public interface RewardItem {
    RewardItem DEFAULT_REWARD = new RewardItem() {
    };
}
