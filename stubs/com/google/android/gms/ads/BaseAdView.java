// Stand-in for Google Mobile Ads' BaseAdView (ad service, none here): a banner whose load tells its AdListener loaded (or failed to load for an empty ad unit id) on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The stand-in draws no ad, so the size is not kept. */
    public void setAdSize(AdSize adSize) {
    }

    /**
     * The SDK throws IllegalStateException when the ad size or ad unit id is unset before a load,
     * but this stub only reports a load failure for a missing id.
     */
    public void loadAd(AdRequest adRequest) {
        StandInAd.runOnMainLooper(() -> {
            if (destroyed) return;
            LoadAdError error = StandInAd.loadError(adUnitId);
            Log.i(StandInAd.TAG, "banner " + adUnitId + (error == null ? ": loaded" : ": " + error));
            if (adListener == null) return;
            if (error != null) {
                adListener.onAdFailedToLoad(error);
            } else {
                adListener.onAdLoaded();
            }
        });
    }

    /** No refresh timer runs in the stand-in, so there is nothing to pause or resume. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }
}
