// Stand-in for AppsFlyer's AppsFlyerLib (attribution service, none here): logs what it is given; once started (and given the customer user id if told to wait for it) it reports the launch and hands the listener the conversion data of an organic install.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private boolean waitForCustomerUserId;
    private String customerUserId;
    private AppsFlyerConversionListener conversionListener;
    private Context context;
    private boolean launchReported = true;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        Log.i(TAG, "init devKey=" + devKey);
        this.conversionListener = conversionListener;
        return this;
    }

    public synchronized void start(Context context) {
        this.context = context.getApplicationContext();
        launchReported = false;
        reportLaunch();
    }

    public synchronized void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
        customerUserId = id;
        reportLaunch();
    }

    private void reportLaunch() {
        if (launchReported || (waitForCustomerUserId && customerUserId == null)) return;
        launchReported = true;
        Log.i(TAG, "launch reported, customerUserId=" + customerUserId);
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        Map<String, Object> data = new HashMap<>();
        // The data is always organic here, whereas the real SDK gets af_status from its servers
        // and can report a non-organic install with campaign fields.
        data.put("af_status", "Organic");
        data.put("is_first_launch", !prefs.getBoolean("launched", false));
        prefs.edit().putBoolean("launched", true).apply();
        AppsFlyerConversionListener listener = conversionListener;
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataSuccess(data));
    }
}
