package com.dranetro.ryder.netdata;

import android.text.TextUtils;

/**
 * Builds a GET for the stops of one trip, optionally limited to a range of stop sequence numbers.
 */
public class NetDataFindStops extends BaseNetData {

    private String agencyTripId;
    private String startSequenceNumber;
    private String endSequenceNumber;

    public String getAgencyTripId() {
        return agencyTripId;
    }

    public void setAgencyTripId(String agencyTripId) {
        this.agencyTripId = agencyTripId;
    }

    public String getStartSequenceNumber() {
        return startSequenceNumber;
    }

    public void setStartSequenceNumber(String startSequenceNumber) {
        this.startSequenceNumber = startSequenceNumber;
    }

    public String getEndSequenceNumber() {
        return endSequenceNumber;
    }

    public void setEndSequenceNumber(String endSequenceNumber) {
        this.endSequenceNumber = endSequenceNumber;
    }

    /**
     * Gets the request URL.
     *
     * @return the request URL
     */
    @Override
    public String getUrl() {
        // agencyTripId must be set, because a null value makes replace throw. All values are
        // inserted as given, without encoding, so they must already be usable in a URL.
        String url = "https://api.tripservice.example/public_transport/trips/:agency_id_trip_id/stops.json".replace(":agency_id_trip_id",agencyTripId);

        if (!TextUtils.isEmpty(startSequenceNumber)) {
            url = url + "?start_stop_sequence=" + startSequenceNumber;
        }

        // The first parameter present takes "?" and the second takes "&". With start "3" and end
        // "7" the result is ".../stops.json?start_stop_sequence=3&end_stop_sequence=7". With only
        // end "7" it is ".../stops.json?end_stop_sequence=7". Null and empty both count as absent.
        if (!TextUtils.isEmpty(endSequenceNumber)) {
            if (url.contains("?")) {
                url = url + "&end_stop_sequence=" + endSequenceNumber;
            } else {
                url = url + "?end_stop_sequence=" + endSequenceNumber;
            }
        }

        return url;
    }

    /**
     * Gets the HTTP method.
     *
     * @return the HTTP method (0 = GET)
     */
    @Override
    public int getMethod() {
        return 0;
    }

    /**
     * Gets the payload to be sent with the request.
     *
     * @return the bytes representing the payload. If empty, an empty byte array.
     */
    @Override
    public byte[] getBody() {
        return new byte[0];
    }

    /**
     * Checks for success.
     *
     * @return true, if is success
     */
    @Override
    public boolean isSuccess() {
        return false;
    }

    /**
     * Gets the response string message.
     *
     * @return the response string message
     */
    @Override
    public String getResponseStringMessage() {
        return null;
    }

    /**
     * Gets the response Code message.
     *
     * @return the response Code message
     */
    @Override
    public String getResponseCodeMessage() {
        return null;
    }
}
