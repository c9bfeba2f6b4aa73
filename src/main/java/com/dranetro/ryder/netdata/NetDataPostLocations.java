/*
 * The setters fill the fields, and getBody reads them when the request is sent, so all four must
 * be set first. An unset coordinate is sent as 0.0. Only 201 counts as saved, and no message text
 * is supplied.
 */
package com.dranetro.ryder.netdata;

import com.dranetro.ryder.utils.URLS;
import com.dranetro.ryder.utils.Util;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Saves the user's home or work place: POST /locations.json with {"location": {"address",
 * "location_type" ("home"/"work"), "latitude", "longitude"}}. 201 = saved.
 */
public class NetDataPostLocations extends BaseNetData {

    private static final String OBJECT_KEY = "location";

    private String address;
    /**
     * Expected to be "home" or "work"; this class sends whatever it is given unchecked.
     */
    private String locationType;
    private double latitude;
    private double longitude;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String getUrl() {
        return URLS.POST_LOCATIONS;
    }

    @Override
    public byte[] getBody() {
        JSONObject values = new JSONObject();
        Util.put(values, "address", address);
        Util.put(values, "location_type", locationType);
        Util.put(values, "latitude", latitude);
        Util.put(values, "longitude", longitude);
        JSONObject main = new JSONObject();
        Util.put(main, OBJECT_KEY, values);
        return Util.getByteFromJSON(main);
    }

    @Override
    public boolean isSuccess() {
        // HTTP_CREATED is 201, so a 200 reply counts as failure.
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
