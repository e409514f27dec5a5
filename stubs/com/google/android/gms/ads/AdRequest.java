// Stand-in for Google Mobile Ads' AdRequest (ad service, none here): a request with no targeting.
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {
    protected AdRequest() {
    }

    /** Only devices named in a RequestConfiguration are test devices, and the app names none. */
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
