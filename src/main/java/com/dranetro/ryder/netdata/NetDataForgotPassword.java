package com.dranetro.ryder.netdata;

import com.dranetro.ryder.R;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server to send a password email. The body is {"user": {"email": ...}}, and a null email
 * leaves {"user": {}}.
 */
public class NetDataForgotPassword extends BaseNetData{

    private static final String TAG = "RYA:NDChangeUserPassword";

    private static final String OBJECT_KEY = "user";

    private static final String PARAM_EMAIL = "email";

    private String email;

    public NetDataForgotPassword(String email) {
        this.email = email;
    }

    /**
     * Gets the request URL.
     *
     * @return the request URL
     */
    @Override
    public String getUrl() {
        return "https://api.tripservice.example/users/password.json";
    }

    /**
     * Gets the payload to be sent with the request.
     *
     * @return the bytes representing the payload. If empty, an empty byte array.
     */
    @Override
    public byte[] getBody() {
        JSONObject paramValues = new JSONObject();
        try {
            paramValues.put(PARAM_EMAIL, email);

            JSONObject params = new JSONObject();
            params.put(OBJECT_KEY, paramValues);

            return Util.getByteFromJSON(params);
        } catch (Exception e) {
            Log.e(TAG, "Exception e ", e);
        }
        return new byte[0];
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns an empty map, so this request supplies none of the headers BaseNetData would
        // otherwise provide.
        HashMap<String, String> params = new HashMap<String, String>();
        return params;
    }

    /**
     * Checks for success.
     *
     * @return true, if is success
     */
    @Override
    public boolean isSuccess() {
        // Only 204 counts as success.
        return responseCode == HttpURLConnection.HTTP_NO_CONTENT;
    }

    /**
     * Gets the response string message.
     *
     * @return the response string message
     */
    @Override
    public String getResponseStringMessage() {
        // A 204 maps to the password-sent text. Every other code, 200 included, maps to the
        // generic server error. getResponseCodeMessage below gives the same result.
        return responseCode == HttpURLConnection.HTTP_NO_CONTENT ?
                Util.getStringResource(R.string.password_sent_to_email) : Util.getStringResource(R.string.server_error);
    }

    /**
     * Gets the response Code message.
     *
     * @return the response Code message
     */
    @Override
    public String getResponseCodeMessage() {
        return responseCode == HttpURLConnection.HTTP_NO_CONTENT ?
                Util.getStringResource(R.string.password_sent_to_email) : Util.getStringResource(R.string.server_error);
    }

}
