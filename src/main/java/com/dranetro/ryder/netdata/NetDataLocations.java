/*
 * Only passes the fixed locations URL to the generic GET request.
 */
package com.dranetro.ryder.netdata;

import com.dranetro.ryder.utils.URLS;

/**
 * Gets the signed-in user's saved and recent places: GET /locations.json, a JSON array.
 */
public class NetDataLocations extends NetDataGenericGetRequest {

    public NetDataLocations() {
        super(URLS.GET_LOCATIONS);
    }
}
