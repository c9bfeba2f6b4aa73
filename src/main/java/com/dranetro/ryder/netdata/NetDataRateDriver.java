/*
 * Setters fill the driver, journey and rating, and getBody wraps them in a "rating" object when
 * the request is sent. Only 201 counts as saved, and neither message method gives text.
 */
package com.dranetro.ryder.netdata;

import com.dranetro.ryder.utils.URLS;
import com.dranetro.ryder.utils.Util;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Rates the driver of a finished ride: POST /ratings.json with {"rating": {"driver_id",
 * "journey_id", "rating" (1-5)}}. 201 = saved.
 */
public class NetDataRateDriver extends BaseNetData {

    private static final String OBJECT_KEY = "rating";

    private String driverId;
    private String journeyId;
    /**
     * Defaults to 0 when unset. No range check is made, so any int is sent as given.
     */
    private int rating;

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    @Override
    public String getUrl() {
        return URLS.RATE_DRIVER;
    }

    @Override
    public byte[] getBody() {
        JSONObject values = new JSONObject();
        Util.put(values, "driver_id", driverId);
        Util.put(values, "journey_id", journeyId);
        // Sent as a JSON number, for example
        // {"rating":{"driver_id":"7","journey_id":"9","rating":4}}.
        Util.put(values, "rating", rating);
        JSONObject main = new JSONObject();
        Util.put(main, OBJECT_KEY, values);
        return Util.getByteFromJSON(main);
    }

    @Override
    public boolean isSuccess() {
        // HTTP_CREATED is 201; any other code, 200 included, counts as failure.
        return responseCode == HttpURLConnection.HTTP_CREATED;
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
