/*
 * Serializable holder that groups an operator, a public-transport leg, a trip-creation request and
 * its result, an initiator request, a position and a booked flag. It has only plain getters and
 * setters with no checks. Object fields stay null, and position stays 0, until they are set. Java
 * serialization of an instance works only if every referenced object that is set is itself
 * serializable.
 */
package com.dranetro.ryder.data;

import com.dranetro.ryder.netdata.NetDataCreateTrip;
import com.dranetro.ryder.netdata.NetDataCreateTripRequest;

import java.io.Serializable;

public class DataAlternativeCab implements Serializable {
    /**
     * Starts false, so a new instance reads as not booked until setBooked(true) is called.
     */
    private boolean booked = false;
    private DataOperator dataOperator;
    private DataPublicTransport.Leg leg;
    private NetDataCreateTrip netDataCreateTrip;
    private NetDataCreateTripRequest netDataCreateTripRequest;
    private DataInitiatorTripRequest dataInitiatorTripRequest;
    /**
     * Set by the caller; defaults to 0 when never set.
     */
    private int position;


    public boolean isBooked() {
        return booked;
    }

    public void setBooked(boolean booked) {
        this.booked = booked;
    }

    public DataOperator getDataOperator() {
        return dataOperator;
    }

    public void setDataOperator(DataOperator dataOperator) {
        this.dataOperator = dataOperator;
    }

    public DataPublicTransport.Leg getLeg() {
        return leg;
    }

    public void setLeg(DataPublicTransport.Leg leg) {
        this.leg = leg;
    }

    public NetDataCreateTrip getNetDataCreateTrip() {
        return netDataCreateTrip;
    }

    public void setNetDataCreateTrip(NetDataCreateTrip netDataCreateTrip) {
        this.netDataCreateTrip = netDataCreateTrip;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public DataInitiatorTripRequest getDataInitiatorTripRequest() {
        return dataInitiatorTripRequest;
    }

    public void setDataInitiatorTripRequest(DataInitiatorTripRequest dataInitiatorTripRequest) {
        this.dataInitiatorTripRequest = dataInitiatorTripRequest;
    }

    public NetDataCreateTripRequest getNetDataCreateTripRequest() {
        return netDataCreateTripRequest;
    }

    public void setNetDataCreateTripRequest(NetDataCreateTripRequest netDataCreateTripRequest) {
        this.netDataCreateTripRequest = netDataCreateTripRequest;
    }

    /**
     * Reports only the booked flag; for example, booked true gives "{ booked: true}".
     */
    @Override
    public String toString() {
        return "{" +
                " booked: " + booked +
                '}';
    }
}
