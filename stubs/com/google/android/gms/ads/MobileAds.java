// Stand-in for Google Mobile Ads' MobileAds (ad service, none here): initialization completes on the main looper with the stand-in itself as the one ready adapter.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    /** Thrown by the next initialize, as the SDK throws (e.g. with no application id); set by a test's own call. */
    public static RuntimeException nextInitFailure;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        RuntimeException failure = nextInitFailure;
        nextInitFailure = null;
        if (failure != null) throw failure;
        long start = SystemClock.elapsedRealtime();
        StandInAd.runOnMainLooper(() -> {
            int latency = (int) (SystemClock.elapsedRealtime() - start);
            Log.i(StandInAd.TAG, "initialize " + context.getPackageName() + " in " + latency + " ms");
            // The SDK keys this map by mediation adapter class names, but here the one entry is
            // keyed by this stub's own class.
            listener.onInitializationComplete(new InitializationStatus(Collections.singletonMap(
                    MobileAds.class.getName(), new AdapterStatus("Ready", latency))));
        });
    }
}
