package com.dranetro.ryder.netdata;

import java.net.HttpURLConnection;

/**
 * Sends a DELETE to any URL the caller gives. The field named getURL holds that URL.
 */
public class NetDataGenericDeleteRequest extends BaseNetData{

    private static final String TAG = "RYA:NDDeleteRequest";

    /**
     * This stays empty until a URL is set. An instance built with the no-arg constructor and never
     * given a URL returns "" from getUrl.
     */
    private String getURL = "";

    public NetDataGenericDeleteRequest() {}

    public NetDataGenericDeleteRequest(String mURL){
        setDeleteURL(mURL);
    }

    public void setDeleteURL(String getURL) {
        this.getURL = getURL;
    }

    /**
     * Gets the HTTP method.
     *
     * @return the HTTP method (3 = DELETE)
     */
    @Override
    public int getMethod() {
        return 3;
    }

    /**
     * Gets the request URL.
     *
     * @return the request URL
     */
    @Override
    public String getUrl() {
        return getURL;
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
        // Only 200 counts as success, so a 204 reply to the DELETE is treated as failure.
        return responseCode == HttpURLConnection.HTTP_OK;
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
