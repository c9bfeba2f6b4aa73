package com.dranetro.ryder.netdata;

import android.text.TextUtils;

import com.dranetro.ryder.data.MyData;
import com.dranetro.ryder.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * <h1>BaseNetData</h1>
 * <p/>
 * The netdata used as data object when kept on interfacing with netrequests.
 */
public abstract class BaseNetData extends MyData implements KeyValues {

    //region Object Variables

    /**
     * The type of protocol used.
     */
    public int protocol = PROTOCOL_HTTPS; // 1 - https

    /**
     * The response code returned from the netrequest.
     */
    public int responseCode;

    /**
     * The response string returned from the netrequest.
     */
    public String responseString;

    //endregion

    //region Inherited methods

    /**
     * @return the url to process the netrequest.
     */
    public abstract String getUrl();

    /**
     * <p>
     * The method for the requests.
     * By default, it is POST as defined in {@link KeyValues}
     * </p>
     */
    public int getMethod() {
        // Subclasses override this to change the verb. The value is one of the METHOD_ ints in
        // KeyValues.
        return METHOD_POST;
    }

    /**
     * <p>
     * The content-type for the requests.
     * By default, it is the {@link KeyValues#CONTENT_TYPE_APPLICATION_JSON} as defined in {@link KeyValues}
     * </p>
     */
    public String getContentType() {
        return CONTENT_TYPE_APPLICATION_JSON;
    }

    /**
     * <p>
     * The headers for the requests.
     * By default, it is {@link KeyValues#KEY_CONTENT_TYPE} : {@link KeyValues#CONTENT_TYPE_APPLICATION_JSON}
     * </p>
     */
    public Map<String, String> getHeaders() {
        // A new map is built on every call, so callers may add or remove headers without affecting
        // later requests. The auth token is fetched each time, so the next request built after a
        // token change carries the new one.
        Map<String, String> headers = new HashMap<>();
        headers.put(KEY_CONTENT_TYPE, CONTENT_TYPE_APPLICATION_JSON);
        headers.put(KEY_ACCEPT, ACCEPT_VERSION);
        headers.put(KEY_AUTH_TOKEN, Util.getAuthToken());
        return headers;
    }

    /**
     * <p>
     * return the byte array for the body.
     * </p>
     *
     * @return byte array of the body.
     */
    public abstract byte[] getBody();

    /**
     * <p>
     * return if the request is successful or not.
     * </p>
     *
     * @return the success of the request.
     */
    public abstract boolean isSuccess();

    //endregion


    //region Setter and Getters

    /**
     * set the response code to the local response code variable.
     *
     * @param responseCode the response code from the network.
     */
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * set the response string to the local response string variable.
     *
     * @param responseString the response string from the network.
     */
    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    /**
     * retrieve the response code from the network.
     *
     * @return the response code from the network.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * retrieve the network response.
     *
     * @return the response string from the network.
     */
    public String getResponseString() {
        return responseString;
    }

    /**
     * retrieve the response string message returned by this networkdata.
     * To be overriden and implemented by the actual class.
     *
     * @return the description of the response string message.
     */
    public abstract String getResponseStringMessage();

    /**
     * retrieve the response code message returned by this networkdata.
     * To be overriden and implemented by the actual class.
     *
     * @return the description of the response code message.
     */
    public abstract String getResponseCodeMessage();

    //endregion

    //region Utility Methods

    /**
     * Appends the non-empty key/value pairs of the map to the url as a query string.
     */
    public String createGETUrl(String url, Map<String, String> values) {
        // Returns "" rather than null when the url is empty or the map is null, so callers can
        // test the result with TextUtils.isEmpty.
        String retval = "";
        if (TextUtils.isEmpty(url) || values == null) {
            return retval;
        }

        // An empty map returns the url unchanged, with no "?" appended.
        if (values.size() <= 0) {
            retval = url;
        } else {
            // started stays false until the first pair with a non-empty key and value is written,
            // so no "&" comes before it. For example, {a=1, b="", c=3} gives url?a=1&c=3. If every
            // pair is skipped, the result ends in a bare "?". Pairs follow the map's iteration
            // order, which a HashMap does not fix.
            boolean started = false;
            retval = url + "?";
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (started) {
                    if (!TextUtils.isEmpty(entry.getValue()) && !TextUtils.isEmpty(entry.getKey())) {
                        retval += "&" + entry.getKey() + "=" + entry.getValue();
                    }
                } else {
                    if (!TextUtils.isEmpty(entry.getValue()) && !TextUtils.isEmpty(entry.getKey())) {
                        retval += entry.getKey() + "=" + entry.getValue();
                        started = true;
                    }
                }
            }

        }
        return retval;
    }

    //endregion

    public int getProtocol() {
        return protocol;
    }

    /**
     * Meant for PROTOCOL_HTTPS or PROTOCOL_HTTP. Any other int is stored as given.
     */
    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

}
