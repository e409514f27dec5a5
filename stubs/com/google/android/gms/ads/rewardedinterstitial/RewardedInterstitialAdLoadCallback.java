// Stand-in for Google Mobile Ads' RewardedInterstitialAdLoadCallback (ad service, none here).
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedInterstitialAdLoadCallback extends AdLoadCallback<RewardedInterstitialAd> {
}
