// Stand-in for Google Mobile Ads' OnPaidEventListener (ad service, none here).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
