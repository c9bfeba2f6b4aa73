/*
 * Sends Volley string requests and reports the outcome through MyNetCallbacks. The raw-URL path
 * takes a URL, extra headers and a JSON body, adds the stored auth token and always uses the
 * default queue. The BaseNetData path takes method, URL, headers, body and content type from that
 * object, writes the response code and string back into it, and picks the HTTP, long-wait or
 * default queue. On failure the callbacks fire in the order onErrorResponse, onResponseCode (only
 * when a status is known), then onErrorResponseData. On success onResponseCode comes from
 * parseNetworkResponse before onResponse.
 */
package com.dranetro.ryder;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.data.ErrorResponseData;
import com.dranetro.ryder.netdata.BaseNetData;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class MyNetUtil {
    /**
     * Header names and values used by the raw-URL path; ACCEPT_VERISION asks the server for the
     * versioned API media type.
     */
    public static final String ACCEPT = "Accept";
    public static final String ACCEPT_VERISION = "application/api.ryder.v2";
    public static final String AUTH_TOKEN = "Authentication-Token";
    public static final int CODE_204 = 204;
    public static final int CODE_422 = 422;
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
    public static final int SOCKET_LONG_WAIT_TIMEOUT_MS = 155000;
    public static final int SOCKET_TIMEOUT_MS = 60000;
    private static final String TAG = "RYA:MyNetUtil";

    public interface MyNetCallbacks {
        void onErrorResponse(VolleyError volleyError);

        void onErrorResponseData(ErrorResponseData errorResponseData);

        void onResponse(String str);

        void onResponseCode(int i);
    }

    public void requestPut(String url, final Map<String, String> headMap, final byte[] bodyContent, final MyNetCallbacks myNetCallbacks) {
        // 2 is Volley's Request.Method.PUT, so this sends a PUT through the raw-URL path.
        request(2, url, headMap, bodyContent, myNetCallbacks);
    }

    /**
     * bodyContent must be non-null, because getBody builds a String from it for logging before
     * returning it.
     */
    private void request(int method, String url, final Map<String, String> headMap, final byte[] bodyContent, final MyNetCallbacks myNetCallbacks) {
        Log.d(TAG, " Getting url : " + url);
        StringRequest strReq = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(MyNetUtil.TAG, response);
                if (myNetCallbacks != null) {
                    myNetCallbacks.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // statusCode stays -1 when no HTTP response arrived, such as on a timeout or with
                // no connection, and that value suppresses onResponseCode.
                int statusCode = -1;
                ErrorResponseData errorResponseData = null;
                if (error != null && error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                VolleyLog.d(MyNetUtil.TAG, "Error: " + error.getMessage());
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && error.networkResponse.data != null) {
                    String jsonString = new String(error.networkResponse.data);
                    if (statusCode == -1) {
                        statusCode = error.networkResponse.statusCode;
                    }
                    // The error body is decoded with the default charset and handed to
                    // ErrorResponseData for parsing.
                    errorResponseData = ErrorResponseData.getResponseData(jsonString);
                }
                if (myNetCallbacks != null) {
                    myNetCallbacks.onErrorResponse(error);
                    if (statusCode != -1) {
                        myNetCallbacks.onResponseCode(statusCode);
                    }
                    // On this path onErrorResponseData is called even when there was no error
                    // body, passing null.
                    myNetCallbacks.onErrorResponseData(errorResponseData);
                }
                Log.d(MyNetUtil.TAG, " inside onErrorResponse " + statusCode);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                Log.d(MyNetUtil.TAG, "Body : " + new String(bodyContent));
                return bodyContent;
            }

            @Override
            public String getBodyContentType() {
                return MyNetUtil.CONTENT_TYPE_APPLICATION_JSON;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Log.d(MyNetUtil.TAG, "  inside parseNetworkResponse, responseCode : " + response.statusCode);
                if (myNetCallbacks != null) {
                    myNetCallbacks.onResponseCode(response.statusCode);
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> head = new HashMap<>();
                head.put(MyNetUtil.CONTENT_TYPE, MyNetUtil.CONTENT_TYPE_APPLICATION_JSON);
                head.put(MyNetUtil.ACCEPT, MyNetUtil.ACCEPT_VERISION);
                // The stored auth token goes on every request from this path. Caller headers are
                // copied afterwards, so a caller entry with the same name, including
                // Authentication-Token, overrides the defaults. The "" + concatenation turns null
                // keys or values into the text "null".
                head.put(MyNetUtil.AUTH_TOKEN, MyNetUtil.this.getAuthToken());
                Map<String, String> map = headMap;
                if (map != null) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        head.put("" + entry.getKey(), "" + entry.getValue());
                    }
                }
                Log.d(MyNetUtil.TAG, " Header ");
                // the auth token stays out of the log
                Map<String, String> loggedHead = new HashMap<>(head);
                loggedHead.remove(MyNetUtil.AUTH_TOKEN);
                Util.displayMap(MyNetUtil.TAG, loggedHead);
                return head;
            }
        };
        // This path always uses the default queue with an empty tag.
        BaseApplication.getInstance().addToRequestQueue(strReq, "");
    }

    private String getAuthToken() {
        return DataUser.getAuthFromPref();
    }

    public void request(final BaseNetData baseNetData, final MyNetCallbacks myNetCallbacks) {
        request(baseNetData, myNetCallbacks, false);
    }

    public void request(final BaseNetData baseNetData, final MyNetCallbacks myNetCallbacks, boolean longWait) {
        Log.d(TAG, " Getting url : " + baseNetData.getUrl());
        Log.d(TAG, " Method : " + baseNetData.getMethod());
        StringRequest strReq = new StringRequest(baseNetData.getMethod(), baseNetData.getUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(MyNetUtil.TAG, "onResponse : " + response);
                // Overwrites the code stored during parseNetworkResponse with 200, so a 204 reply
                // also ends up as 200 on baseNetData.
                baseNetData.setResponseCode(200);
                baseNetData.setResponseString(response);
                if (myNetCallbacks != null) {
                    myNetCallbacks.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(MyNetUtil.TAG, "inside onErrorResponse : " + error);
                int statusCode = -1;
                ErrorResponseData errorResponseData = null;
                if (error != null && error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                VolleyLog.d(MyNetUtil.TAG, "Error: " + error.getMessage() + " statusCode: " + statusCode);
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && error.networkResponse.data != null) {
                    String jsonString = new String(error.networkResponse.data);
                    if (statusCode == -1) {
                        statusCode = error.networkResponse.statusCode;
                    }
                    errorResponseData = ErrorResponseData.getResponseData(jsonString);
                }
                if (myNetCallbacks != null) {
                    myNetCallbacks.onErrorResponse(error);
                    if (statusCode != -1) {
                        myNetCallbacks.onResponseCode(statusCode);
                        // baseNetData gets the error status only when callbacks exist and a status
                        // is known.
                        baseNetData.setResponseCode(statusCode);
                    }
                    // Here onErrorResponseData fires only with a parsed object, never with null.
                    if (errorResponseData != null) {
                        myNetCallbacks.onErrorResponseData(errorResponseData);
                    }
                }
                Log.d(MyNetUtil.TAG, " inside onErrorResponse " + statusCode);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                Log.d(MyNetUtil.TAG, "Body : " + new String(baseNetData.getBody()));
                return baseNetData.getBody();
            }

            @Override
            public String getBodyContentType() {
                return baseNetData.getContentType();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Log.d(MyNetUtil.TAG, "  inside parseNetworkResponse, responseCode : " + response.statusCode);
                if (myNetCallbacks != null) {
                    // Storing the code is tied to a non-null callback; without callbacks
                    // baseNetData keeps its earlier value until the success listener sets 200.
                    baseNetData.setResponseCode(response.statusCode);
                    myNetCallbacks.onResponseCode(response.statusCode);
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Util.displayMap(MyNetUtil.TAG, baseNetData.getHeaders());
                // Headers come entirely from baseNetData; this path adds none of its own.
                return baseNetData.getHeaders();
            }
        };
        // Protocol 2 always goes to the HTTP queue and ignores longWait. Otherwise longWait
        // selects the long-wait queue, and everything else uses the default queue.
        if (baseNetData.getProtocol() == 2) {
            BaseApplication.getInstance().addToHTTPRequestQueue(strReq, "");
        } else if (longWait) {
            Log.d(TAG, "LONG WAIT======");
            BaseApplication.getInstance().addToLongWaitRequestQueue(strReq, "");
        } else {
            BaseApplication.getInstance().addToRequestQueue(strReq, "");
        }
    }
}
