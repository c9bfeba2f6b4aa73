/*
 * Shared constants that the request classes implement: HTTP status codes, content types, header
 * names and values, and integer codes for the request method and protocol. BaseNetData takes its
 * POST default, JSON content type and header set from them.
 */
package com.dranetro.ryder.netdata;

public interface KeyValues {

    // CONSTANTS THAT ARE USED FOR RESPONSES
    int CODE_203 = 203;
    int CODE_200 = 200;
    int CODE_201 = 201;
    int CODE_204 = 204;
    int CODE_400 = 400;
    int CODE_401 = 401;
    int CODE_402 = 402;
    int CODE_404 = 404;
    int CODE_409 = 409;
    int CODE_422 = 422;
    int CODE_449 = 449;

    String CONTENT_TYPE_APPLICATION_JSON = "application/json"; // Generic Content Type.
    String CONTENT_TYPE_IMAGE_JPEG = "image/jpeg";
    String CONTENT_TYPE_IMAGE_PNG = "image/png";

    String KEY_CONTENT_TYPE = "Content-Type";
    String KEY_ACCEPT = "Accept";
    String KEY_AUTH_TOKEN = "Authentication-Token";

    String ACCEPT_VERSION = "application/api.ryder.v2";


    int METHOD_GET = 0;
    int METHOD_POST = 1;
    int METHOD_PUT = 2;
    int METHOD_DELETE = 3;

    int PROTOCOL_HTTPS = 1;
    int PROTOCOL_HTTP = 2;

}
