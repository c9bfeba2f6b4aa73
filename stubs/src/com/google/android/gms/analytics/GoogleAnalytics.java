// Stand-in for Google Play services (GoogleAnalytics): makes Trackers; hits are only logged.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Only logs, unlike the real call, which sends queued hits.
     */
    public void dispatchLocalHits() {
        Log.i("GoogleAnalytics", "dispatchLocalHits");
    }
}
