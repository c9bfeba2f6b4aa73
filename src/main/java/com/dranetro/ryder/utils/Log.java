/*
 * Routes app logging to android.util.Log with tags prefixed by "RYA:"; for example, subTag
 * "LocationUtils" gives the tag "RYA:LocationUtils". Overloads without a subTag use "RYA:" alone.
 * Because RELEASE is true, every method returns before logging, so nothing is written at any
 * level.
 */
package com.dranetro.ryder.utils;

/**
 * Helper class to perform common operations with Log class
 * 
 */
public class Log {

    /**
     * Checked first in each method; setting it to false turns on output for all levels at once.
     */
    private static final boolean RELEASE = true;
    private static final String TAG = "RYA:";

    /**
     * Log debug messages
     * 
     * @param subTag
     * @param message
     */
    public static void d(String subTag, String message) {
        if (RELEASE) {
            return;
        }
        // The subTag is appended directly after the colon, with no separator.
        android.util.Log.d(TAG + subTag, message);
    }

    public static void d(String message) {
        if (RELEASE) {
            return;
        }
        android.util.Log.d(TAG, message);
    }

    public static void i(String subTag, String message) {
        if (RELEASE) {
            return;
        }
        android.util.Log.i(TAG + subTag, message);
    }

    public static void i(String message) {
        if (RELEASE) {
            return;
        }
        android.util.Log.i(TAG, message);
    }

    public static void e(String subTag, String message) {
        if (RELEASE) {
            return;
        }
        android.util.Log.e(TAG + subTag, message);
    }

    public static void e(String message) {
        if (RELEASE) {
            return;
        }
        android.util.Log.e(TAG, message);
    }

    public static void e(String subTag, String message, Throwable t) {
        if (RELEASE) {
            return;
        }
        android.util.Log.e(TAG + subTag, message, t);
    }

    public static void e(String message, Throwable t) {
        if (RELEASE) {
            return;
        }
        android.util.Log.e(TAG, message, t);
    }

    public static void wtf(String message) {
        if (RELEASE) {
            return;
        }
        android.util.Log.wtf(TAG, message);
    }
}
