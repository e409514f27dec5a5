// Stand-in for Google Mobile Ads' ResponseInfo (ad service, none here): the id of one ad response and the adapter that served it.
package com.google.android.gms.ads;

import java.util.UUID;

public final class ResponseInfo {
    private final String responseId = UUID.randomUUID().toString();

    public String getResponseId() {
        return responseId;
    }

    /**
     * Always AdMob's own adapter name here.
     */
    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }
}
