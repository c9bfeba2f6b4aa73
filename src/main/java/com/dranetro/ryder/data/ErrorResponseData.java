/*
 * Gson fills the three fields from the error body; nothing in this class sets them. toString joins
 * them into one line for logs.
 */
package com.dranetro.ryder.data;

import com.dranetro.ryder.helper.GSONHelper;

/**
 * Error body sent by the backend: {"code": ..., "message": ..., "content": ...}. code is a machine
 * key (e.g. "forbidden_mobile_not_verified"), message a title and content the text to show.
 */
public class ErrorResponseData {

    private String code;
    private String message;
    private String content;

    /**
     * Null for an empty or unparsable body.
     */
    public static ErrorResponseData getResponseData(String json) {
        // Parsing goes through GSONHelper for this class, and the general result is cast back to
        // ErrorResponseData.
        return (ErrorResponseData) GSONHelper.getGson(json, ErrorResponseData.class);
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "code: " + code + " message: " + message + " content: " + content;
    }
}
