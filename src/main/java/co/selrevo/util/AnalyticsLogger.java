package co.selrevo.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * The SDK's own analytics: each event and timing becomes one log line.
 */
public class AnalyticsLogger {

    private static final String TAG = "SelrevoAnalytics";

    public static void initialize(Application application) {
        Log.i(TAG, "initialize : " + application.getPackageName());
    }

    public static void logEvent(Context context, String category, String action, long value) {
        Log.i(TAG, "event : " + category + "/" + action + " = " + value);
    }

    public static void logTiming(Context context, String category, String variable, long value) {
        Log.i(TAG, "timing : " + category + "/" + variable + " = " + value);
    }
}
