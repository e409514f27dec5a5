// Stand-in for Google Mobile Ads' InterstitialAd (ad service, none here): see StandInAd for load and show.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAd;

public class InterstitialAd extends StandInAd {
    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        deliver(adUnitId, new InterstitialAd(adUnitId), loadCallback);
    }

    public void show(Activity activity) {
        present(activity, null);
    }
}
