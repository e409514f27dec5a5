// Stand-in for Google Mobile Ads' AdSize (ad service, none here): a banner's width and height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Full width; the height follows the 320x50 banner shape, kept between 50 and 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The SDK picks this height per device and orientation, while this stub ignores the
        // context.
        return new AdSize(width, Math.max(50, Math.min(90, Math.round(width * 50f / 320f))));
    }
}
