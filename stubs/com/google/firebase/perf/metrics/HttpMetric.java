// Stand-in for Firebase Performance's HttpMetric (cloud service, none here): keeps what it is told about one request and logs it with the duration when stopped.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpMetric {
    private final String url;
    private final String httpMethod;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private long requestPayloadSize = -1;
    private long responsePayloadSize = -1;
    private String responseContentType;
    private int httpResponseCode;
    private long startMillis = -1;

    public HttpMetric(String url, String httpMethod) {
        this.url = url;
        this.httpMethod = httpMethod;
    }

    public void start() {
        startMillis = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startMillis < 0) return;
        Log.i("FirebasePerformance", "http " + httpMethod + " " + url + " " + (SystemClock.elapsedRealtime() - startMillis)
                + " ms code=" + httpResponseCode + " request=" + requestPayloadSize + " response=" + responsePayloadSize
                + " " + responseContentType + " attributes=" + attributes);
        startMillis = -1;
    }

    public void putAttribute(String attribute, String value) {
        // Any key and value is kept here, whereas Firebase Performance drops attributes past five
        // per metric, names over 40 characters and values over 100 characters.
        attributes.put(attribute, value);
    }

    public void setHttpResponseCode(int responseCode) {
        httpResponseCode = responseCode;
    }

    public void setRequestPayloadSize(long bytes) {
        requestPayloadSize = bytes;
    }

    public void setResponsePayloadSize(long bytes) {
        responsePayloadSize = bytes;
    }

    public void setResponseContentType(String contentType) {
        responseContentType = contentType;
    }
}
