/*
 * Carries one trip request as mapped by Jackson, with the initiator's trip, the acceptor's trip
 * and the booking as nested objects. It also carries flags such as confirmationShown and
 * pauseListening. Jackson matches JSON keys to the getter and setter names, so underscore keys
 * like accepted_at, cancel_reasons and pickup_mode bind through the underscore-named accessors.
 * Because of the class annotation, unknown keys are skipped. toString builds a multi-section text
 * dump that checks each nested object for null before reading from it.
 */
package com.dranetro.ryder.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * Lets JSON that carries extra keys still map, instead of Jackson failing on an unrecognized
 * property.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataFirebaseInitiatorTripRequest extends MyData implements Serializable {
    /**
     * Names for the two pickup-mode strings, for comparison with pickup_mode.
     */
    public static final String PICK_UP_MODE_NOW = "now";
    public static final String PICK_UP_MODE_LATER = "later";
    private String eta;
    /**
     * Stays 0 when accepted_at is absent, since Jackson then never calls the setter.
     */
    private long accepted_at;
    /**
     * acceptor and initiator share the DataFirebaseTrip type, so each side carries its own user,
     * vehicle, places and status.
     */
    private DataFirebaseTrip acceptor;
    private DataFirebaseBooking booking;
    private long id;
    private DataFirebaseTrip initiator;

    /**
     * These names have no underscores, so Jackson binds them to camelCase keys such as
     * "tripRequestId" through the matching accessors.
     */
    private String tripRequestId;
    private String userId;
    private String tripId;
    private String operator;
    /**
     * Both flags stay false until set, whether by a setter call or by a matching key.
     */
    private boolean confirmationShown;
    private boolean pauseListening;


    private String status;

    /**
     * Stays null when the cancel_reasons key is missing.
     */
    private List<String> cancel_reasons;
    private String pickup_mode;


    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public long getAccepted_at() {
        return accepted_at;
    }

    public void setAccepted_at(long accepted_at) {
        this.accepted_at = accepted_at;
    }

    public DataFirebaseTrip getAcceptor() {
        return acceptor;
    }

    public void setAcceptor(DataFirebaseTrip acceptor) {
        this.acceptor = acceptor;
    }

    public DataFirebaseBooking getBooking() {
        return booking;
    }

    public void setBooking(DataFirebaseBooking booking) {
        this.booking = booking;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DataFirebaseTrip getInitiator() {
        return initiator;
    }

    public void setInitiator(DataFirebaseTrip initiator) {
        this.initiator = initiator;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTripRequestId() {
        return tripRequestId;
    }

    public void setTripRequestId(String tripRequestId) {
        this.tripRequestId = tripRequestId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public boolean isConfirmationShown() {
        return confirmationShown;
    }

    public void setConfirmationShown(boolean confirmationShown) {
        this.confirmationShown = confirmationShown;
    }

    public boolean isPauseListening() {
        return pauseListening;
    }

    public void setPauseListening(boolean pauseListening) {
        this.pauseListening = pauseListening;
    }

    public List<String> getCancel_reasons() {
        return cancel_reasons;
    }

    public void setCancel_reasons(List<String> cancel_reasons) {
        this.cancel_reasons = cancel_reasons;
    }

    public String getPickup_mode() {
        return pickup_mode;
    }

    public void setPickup_mode(String pickup_mode) {
        this.pickup_mode = pickup_mode;
    }

    /**
     * Each section prints either its details or a "NULL" marker. User details are read only after
     * the user itself is checked, so a partly filled request can still be printed.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        // Dash rules frame each dump, so consecutive dumps can be told apart.
        result.append(	"\n\n-----------------------------------------------------------------");
        result.append(	"\n\n");

        result.append(	" tripRequestId "+tripRequestId);
        result.append(	" \n,userId "+userId);
        result.append(	" \n,tripId "+tripId);
        result.append(	" \n,operator "+operator);
        result.append(	" \n,confirmationShown "+confirmationShown);
        result.append(	" \n,pauseListening "+pauseListening);
        result.append(	" \n,status "+status);
        result.append(	" \n,eta "+eta);
        result.append(	" \n,id "+id);
        result.append(	"\n\n");

        if(getInitiator()!=null) {
            if(getInitiator().getUser()!=null) {
                result.append(	" \n,initiator-->status "+getInitiator().getStatus());
                result.append(	" \n,initiator-->user "+getInitiator().getUser().getName());
                result.append(	" \n,initiator-->image "+getInitiator().getUser().getImage_url());
                result.append(	" \n,initiator-->id "+getInitiator().getUser().getId());
                result.append(	" \n,initiator-->mobile "+getInitiator().getUser().getMobile_number());
            } else {
                result.append(	" \n,initiator-->User NULL ");
            }
        } else {
            result.append(	" ,initiator NULL " );
        }

        result.append(	"\n\n");
        if(getAcceptor()!=null) {
            if(getAcceptor().getUser()!=null) {
                result.append(	" \n,acceptor-->status "+getAcceptor().getStatus());
                result.append(	" \n,acceptor-->user "+getAcceptor().getUser().getName());
                result.append(	" \n,acceptor-->image "+getAcceptor().getUser().getImage_url());
                result.append(	" \n,acceptor-->id "+getAcceptor().getUser().getId());
                result.append(	" \n,acceptor-->mobile "+getAcceptor().getUser().getMobile_number());
            } else {
                result.append(	" \n,acceptor-->User NULL ");
            }
        } else {
            result.append(	" ,acceptor NULL " );
        }

        result.append(	"\n\n");
        if(getBooking()!=null) {
            if(getBooking()!=null) {
                result.append(	" \n,booking-->status "+getBooking().getStatus());
                result.append(	" \n,booking-->latitude "+getBooking().getLatitude());
                result.append(	" \n,booking-->longitude "+getBooking().getLongitude());
                result.append(	" \n,booking-->booking ref "+getBooking().getOperator_booking_reference());
                result.append(	" \n,booking-->booking distance "+getBooking().getDistance());
                // The operator name is printed only when both operator_product_type and its
                // operator are non-null; otherwise the literal "NULL" appears.
                result.append(	" \n,booking-->Operator "+((getBooking().getOperator_product_type()!=null && getBooking().getOperator_product_type().getOperator()!=null) ? getBooking().getOperator_product_type().getOperator().getName() : "NULL"));
                result.append(	" \n,booking-->total fare "+getBooking().getTotal_fare());
            } else {
                result.append(	" ,acceptor-->User NULL ");
            }
        } else {
            result.append(	" ,booking NULL " );
        }

        result.append(	"\n\n-----------------------------------------------------------------");

        return result.toString();
    }
}
