// Stand-in for Google Mobile Ads' NativeCustomFormatAd (ad service, none here): the listener shapes of a custom-format load; the stand-in serves none.
package com.google.android.gms.ads.nativead;

public interface NativeCustomFormatAd {
    interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}
