/*
 * Wraps one private SharedPreferences file behind a singleton with typed getters and setters.
 * Every call fetches the file through the running application, so no Context is held, and
 * BaseApplication must exist before first use. Writes go through apply, which updates the
 * in-memory values at once and saves to disk in the background, so a read right after a set
 * already sees the new value.
 */
package com.dranetro.ryder.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranetro.ryder.BaseApplication;

/**
 * The app's one preference file. The file is looked up on every call, so the singleton always
 * works on the running application.
 */
public class PreferenceUtil {

    private static final String PREF_FILE = "ryder_prefs";
    /**
     * Created eagerly when the class loads, and it holds no state of its own.
     */
    private static final PreferenceUtil INSTANCE = new PreferenceUtil();

    private PreferenceUtil() {
    }

    public static PreferenceUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is not stored.
     */
    public String getStringValue(String key) {
        return getStringValue(key, "");
    }

    public String getStringValue(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void setStringValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void setBooleanValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Returns 0 when the key is not stored.
     */
    public float getFloatValue(String key) {
        return prefs().getFloat(key, 0f);
    }

    public void setFloatValue(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public int getIntValue(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void setIntValue(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLongValue(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    /**
     * A null value removes the key, so getLongValue returns its default again.
     */
    public void setLongValue(String key, Long value) {
        // The value is a boxed Long so callers can pass null to clear it. For example,
        // setLongValue(key, null) followed by getLongValue(key, 5) returns 5.
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putLong(key, value).apply();
        }
    }

    public void clear() {
        // Removes every key in the file, not only the keys written through this class.
        prefs().edit().clear().apply();
    }
}
