// Stand-in for Google Mobile Ads' AdLoader (ad service, none here): a load gives the native-ad listener a NativeAd on the main looper, or the AdListener a LoadAdError for an empty ad unit id; custom formats are never served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest adRequest) {
        StandInAd.runOnMainLooper(() -> {
            LoadAdError error = StandInAd.loadError(builder.adUnitId);
            Log.i(StandInAd.TAG, "native " + builder.adUnitId + (error == null ? ": loaded" : ": " + error));
            if (error != null) {
                if (builder.adListener != null) builder.adListener.onAdFailedToLoad(error);
            } else if (builder.nativeAdListener != null) {
                builder.nativeAdListener.onNativeAdLoaded(new NativeAd());
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        /**
         * Both listeners are dropped, so no custom-format ad ever loads here, unlike the SDK,
         * which can serve one for the format id.
         */
        public Builder forCustomFormatAd(String customFormatId,
                                         NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                                         NativeCustomFormatAd.OnCustomClickListener customClickListener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
