package com.dranetro.ryder.data;

/**
 * The ids that locate one initiator trip request in Firebase.
 */
public class DataFirebaseQuery {
    private final String userId;
    private final String tripId;
    private final String initiatorTripRequestId;

    public DataFirebaseQuery(String userId, String tripId, String initiatorTripRequestId) {
        this.userId = userId;
        this.tripId = tripId;
        this.initiatorTripRequestId = initiatorTripRequestId;
    }

    public String getUserId() {
        return userId;
    }

    public String getTripId() {
        return tripId;
    }

    public String getInitiatorTripRequestId() {
        return initiatorTripRequestId;
    }
}
