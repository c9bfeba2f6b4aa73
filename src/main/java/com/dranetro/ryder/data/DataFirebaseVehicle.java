package com.dranetro.ryder.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The vehicle of the accepting party.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataFirebaseVehicle extends MyData implements Serializable {
    private String color;
    private String make;
    private String model;
    private String registration;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getRegistration() {
        return registration;
    }

    public void setRegistration(String registration) {
        this.registration = registration;
    }
}
