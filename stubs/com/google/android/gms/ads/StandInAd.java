// Stand-in for Google Mobile Ads' ad serving (ad service, none here): the shared part of the full-screen ad stand-ins; a load with an ad unit id succeeds on the main looper, an empty id fails; show plays the callbacks in their real order.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class StandInAd {
    static final String TAG = "MobileAds";
    static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected StandInAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void runOnMainLooper(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The error of a load for this ad unit id: null when the id is usable. */
    public static LoadAdError loadError(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError(1, "Invalid request: the ad unit id is empty.", ERROR_DOMAIN); // ERROR_CODE_INVALID_REQUEST
        }
        return null;
    }

    protected static <AdT> void deliver(String adUnitId, AdT ad, AdLoadCallback<AdT> callback) {
        runOnMainLooper(() -> {
            LoadAdError error = loadError(adUnitId);
            Log.i(TAG, "load " + adUnitId + (error == null ? ": loaded" : ": " + error));
            if (error != null) callback.onAdFailedToLoad(error);
            else callback.onAdLoaded(ad);
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    /** Shown, paid event (worth nothing), reward (rewarded kinds only), dismissed; an ad shows once. */
    protected void present(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // The SDK draws the ad and waits for the user to close it, but here every callback runs in
        // one main-looper turn and nothing is drawn.
        runOnMainLooper(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (shown) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", ERROR_DOMAIN));
                }
                return;
            }
            shown = true;
            Log.i(TAG, "show " + adUnitId + " over " + activity.getClass().getSimpleName());
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (onPaidEventListener != null) {
                // This value is always zero, where the SDK reports the ad's estimated or precise
                // earnings.
                onPaidEventListener.onPaidEvent(new AdValue(AdValue.PrecisionType.UNKNOWN, "USD", 0L));
            }
            if (rewardListener != null) rewardListener.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
