package com.dranetro.ryder.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A route serving a stop (Gson). selected is the app's list choice.
 */
public class DataBusRouteDetails implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("pattern_id")
    private String patternId;
    @SerializedName("direction")
    private String direction;
    @SerializedName("short_name")
    private String shortName;
    @SerializedName("headsign")
    private String headsign;

    private boolean selected;

    public String getId() {
        return id;
    }

    public String getPatternId() {
        return patternId;
    }

    public String getDirection() {
        return direction;
    }

    public String getShortName() {
        return shortName;
    }

    public String getHeadSign() {
        return headsign;
    }

    public String getHeadsign() {
        return headsign;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
