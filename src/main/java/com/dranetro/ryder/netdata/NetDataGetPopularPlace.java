/*
 * Builds the GET URL once, in the constructor, from the query and coordinates; no other state is
 * kept.
 */
package com.dranetro.ryder.netdata;

import android.net.Uri;

import com.dranetro.ryder.utils.URLS;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gets popular places near a point, including the user's home and work: GET
 * /locations/popular.json?query=&latitude=&longitude= (an empty query is left out), a JSON array.
 */
public class NetDataGetPopularPlace extends NetDataGenericGetRequest {

    public NetDataGetPopularPlace(String query, double latitude, double longitude) {
        // LinkedHashMap keeps the parameters in insertion order, so the URL reads query, latitude,
        // longitude.
        Map<String, String> values = new LinkedHashMap<>();
        // The query is URL-encoded here, and a null query is sent as an empty value.
        values.put("query", query == null ? "" : Uri.encode(query));
        values.put("latitude", "" + latitude);
        values.put("longitude", "" + longitude);
        setGetURL(createGETUrl(URLS.POPULAR_LOCATION, values));
    }
}
