package com.dranetro.ryder.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A public transport stop (Gson).
 */
public class DataBusStop implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
