/*
 * Only passes the fixed trips URL to the generic GET request, which does the rest.
 */
package com.dranetro.ryder.netdata;

import com.dranetro.ryder.utils.URLS;

/**
 * Gets the signed-in user's trips: GET /trips.json, a JSON array.
 */
public class NetDataGetMyTrips extends NetDataGenericGetRequest {

    public NetDataGetMyTrips() {
        super(URLS.GET_TRIPS);
    }
}
