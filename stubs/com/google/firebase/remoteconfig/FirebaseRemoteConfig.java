// Stand-in for Firebase Remote Config (cloud service, none here): serves the in-app defaults it is given (a <defaultsMap> XML resource), under the values published (if any) that a fetch activates.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    /** What the Remote Config console publishes: none unless a run puts some here; a fetch activates them over the defaults. */
    public static final Map<String, String> published = new ConcurrentHashMap<>();

    private final Map<String, String> values = new ConcurrentHashMap<>();
    private final Map<String, String> active = new ConcurrentHashMap<>();
    private boolean activated;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseRemoteConfig(app);
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The interval is only logged and never limits fetchAndActivate here, whereas Firebase
        // answers fetches made sooner than it with its cached values.
        Log.i(TAG, "minimum fetch interval " + settings.getMinimumFetchIntervalInSeconds() + " s");
        return Tasks.forResult(null);
    }

    /** Reads <defaultsMap><entry><key>..</key><value>..</value></entry>...</defaultsMap>. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value != null ? value : "");
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            Log.w(TAG, "setDefaultsAsync failed", e);
            return Tasks.forException(e);
        }
    }

    /** True when it activates something new (the first call, or newly published values). */
    public synchronized Task<Boolean> fetchAndActivate() {
        // No fetch takes place: published is copied in-process, with no network, cache or
        // throttling, whereas Firebase downloads the template from its backend.
        boolean newlyActivated = !activated || !active.equals(published);
        activated = true;
        active.clear();
        active.putAll(published);
        Log.i(TAG, "fetchAndActivate: " + active.size() + " published values over " + values.size() + " defaults");
        return Tasks.forResult(newlyActivated);
    }

    public String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : values.get(key);
        return value != null ? value : "";
    }
}
