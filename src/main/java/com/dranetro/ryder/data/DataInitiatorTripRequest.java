/*
 * Trip request mapped by Gson, whose fields bind to the keys named in their @SerializedName
 * annotations; getData turns a JSON string into an instance through GSONHelper.
 */
package com.dranetro.ryder.data;

import com.dranetro.ryder.helper.GSONHelper;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataInitiatorTripRequest extends MyData implements Serializable {

    private static final String TAG = "RYA:DataITR";

    @SerializedName("created_at")
    private String createdAt;

    private long createdAtSeconds;

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public long getCreatedAtSeconds() {
        return createdAtSeconds;
    }

    public void setCreatedAtSeconds(long createdAtSeconds) {
        this.createdAtSeconds = createdAtSeconds;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    @SerializedName("ttl")
    private int ttl;




    public int getTtl() {
        return ttl;
    }

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SerializedName("pickup_mode")
    private String pickUpMode;

    public String getPickUpMode() {
        return pickUpMode;
    }

    public void setPickUpMode(String pickUpMode) {
        this.pickUpMode = pickUpMode;
    }

    /**
     * Returns whatever GSONHelper produces for the string, cast to this class.
     */
    public static DataInitiatorTripRequest getData(String sample) {
        DataInitiatorTripRequest data = new DataInitiatorTripRequest();
        data = (DataInitiatorTripRequest) GSONHelper.getGson(sample, DataInitiatorTripRequest.class);
        return data;
    }

}
