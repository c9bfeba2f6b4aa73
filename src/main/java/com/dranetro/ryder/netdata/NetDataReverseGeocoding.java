/*
 * Describes a GET request that turns a latitude/longitude string into an address through the
 * Google Geocoding JSON endpoint, with no body and no headers of its own.
 */
package com.dranetro.ryder.netdata;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * This class holds the lat/lng to be reverse geocoded.
 * This will be used on Volley library to get the address from the server.
 */

public class NetDataReverseGeocoding extends BaseNetData {
	private static final String TAG 			= "RYA:NDReverseGeocoding";

	private static final String PARAM_LATLNG 	= "latlng";
	private static final String PARAM_SENSOR 	= "sensor";
	private static final String PARAM_KEY 		= "key";

	/**
	 * Sent unchanged as the latlng query parameter, so it must already be in the form the endpoint
	 * accepts.
	 */
	private String latLng = "";

    public NetDataReverseGeocoding (String latLng) {
    	super();
    	protocol = 2;
    	this.latLng = latLng;
    }

    @Override
	public String getUrl () {
    	String url;

    	Map<String, String> parameters = new HashMap<String, String>();
    	parameters.put(PARAM_LATLNG, latLng);
    	// sensor is always sent as the string "false".
    	parameters.put(PARAM_SENSOR, "false");

    	url = "https://maps.googleapis.com/maps/api/geocode/json";

    	// createGETUrl builds the query string from the parameter map above.
    	url = createGETUrl(url, parameters);
    	return url;
	}

    @Override
	public int getMethod() {
		return Request.Method.GET;
	}

    @Override
	public byte[] getBody() {
		byte[] mRequestBody = new byte[0];

		return mRequestBody;
	}

    @Override
	public Map<String, String> getHeaders() {
		Map<String, String> params = new HashMap<String, String>();
		// Returns a fresh empty map, so this class adds no headers of its own.
		return params;
	}

    @Override
    public boolean isSuccess () {
    	return (200 == responseCode);
    }

    @Override
    public String getResponseStringMessage () {
    	String message = null;

    	return message;
    }

    @Override
    public String getResponseCodeMessage () {
    	String message = null;

    	return message;
    }
}
