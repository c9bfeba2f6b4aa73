/*
 * Serializable wrapper holding the transit object that Gson fills from the JSON field named
 * "transit"; the getter returns null when that field is absent.
 */
package com.dranetro.ryder.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AlertDetails implements Serializable{

    @SerializedName("transit")
    private Transit transit;

    public Transit getTransit() {
        return transit;
    }

    public void setTransit(Transit transit) {
        this.transit = transit;
    }
}
