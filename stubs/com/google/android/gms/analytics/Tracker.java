/*
 * Stand-in for Google Analytics' tracker: logs each hit under the tag "GoogleAnalytics" as
 * "trackingId {params}" instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private double sampleRate = 100;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", trackingId + " " + params + (screenName == null ? "" : " screen=" + screenName)
                + " sample=" + sampleRate);
    }
}
