// Stand-in for Crashlytics (Crashlytics): user details for crash reports become log lines.
package com.crashlytics.android;

import android.util.Log;

/**
 * Only writes a logcat line; Crashlytics attaches it to crash reports.
 */
public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void setUserIdentifier(String id) {
        Log.i(TAG, "user id " + id);
    }

    public static void setUserEmail(String email) {
        Log.i(TAG, "user email " + email);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user name " + name);
    }
}
