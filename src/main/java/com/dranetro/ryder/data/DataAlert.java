package com.dranetro.ryder.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One saved departure alert (Gson). start_time is in epoch seconds.
 */
public class DataAlert implements Serializable {
    @SerializedName("id")
    private long id;
    @SerializedName("route")
    private DataBusRouteDetails route;
    @SerializedName("stop")
    private DataBusStop stop;
    @SerializedName("start_time")
    private long startTime;

    public long getId() {
        return id;
    }

    public DataBusRouteDetails getRoute() {
        return route;
    }

    public DataBusStop getStop() {
        return stop;
    }

    public long getStartTime() {
        return startTime;
    }
}
