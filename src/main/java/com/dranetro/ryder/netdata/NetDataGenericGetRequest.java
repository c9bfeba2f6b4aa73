package com.dranetro.ryder.netdata;

import java.net.HttpURLConnection;

/**
 * Sends a GET with no body to any URL the caller gives.
 */
public class NetDataGenericGetRequest extends BaseNetData{

    private static final String TAG = "RYA:NDGETRequest";

    /**
     * This stays empty until setGetURL or the one-argument constructor supplies a URL. getUrl
     * returns it unchanged.
     */
    private String getURL = "";

    public NetDataGenericGetRequest() {}

    public NetDataGenericGetRequest(String mURL){
        setGetURL(mURL);
    }

    public void setGetURL(String getURL) {
        this.getURL = getURL;
    }

    /**
     * Gets the HTTP method.
     *
     * @return the HTTP method (0 = GET)
     */
    @Override
    public int getMethod() {
        return 0;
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
        // Only 200 counts as success; any other 2xx code is a failure.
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
