/*
 * Jackson-bound record for one side of a trip request: start and destination places, user,
 * vehicle, seat and passenger counts, status and start time. Property names come from the
 * snake_case getters and setters, so each accessor name must keep matching its JSON key, and
 * unknown keys are ignored.
 */
package com.dranetro.ryder.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DataFirebaseTrip extends MyData implements Serializable {
    /**
     * start and destination share the DataFirebaseLocation type.
     */
    private DataFirebaseLocation destination;
    private long id;
    /**
     * Like id, it stays 0 when its key is absent, because Jackson then never calls the setter.
     */
    private long journey_id;
    private String mode;
    /**
     * number_of_seats and number_of_passengers stay 0 when their keys are absent.
     */
    private int number_of_seats;
    private int number_of_passengers;
    private String share_location_url;
    private DataFirebaseLocation start;
    /**
     * Kept as the raw string from the JSON; nothing here parses it as a time.
     */
    private String starts_at;
    private String status;
    private DataFirebaseUser user;
    private DataFirebaseVehicle vehicle;
    /**
     * Same key name that DataDBEntityTrip.initFromJSON reads from its trip JSON.
     */
    private String fare_chart_classification_name;

    public DataFirebaseLocation getDestination() {
        return destination;
    }

    public void setDestination(DataFirebaseLocation destination) {
        this.destination = destination;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getJourney_id() {
        return journey_id;
    }

    public void setJourney_id(long journey_id) {
        this.journey_id = journey_id;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getNumber_of_seats() {
        return number_of_seats;
    }

    public void setNumber_of_seats(int number_of_seats) {
        this.number_of_seats = number_of_seats;
    }

    public int getNumber_of_passengers() {
        return number_of_passengers;
    }

    public void setNumber_of_passengers(int number_of_passengers) {
        this.number_of_passengers = number_of_passengers;
    }

    public String getShare_location_url() {
        return share_location_url;
    }

    public void setShare_location_url(String share_location_url) {
        this.share_location_url = share_location_url;
    }

    public DataFirebaseLocation getStart() {
        return start;
    }

    public void setStart(DataFirebaseLocation start) {
        this.start = start;
    }

    public String getStarts_at() {
        return starts_at;
    }

    public void setStarts_at(String starts_at) {
        this.starts_at = starts_at;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public DataFirebaseUser getUser() {
        return user;
    }

    public void setUser(DataFirebaseUser user) {
        this.user = user;
    }

    public DataFirebaseVehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(DataFirebaseVehicle vehicle) {
        this.vehicle = vehicle;
    }
    public String getFare_chart_classification_name() {
        return fare_chart_classification_name;
    }
    public void setFare_chart_classification_name(String fare_chart_classification_name) {
        this.fare_chart_classification_name = fare_chart_classification_name;
    }

}
