// Stand-in for Intercom's messenger SDK (support service, none here): logs the app it is set up for, the users registered and each messenger request.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static final String TAG = "Intercom";
    private static final Intercom client = new Intercom();
    private static String appId;

    /**
     * The apiKey is ignored here and nothing is contacted; the SDK uses it with the app id.
     */
    public static synchronized void initialize(Application application, String apiKey, String appId) {
        Intercom.appId = appId;
        Log.i(TAG, "initialize appId=" + appId + " for " + application.getPackageName());
    }

    public static Intercom client() {
        return client;
    }

    private static void log(String what) {
        if (appId == null) Log.e(TAG, "Intercom is not initialized: " + what + " ignored");
        else Log.i(TAG, what);
    }

    public void registerIdentifiedUser(Registration registration) {
        log("registerIdentifiedUser " + registration);
    }

    public void registerUnidentifiedUser() {
        log("registerUnidentifiedUser");
    }

    public void displayMessenger() {
        log("displayMessenger");
    }

    public void displayMessageComposer(String initialMessage) {
        log("displayMessageComposer " + initialMessage);
    }
}
