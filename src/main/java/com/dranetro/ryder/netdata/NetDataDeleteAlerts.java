package com.dranetro.ryder.netdata;

import java.net.HttpURLConnection;

/**
 * Deletes one alert by id. getMethod is not overridden, so the HTTP method is whatever BaseNetData
 * returns.
 */
public class NetDataDeleteAlerts extends BaseNetData{

    private static final String TAG = "RYA:NDDeleteAlerts";

    private String id = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the request URL.
     *
     * @return the request URL
     */
    @Override
    public String getUrl() {
        // id must not be null, since replace throws on a null replacement. The empty default
        // yields ".../alerts/.json".
        return "https://api.tripservice.example/alerts/:id.json".replace(":id",id);
    }

    /**
     * Gets the payload to be sent with the request.
     *
     * @return the bytes representing the payload. If empty, an empty byte array.
     */
    @Override
    public byte[] getBody() {
        return new byte[0];
    }

    /**
     * Checks for success.
     *
     * @return true, if is success
     */
    @Override
    public boolean isSuccess() {
        // Only 204 No Content counts as success.
        return responseCode == HttpURLConnection.HTTP_NO_CONTENT;
    }

    /**
     * Gets the response string message.
     *
     * @return the response string message
     */
    @Override
    public String getResponseStringMessage() {
        return null;
    }

    /**
     * Gets the response Code message.
     *
     * @return the response Code message
     */
    @Override
    public String getResponseCodeMessage() {
        return null;
    }
}
