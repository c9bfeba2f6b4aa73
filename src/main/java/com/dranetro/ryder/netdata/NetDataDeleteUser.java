/*
 * DELETE with no body. Only a 204 reply counts as the account being removed, and no message text
 * is supplied.
 */
package com.dranetro.ryder.netdata;

import com.dranetro.ryder.utils.URLS;

/**
 * Deletes the signed-in user's account: DELETE /users. 204 = deleted.
 */
public class NetDataDeleteUser extends BaseNetData {

    @Override
    public String getUrl() {
        return URLS.DELETE_USER;
    }

    @Override
    public int getMethod() {
        // Overrides the request method; the other netdata classes shown here keep the default.
        return METHOD_DELETE;
    }

    @Override
    public byte[] getBody() {
        // An empty array, so the DELETE carries no JSON payload.
        return new byte[0];
    }

    @Override
    public boolean isSuccess() {
        return responseCode == CODE_204;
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
