/*
 * Reports a rider check-in on a route and trip, with crowding level and position, as a POST of a
 * "check_in" JSON object to the public transport check_in endpoint. Callers set the five values
 * through setters before getBody is called. The response code is stored by the base class but
 * never judged successful here.
 */
package com.dranetro.ryder.netdata;

import com.dranetro.ryder.data.EnumOccupancy;
import com.dranetro.ryder.utils.Util;

import org.json.JSONObject;

public class NetDataCheckIn
        extends BaseNetData {

    // REQUEST
    private String routeId;
    private String tripId;
    private EnumOccupancy occupancy;
    private String latitude;
    private String longitude;

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public EnumOccupancy getOccupancy() {
        return occupancy;
    }

    public void setOccupancy(EnumOccupancy occupancy) {
        this.occupancy = occupancy;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String getUrl() {
        return "https://api.transit.example/public_transport/check_in.json";
    }

    @Override
    public byte[] getBody() {
        JSONObject obj = new JSONObject();
        Util.put(obj, "route_id", routeId);
        Util.put(obj, "trip_id", tripId);
        // Translates the occupancy enum to the server's wording: NO_SPACE becomes FULL,
        // STANDING_ONLY becomes STANDING_ROOM_ONLY, and FEW_SEATS and MANY_SEATS take their
        // _AVAILABLE forms. Any other constant becomes NO_DATA. A null occupancy makes the switch
        // throw NullPointerException, so it must be set before getBody is called.
        switch (occupancy) {
            case NO_SPACE:
                Util.put(obj, "occupancy", "FULL");
                break;
            case STANDING_ONLY:
                Util.put(obj, "occupancy", "STANDING_ROOM_ONLY");
                break;
            case FEW_SEATS:
                Util.put(obj, "occupancy", "FEW_SEATS_AVAILABLE");
                break;
            case MANY_SEATS:
                Util.put(obj, "occupancy", "MANY_SEATS_AVAILABLE");
                break;
            default:
                Util.put(obj, "occupancy", "NO_DATA");
        }
        Util.put(obj, "latitude", latitude);
        Util.put(obj, "longitude", longitude);

        JSONObject main = new JSONObject();
        Util.put(main, "check_in", obj);
        return Util.getByteFromJSON(main);
    }

    @Override
    public boolean isSuccess() {
        // Returns false for every response code, so a check-in is never reported as successful.
        return false;
    }

    @Override
    public String getResponseStringMessage() {
        // Returns null; no message is derived from the response.
        return null;
    }

    @Override
    public String getResponseCodeMessage() {
        return null;
    }
}
