// Stand-in for Localytics (Localytics): analytics and push calls become log lines.
package com.localytics.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

/**
 * Each method only writes a log line under the tag Localytics; the real SDK records analytics
 * events and handles push messages instead.
 */
public final class Localytics {
    private static final String TAG = "Localytics";

    private Localytics() {
    }

    public static void autoIntegrate(Application application) {
        Log.i(TAG, "autoIntegrate " + application.getPackageName());
    }

    public static void registerPush(String senderId) {
        Log.i(TAG, "registerPush " + senderId);
    }

    public static void tagEvent(String event) {
        Log.i(TAG, "tagEvent " + event);
    }

    public static void tagEvent(String event, Map<String, String> attributes) {
        Log.i(TAG, "tagEvent " + event + " " + attributes);
    }

    public static void handlePushNotificationReceived(Bundle data) {
        Log.i(TAG, "push received " + data);
    }

    public static void handlePushNotificationOpened(Intent intent) {
        Log.i(TAG, "push opened " + intent);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "onNewIntent " + activity.getClass().getSimpleName() + " " + intent);
    }
}
