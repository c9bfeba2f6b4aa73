// Stand-in for Google Play services (analytics.Tracker): logs each hit with the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // Only logged; the real tracker queues the hit for dispatch.
        Log.i("GoogleAnalytics", trackingId + " screen=" + screenName + " " + hit);
    }
}
