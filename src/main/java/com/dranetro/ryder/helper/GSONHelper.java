/*
 * Converts between JSON and objects through one shared static Gson, turning parse failures into a
 * logged error and a null result.
 */
package com.dranetro.ryder.helper;

import com.dranetro.ryder.utils.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class GSONHelper {

    public static Gson mGson = new Gson();
    static Type type = new TypeToken<Map<String, String>>() {
    }.getType();

    private static String TAG = "RYA:GSONHelper";

    /**
     * A null JSONObject yields null; otherwise its text goes to the String overload.
     */
    public static Object getGson(JSONObject jsonObject, Class<?> c) {
        return jsonObject == null ? null : getGson(jsonObject.toString(), c);
    }

    /**
     * Any Gson exception is logged and swallowed, so callers must treat null as a failure and cast
     * the result to c.
     */
    public static Object getGson(String json, Class<?> c) {
        Object mObject = null;
        try {
            mObject = mGson.fromJson(json, c);
        } catch (Exception jse) {
            Log.e(TAG, "JsonSyntaxException ", jse);
        }
        return mObject;
    }

    /**
     * A null object gives an empty string, not the text "null".
     */
    public static String getJSONObjectString(Object object) {
        return object == null ? ""
                : mGson.toJson(object);
    }

}
