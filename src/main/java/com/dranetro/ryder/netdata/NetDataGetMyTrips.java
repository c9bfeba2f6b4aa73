package com.dranetro.ryder.netdata;

import com.dranetro.ryder.utils.URLS;

import java.net.HttpURLConnection;

/**
 * Gets the signed-in user's trips: GET /trips.json, a JSON array.
 */
public class NetDataGetMyTrips extends BaseNetData {

    @Override
    public String getUrl() {
        return URLS.GET_TRIPS;
    }

    @Override
    public int getMethod() {
        return METHOD_GET;
    }

    @Override
    public byte[] getBody() {
        return new byte[0];
    }

    @Override
    public boolean isSuccess() {
        return responseCode == HttpURLConnection.HTTP_OK;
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
