/*
 * Holds an alert subscription for a route, pattern, stop and direction and posts it as an "alert"
 * JSON object to the alerts endpoint. Besides the request values, it carries the chosen
 * DataBusStop, DataBusRouteDetails and a display string for the UI, none of which getBody sends.
 * clearData resets the fields so one instance can be reused for another alert. Success is judged
 * by a 204 response.
 */
package com.dranetro.ryder.netdata;

import com.dranetro.ryder.data.DataBusRouteDetails;
import com.dranetro.ryder.data.DataBusStop;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

import org.json.JSONObject;

public class NetDataAlerts
        extends BaseNetData {

    private static final String TAG = "RYA:NDAlerts";

    public static final String PUBLIC_TRANSPORT = "PUBLIC_TRANSPORT";


    //region variables
    private String alertType = PUBLIC_TRANSPORT;
    /**
     * The id and direction strings start empty rather than null, so getBody writes them as "" when
     * they are unset.
     */
    private String routeId = "";
    private String patternId = "";
    private String stopId = "";
    private String direction = "";
    /**
     * The three time values are boxed and stay null until a setter or clearData assigns them.
     */
    private Long startTime;
    private Long endTime;
    private Long leadSeconds;

    // DataBusRoute, DataBusStop
    private DataBusStop dataBusStop;
    private DataBusRouteDetails dataBusRouteDetails;
    // DisplayTime
    private String displayTime = "--";
    //endregion

    public NetDataAlerts() {
    }


    public String getAlertType() {
        return alertType;
    }

    public void setAlertType(String _alertType) {
        this.alertType = _alertType;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getPatternId() {
        return patternId;
    }

    public void setPatternId(String patternId) {
        this.patternId = patternId;
    }

    public String getStopId() {
        return stopId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Long getLeadSeconds() {
        return leadSeconds;
    }

    public void setLeadSeconds(Long leadSeconds) {
        this.leadSeconds = leadSeconds;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(String _displayTime) {
        this.displayTime = _displayTime;
    }

    public DataBusStop getDataBusStop() {
        return dataBusStop;
    }

    public void setDataBusStop(DataBusStop dataBusStop) {
        this.dataBusStop = dataBusStop;
    }

    public DataBusRouteDetails getDataBusRouteDetails() {
        return dataBusRouteDetails;
    }

    public void setDataBusRouteDetails(DataBusRouteDetails dataBusRouteDetails) {
        this.dataBusRouteDetails = dataBusRouteDetails;
    }

    /**
     * Restores the starting defaults, except that the three Long values become 0L rather than the
     * null they start as. After a clear, getBody therefore sends 0 for start_time and
     * lead_seconds.
     */
    public void clearData() {
        alertType = PUBLIC_TRANSPORT;
        routeId = "";
        patternId = "";
        stopId = "";
        direction = "";
        startTime = 0L;
        endTime = 0L;
        leadSeconds = 0L;
        dataBusStop = null;
        dataBusRouteDetails = null;
        displayTime = "--";
    }

    //region Override methods

    @Override
    public String getUrl() {
        return "https://api.transit.example/alerts.json";
    }

    @Override
    public byte[] getBody() {
        // Writes seven keys under "alert". endTime, the stop and route objects, and displayTime
        // are not included. An exception while building is logged and an empty array is returned.
        byte[] retval;
        try {
            JSONObject body = new JSONObject();
            body.put("alert_type", alertType);
            body.put("route_id", routeId);
            body.put("pattern_id", patternId);
            body.put("stop_id", stopId);
            body.put("direction", direction);
            body.put("start_time", startTime);
            body.put("lead_seconds", leadSeconds);

            JSONObject main = new JSONObject();
            main.put("alert", body);

            retval = Util.getByteFromJSON(main);

        } catch (Exception e) {
            Log.e(TAG, "Exception e ", e);
            retval = new byte[0];
        }
        return retval;
    }

    @Override
    public boolean isSuccess() {
        // Success means exactly a 204 reply.
        return responseCode == CODE_204;
    }


    @Override
    public String getResponseStringMessage() {
        // Both message getters return null, whatever the response.
        String retval = null;

        return retval;
    }

    @Override
    public String getResponseCodeMessage() {
        String retval = null;

        return retval;
    }

    //endregion
}
