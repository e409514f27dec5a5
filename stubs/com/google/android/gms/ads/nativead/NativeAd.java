// Stand-in for Google Mobile Ads' NativeAd (ad service, none here): a loaded native ad with its response info.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.ResponseInfo;

/**
 * Lacks the SDK's headline, body and image getters.
 */
public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final ResponseInfo responseInfo = new ResponseInfo();

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }
}
