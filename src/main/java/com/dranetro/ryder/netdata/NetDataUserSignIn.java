/*
 * Sends the email and password, fixed at construction, as a nested JSON body to the sign-in URL.
 * It keeps BaseNetData's default method, and only a 200 response counts as success.
 */
package com.dranetro.ryder.netdata;

import com.dranetro.ryder.utils.URLS;
import com.dranetro.ryder.utils.Util;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Signs in with email and password: {"user": {"email": ..., "password": ...}}. The reply is the
 * user JSON.
 */
public class NetDataUserSignIn extends BaseNetData {

    private static final String OBJECT_KEY = "user";
    private static final String PARAM_EMAIL = "email";
    private static final String PARAM_PASSWORD = "password";

    private String email;
    private String password;

    public NetDataUserSignIn(String email, String password) {
        this.email = email;
        this.password = password;
    }

    @Override
    public String getUrl() {
        return URLS.APP_SIGN_IN;
    }

    @Override
    public byte[] getBody() {
        JSONObject values = new JSONObject();
        // A null email or password is dropped from the body by Util.put instead of being sent as
        // null.
        Util.put(values, PARAM_EMAIL, email);
        Util.put(values, PARAM_PASSWORD, password);
        JSONObject main = new JSONObject();
        Util.put(main, OBJECT_KEY, values);
        return Util.getByteFromJSON(main);
    }

    @Override
    public boolean isSuccess() {
        // Any other code, including other 2xx codes, counts as failure.
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    public String getResponseStringMessage() {
        return null;
    }

    @Override
    public String getResponseCodeMessage() {
        return null;
    }
}
