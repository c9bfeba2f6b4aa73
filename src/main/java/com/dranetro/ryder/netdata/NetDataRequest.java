/*
 * Describes a request with no body, to a URL the caller picks, for the shared request code in
 * BaseNetData. The constructor fixes the URL, and setRequestMethod may change the method before
 * sending. Once the response arrives, isSuccess judges the stored responseCode.
 */
package com.dranetro.ryder.netdata;

/**
 * Sends a request with no body to any URL the caller gives, with the method set by
 * setRequestMethod (POST by default). Any 2xx code is success.
 */
public class NetDataRequest extends BaseNetData {

    private String url;
    private int requestMethod = METHOD_POST;

    public NetDataRequest(String url) {
        this.url = url;
    }

    /**
     * One of com.android.volley.Request.Method, e.g. Method.DELETE.
     */
    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    @Override
    public int getMethod() {
        return requestMethod;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public byte[] getBody() {
        // A zero-length body is sent whatever the method is.
        return new byte[0];
    }

    @Override
    public boolean isSuccess() {
        // For example, 200 and 204 succeed, while 304 and 404 fail.
        return responseCode >= 200 && responseCode < 300;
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
