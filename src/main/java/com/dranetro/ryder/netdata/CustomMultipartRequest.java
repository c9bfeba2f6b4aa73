/*
 * Volley request for a multipart upload. The constructor fixes the method as POST. Volley reads
 * getBodyContentType, getBody and getHeaders when it sends the request. It turns the reply into
 * text in parseNetworkResponse and passes it to the listener through deliverResponse; failures go
 * to the error listener.
 */
package com.dranetro.ryder.netdata;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs a multipart entity (e.g. the profile picture) with the user's auth token; the reply body
 * is delivered as text.
 */
public class CustomMultipartRequest extends Request<String> {

    private static final String TAG = "RYA:CustomMultipartRequest";

    private final Response.Listener<String> mListener;
    private final MultipartEntity mEntity;

    public CustomMultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, MultipartEntity entity) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mEntity = entity;
    }

    @Override
    public String getBodyContentType() {
        // The entity's content type carries the multipart boundary, which has to match the
        // boundary writeTo uses in the body.
        return mEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        // The whole entity is written into memory and sent as a single byte array.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mEntity.writeTo(bos);
        } catch (IOException e) {
            Log.e(TAG, "IOException writing the multipart body", e);
        }
        return bos.toByteArray();
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put(KeyValues.KEY_ACCEPT, KeyValues.ACCEPT_VERSION);
        // The token is read each time the headers are built, so it reflects the current sign-in.
        headers.put(KeyValues.KEY_AUTH_TOKEN, Util.getAuthToken());
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The cache entry comes from the response headers; the body bytes are returned as a string
        // without further parsing.
        return Response.success(new String(response.data), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this on the main thread, so the listener may touch views.
        mListener.onResponse(response);
    }
}
