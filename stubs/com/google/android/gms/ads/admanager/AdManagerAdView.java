// Stand-in for Google Mobile Ads' AdManagerAdView (ad service, none here): an Ad Manager banner, see BaseAdView; the first of its sizes is the one served.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class AdManagerAdView extends BaseAdView {
    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        // The SDK may serve any listed size.
        setAdSize(adSizes[0]);
    }
}
