package com.dranetro.ryder.netdata;

import android.net.Uri;

import com.dranetro.ryder.utils.URLS;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gets popular places near a point, including the user's home and work: GET
 * /locations/popular.json?query=&latitude=&longitude= (an empty query is left out), a JSON array.
 */
public class NetDataGetPopularPlace extends BaseNetData {

    private String query;
    private double latitude;
    private double longitude;

    public NetDataGetPopularPlace(String query, double latitude, double longitude) {
        this.query = query;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String getUrl() {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("query", query == null ? "" : Uri.encode(query));
        values.put("latitude", "" + latitude);
        values.put("longitude", "" + longitude);
        return createGETUrl(URLS.POPULAR_LOCATION, values);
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
