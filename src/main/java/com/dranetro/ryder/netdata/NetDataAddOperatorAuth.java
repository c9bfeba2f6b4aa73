/*
 * Builds a POST request for the add_auth endpoint that links a provider account, sending the
 * provider and any non-empty optional fields inside an "oauth" JSON object. Callers fill the
 * fields through the setters, or through initFromMap, which copies a code, an access token and
 * expiry values from a parameter map. getBody then serializes whatever is set at the time it is
 * called. A response counts as successful only when its code is 204, and toString lists this
 * class's declared fields by reflection.
 */
package com.dranetro.ryder.netdata;

import android.text.TextUtils;

import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

public class NetDataAddOperatorAuth
        extends BaseNetData {

    private static final String TAG = "RYA:NDAddOperatorAuth";

    //region Static Variables
    private static final String OBJECT_KEY = "oauth";
    // Request Keys
    private static final String PARAM_PROVIDER = "provider";
    private static final String PARAM_UID = "uid";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_TOKEN = "token";
    private static final String PARAM_CODE = "code";
    private static final String PARAM_EXPIRES_IN = "expires_in";
    private static final String PARAM_EXPIRES_AT = "expires_at";
    // Response Keys
    private static final String VALUE_ACCESS_TOKEN = "access_token";

    public static final String VALUE_PROVIDER_OLA = "ola";
    //endregion


    //region variables
    private String provider;
    private String uid;
    private String name;
    private String token;
    private String code;
    private String expiredIn;
    private String expiresAt;
    //endregion

    //region Override methods

    @Override
    public String getUrl() {
        return "https://api.transit.example/users/add_auth.json";
    }

    /**
     * Only provider is written unconditionally. Each of the six optional strings is added just
     * when it is non-empty, so null and "" are treated alike and the key is left out. With
     * provider "ola" and only token "t" set, the bytes encode an object like
     * {"oauth":{"provider":"ola","token":"t"}}. Any exception while building or converting is
     * logged and yields an empty array instead of propagating.
     */
    @Override
    public byte[] getBody() {
        byte[] retval;
        JSONObject values = new JSONObject();
        try {
            values.put(PARAM_PROVIDER, provider);
            if (!TextUtils.isEmpty(uid)) {
                values.put(PARAM_UID, uid); // optional
            }
            if (!TextUtils.isEmpty(name)) {
                values.put(PARAM_NAME, name); // optional
            }
            if (!TextUtils.isEmpty(token)) {
                values.put(PARAM_TOKEN, token); // optional
            }
            if (!TextUtils.isEmpty(code)) {
                values.put(PARAM_CODE, code); // optional
            }
            if (!TextUtils.isEmpty(expiredIn)) {
                values.put(PARAM_EXPIRES_IN, expiredIn); // optional
            }
            if (!TextUtils.isEmpty(expiresAt)) {
                values.put(PARAM_EXPIRES_AT, expiresAt); // optional
            }
            JSONObject main = new JSONObject();
            main.put(OBJECT_KEY, values);
            retval = Util.getByteFromJSON(main);
        } catch (Exception e) {
            Log.e(TAG, "Exception e ", e);
            retval = new byte[0];
        }
        return retval;
    }

    /**
     * Only 204 counts as success, so a 200 or 201 reply returns false.
     */
    @Override
    public boolean isSuccess() {
        return responseCode == CODE_204;
    }

//endregion


    //region Setter and Getters

    public String getProvider() {
        return provider;
    }

    public void setProvider(String _provider) {
        this.provider = _provider;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String _uid) {
        this.uid = _uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        this.name = _name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String _token) {
        this.token = _token;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExpiredIn() {
        return expiredIn;
    }

    public void setExpiredIn(String expiredIn) {
        this.expiredIn = expiredIn;
    }

    public String getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(String expiresAt) {
        this.expiresAt = expiresAt;
    }


    /**
     * Both message getters return null, whatever the response code or string.
     */
    @Override
    public String getResponseStringMessage() {
        String retval = null;
        return retval;
    }

    @Override
    public String getResponseCodeMessage() {
        String retval = null;
        return retval;
    }

    public void parseOuthResponse(String _responseString) {
    }

//endregion


    @Override
    public String toString() {
        // Uses getDeclaredFields on the runtime class, so static constants such as TAG and the
        // PARAM_ keys appear alongside the instance fields. Inherited fields like responseCode and
        // responseString are not listed. Each field gets its own "name: value" line.
        StringBuilder result = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        result.append(this.getClass().getName());
        result.append(" Object {");
        result.append(newLine);
        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = this.getClass().getDeclaredFields();
        //print field names paired with their values
        for (Field field : fields) {
            result.append("  ");
            try {
                result.append(field.getName());
                result.append(": ");
                //requires access to private field:
                result.append(field.get(this));
            } catch (IllegalAccessException ex) {
                System.out.println(ex);
            }
            result.append(newLine);
        }
        result.append("}");

        return result.toString();
    }

    /**
     * Copies only the four keys that are present, leaving provider, uid and name untouched. The
     * token is read from the "access_token" key rather than "token". A key present with a null
     * value overwrites the field with null, and a null map throws NullPointerException.
     */
    public void initFromMap(Map<String, String> params) {
        if (params.containsKey(PARAM_CODE)) {
            this.code = params.get(PARAM_CODE);
        }
        if (params.containsKey(VALUE_ACCESS_TOKEN)) {
            this.token = params.get(VALUE_ACCESS_TOKEN);
        }
        if (params.containsKey(PARAM_EXPIRES_AT)) {
            this.expiresAt = params.get(PARAM_EXPIRES_AT);
        }
        if (params.containsKey(PARAM_EXPIRES_IN)) {
            this.expiredIn = params.get(PARAM_EXPIRES_IN);
        }
    }
}
