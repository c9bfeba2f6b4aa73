/*
 * The single field is returned as raw text, so callers must parse the number themselves and handle
 * a missing value.
 */
package com.dranetro.ryder.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One transit option of an alert's details (Gson). duration holds whole minutes as text.
 */
public class Optimal implements Serializable {
    @SerializedName("duration")
    private String duration;

    public String getDuration() {
        return duration;
    }
}
