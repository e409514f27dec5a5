// Stand-in for Firebase Performance's Trace (cloud service, none here): keeps its attributes and metrics and logs them with its duration when stopped.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final Map<String, Long> metrics = new LinkedHashMap<>();
    private long startMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startMillis = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startMillis < 0) return;
        Log.i("FirebasePerformance", "trace " + name + " " + (SystemClock.elapsedRealtime() - startMillis)
                + " ms attributes=" + attributes + " metrics=" + metrics);
        // Clearing this lets the trace start again, whereas a Firebase Trace that has stopped
        // refuses a second start.
        startMillis = -1;
    }

    public void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void putMetric(String metricName, long value) {
        metrics.put(metricName, value);
    }

    public void incrementMetric(String metricName, long incrementBy) {
        Long old = metrics.get(metricName);
        metrics.put(metricName, (old == null ? 0L : old) + incrementBy);
    }
}
