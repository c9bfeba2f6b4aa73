/*
 * Plain holder for four display strings. There is no formatting or checking, and every value stays
 * null until its setter is called.
 */
package com.dranetro.ryder.data;

/**
 * Texts of the trip shown on the fare details screen.
 */
public class DataUiDataBookCab {
    private String fromPlace;
    private String toPlace;
    private String pickUpTime;
    private String toLabel;

    public String getFromPlace() {
        return fromPlace;
    }

    public void setFromPlace(String fromPlace) {
        this.fromPlace = fromPlace;
    }

    public String getToPlace() {
        return toPlace;
    }

    public void setToPlace(String toPlace) {
        this.toPlace = toPlace;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public String getToLabel() {
        return toLabel;
    }

    public void setToLabel(String toLabel) {
        this.toLabel = toLabel;
    }
}
