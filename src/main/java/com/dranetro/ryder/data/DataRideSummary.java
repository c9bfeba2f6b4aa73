/*
 * Holds a finished ride's details and moves them through an Android Bundle. buildBundle flattens a
 * DataFirebaseInitiatorTripRequest into a Bundle, turning times into formatted text, the trip and
 * wait times into whole quotients of 60, and the distance into a whole quotient of 1000.
 * getDataFromBundle reads the same keys back into a new instance. Only keys that buildBundle
 * writes reach the rebuilt object, so every other field keeps its default.
 */
package com.dranetro.ryder.data;

import android.os.Bundle;

import com.dranetro.ryder.utils.DateUtil;
import com.dranetro.ryder.utils.Log;

import java.lang.reflect.Field;

public class DataRideSummary {
    /**
     * Log tag passed to the debug calls in both bundle methods.
     */
    private static final String TAG = "RYA:DataRideSummary";

    /**
     * The Bundle stores each value under the constant's string, not its name, and buildBundle and
     * getDataFromBundle must use the same constant for each value.
     */
    private static final String KEY_OPERATOR = "OPERATOR";
    private static final String KEY_START_PLACE = "START_PLACE";
    private static final String KEY_END_PLACE = "END_PLACE";
    private static final String KEY_CAB_TYPE = "CAB_TYPE";
    private static final String KEY_TIME_DATE = "TIME_DATE";
    private static final String KEY_ARRIVAL_TIME = "ARRIVAL_TIME";
    private static final String KEY_RIDE_TIME = "RIDE_TIME";
    private static final String KEY_WAIT_TIME = "WAIT_TIME";
    private static final String KEY_ACTUAL_FARE = "ACTUAL_FARE";
    private static final String KEY_CASH_FROM_WALLET = "CASH_FROM_WALLET";
    private static final String KEY_EXTRA_HOURS = "EXTRA_HOURS";
    private static final String KEY_EXTRA_KILOMETERS = "EXTRA_KILOMETERS";
    private static final String KEY_PAYABLE_FARE = "KEY_PAYABLE_FARE";
    private static final String KEY_DRIVER_NAME = "DRIVER_NAME";
    private static final String KEY_DRIVER_ID = "DRIVER_ID";
    private static final String KEY_DRIP_ID = "TRIP_ID";
    private static final String KEY_TRIP_REQUEST_ID = "TRIP_REQUEST_ID";
    private static final String KEY_BOOKING_ID = "BOOKING_ID";
    private static final String KEY_JOURNEY_ID = "KEY_JOURNEY_ID";
    private static final String KEY_START_TIME = "KEY_START_TIME";
    private static final String KEY_END_TIME = "KEY_END_TIME";
    private static final String KEY_FARE_CHART_CLASSIFICATION_NAME = "KEY_FARE_CHART_CLASSIFICATION_NAME";
    private static final String KEY_DISTANCE = "KEY_DISTANCE";
    private static final String KEY_START_TIME_LONG = "KEY_START_TIME_LONG";
    private static final String KEY_END_TIME_LONG = "KEY_END_TIME_LONG";
    private static final String KEY_TARIFF = "KEY_TARIFF";
    private static final String KEY_MODE = "KEY_MODE";

    /**
     * String fields default to "", but getDataFromBundle replaces them with null when a key is
     * missing.
     */
    private String operator = "";
    private String startPlace = "";
    private String endPlace = "";
    private String cabType = "";
    private String timeDate = "";


    /**
     * Copied straight from the booking's total fare and total fare payable.
     */
    private float actualFare;
    private float payableFare;

    private String driverName = "";
    private String driverId = "";
    private String tripId = "";
    private String tripRequestId = "";
    private String bookingId = "";
    private String journeyId = "";
    private String startTime = "";
    private String endTime = "";
    private long startTimeLong = 0;
    private long endTimeLong = 0;
    /**
     * Holds the whole number from buildBundle's division of the booking distance by 1000; for
     * example, 2499 gives 2.
     */
    private int distance = 0;
    private String fareChartClassificationName = "";
    private String tariff = "";
    private String mode = "";


    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public String getCabType() {
        return cabType;
    }

    public void setCabType(String cabType) {
        this.cabType = cabType;
    }

    public String getTimeDate() {
        return timeDate;
    }

    public void setTimeDate(String timeDate) {
        this.timeDate = timeDate;
    }

    /**
     * rideTime and waitTime receive the booking's trip and wait times divided by 60 in
     * buildBundle; arrivalTime is set only through its setter.
     */
    private int arrivalTime;
    private int rideTime;
    private int waitTime;

    public int getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(int arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public int getRideTime() {
        return rideTime;
    }

    public void setRideTime(int rideTime) {
        this.rideTime = rideTime;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public float getActualFare() {
        return actualFare;
    }

    public void setActualFare(float actualFare) {
        this.actualFare = actualFare;
    }

    public float getCashFromWallet() {
        return cashFromWallet;
    }

    public void setCashFromWallet(float cashFromWallet) {
        this.cashFromWallet = cashFromWallet;
    }

    private float cashFromWallet;

    private float extraHours;
    private float extraKilometers;

    public float getExtraHours() {
        return extraHours;
    }

    public void setExtraHours(float extraHours) {
        this.extraHours = extraHours;
    }

    public float getExtraKilometers() {
        return extraKilometers;
    }

    public void setExtraKilometers(float extraKilometers) {
        this.extraKilometers = extraKilometers;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getTripRequestId() {
        return tripRequestId;
    }

    public void setTripRequestId(String tripRequestId) {
        this.tripRequestId = tripRequestId;
    }

    public String getBookingId() {
        return bookingId;
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public float getPayableFare() {
        return payableFare;
    }

    public void setPayableFare(float payableFare) {
        this.payableFare = payableFare;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public long getStartTimeLong() {
        return startTimeLong;
    }

    public void setStartTimeLong(long startTimeLong) {
        this.startTimeLong = startTimeLong;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getEndTimeLong() {
        return endTimeLong;
    }

    public void setEndTimeLong(long endTimeLong) {
        this.endTimeLong = endTimeLong;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public String getFareChartClassificationName() {
        return fareChartClassificationName;
    }

    public void setFareChartClassificationName(String fareChartClassificationName) {
        this.fareChartClassificationName = fareChartClassificationName;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getTariff() {
        return tariff;
    }

    public void setTariff(String tariff) {
        this.tariff = tariff;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Each value comes from a chain of getters, so the request and every nested booking, operator
     * product type, operator, initiator, start, destination, acceptor, user and fare chart object
     * must be non-null. Otherwise a NullPointerException is thrown before the bundle is returned.
     */
    public static Bundle buildBundle(DataFirebaseInitiatorTripRequest dataFirebaseInitiatorTripRequest) {
        Bundle bundle = new Bundle();

        // Logs the whole request through its string form before any field is read.
        Log.d(TAG, "DataRideSummary " + dataFirebaseInitiatorTripRequest);

        bundle.putString(KEY_OPERATOR, dataFirebaseInitiatorTripRequest.getBooking().getOperator_product_type().getOperator().getName());
        bundle.putString(KEY_START_PLACE, dataFirebaseInitiatorTripRequest.getInitiator().getStart().getAddress());
        bundle.putString(KEY_END_PLACE, dataFirebaseInitiatorTripRequest.getInitiator().getDestination().getAddress());
        bundle.putString(KEY_CAB_TYPE, dataFirebaseInitiatorTripRequest.getBooking().getOperator_product_type().getName());
        // The pattern gives a 12-hour hour and minutes with an AM/PM marker, then the day, short
        // month name and four-digit year. KEY_START_TIME below gets the same text from the same
        // start_at.
        bundle.putString(KEY_TIME_DATE, DateUtil.convertFromUTC(dataFirebaseInitiatorTripRequest.getBooking().getStart_at(),"hh:mm a , dd MMM yyyy"));

        // The cast applies to the getter's result before the integer division, so 125.9 first
        // truncates to 125, and 125 / 60 then gives 2.
        bundle.putInt(KEY_RIDE_TIME, (int) dataFirebaseInitiatorTripRequest.getBooking().getTrip_time() / 60);
        bundle.putInt(KEY_WAIT_TIME, (int) dataFirebaseInitiatorTripRequest.getBooking().getWait_time() / 60);
        bundle.putFloat(KEY_ACTUAL_FARE, dataFirebaseInitiatorTripRequest.getBooking().getTotal_fare());
        bundle.putFloat(KEY_PAYABLE_FARE, dataFirebaseInitiatorTripRequest.getBooking().getTotal_fare_payable());

        bundle.putString(KEY_DRIVER_NAME, dataFirebaseInitiatorTripRequest.getAcceptor().getUser().getName());
        // Concatenating with "" turns numeric ids into text and turns a null value into the string
        // null rather than failing.
        bundle.putString(KEY_DRIVER_ID, "" + dataFirebaseInitiatorTripRequest.getAcceptor().getUser().getId());
        bundle.putString(KEY_TRIP_REQUEST_ID, "" + dataFirebaseInitiatorTripRequest.getId());
        bundle.putString(KEY_BOOKING_ID, "" + dataFirebaseInitiatorTripRequest.getBooking().getOperator_booking_reference());
        bundle.putString(KEY_JOURNEY_ID, "" + dataFirebaseInitiatorTripRequest.getInitiator().getJourney_id());
        // The fare chart classification name is also stored under KEY_MODE, so mode and
        // fareChartClassificationName end up equal after a round trip.
        bundle.putString(KEY_FARE_CHART_CLASSIFICATION_NAME, dataFirebaseInitiatorTripRequest.getInitiator().getFare_chart_classification_name());
        bundle.putString(KEY_START_TIME, DateUtil.convertFromUTC(dataFirebaseInitiatorTripRequest.getBooking().getStart_at(),"hh:mm a , dd MMM yyyy"));
        bundle.putString(KEY_END_TIME, DateUtil.convertFromUTC(dataFirebaseInitiatorTripRequest.getBooking().getEnd_at(),"hh:mm a , dd MMM yyyy"));

        // Logs the same truncated distance that the next line stores.
        Log.d(TAG,        " here (int) (tripRequest.getBooking().getDistance() / 1000) " +
                ((int) (dataFirebaseInitiatorTripRequest.getBooking().getDistance()/1000.0f)));

        // Divides by 1000.0f and then truncates, so 2499 becomes 2.499 and is stored as 2, and any
        // distance below 1000 becomes 0.
        bundle.putInt(KEY_DISTANCE, (int)(dataFirebaseInitiatorTripRequest.getBooking().getDistance() / 1000.0f));
        // Tariff is the description of the booking's operator fare chart.
        bundle.putString(KEY_TARIFF, dataFirebaseInitiatorTripRequest.getBooking().getOperator_fare_chart().getDescription());
        bundle.putString(KEY_MODE, dataFirebaseInitiatorTripRequest.getInitiator().getFare_chart_classification_name());
        return bundle;

    }

    /**
     * Returns null for a null bundle. A missing string key sets null, a missing int key sets 0 and
     * a missing float key sets 0.0, so a bundle from elsewhere gives nulls in place of the ""
     * defaults. Fields buildBundle never writes, such as arrivalTime, cashFromWallet, extraHours,
     * extraKilometers, tripId and the long times, stay at their defaults.
     */
    public static DataRideSummary getDataFromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        } else {
            DataRideSummary dataRideSummary = new DataRideSummary();

            dataRideSummary.setOperator(bundle.getString(KEY_OPERATOR));
            dataRideSummary.setStartPlace(bundle.getString(KEY_START_PLACE));
            dataRideSummary.setEndPlace(bundle.getString(KEY_END_PLACE));
            dataRideSummary.setCabType(bundle.getString(KEY_CAB_TYPE));
            // timeDate and startTime are read separately, though buildBundle fills both from
            // start_at.
            dataRideSummary.setTimeDate(bundle.getString(KEY_TIME_DATE));
            dataRideSummary.setRideTime(bundle.getInt(KEY_RIDE_TIME));
            dataRideSummary.setWaitTime(bundle.getInt(KEY_WAIT_TIME));
            dataRideSummary.setActualFare(bundle.getFloat(KEY_ACTUAL_FARE));
            dataRideSummary.setPayableFare(bundle.getFloat(KEY_PAYABLE_FARE));

            dataRideSummary.setDriverName(bundle.getString(KEY_DRIVER_NAME));
            dataRideSummary.setDriverId(bundle.getString(KEY_DRIVER_ID));
            dataRideSummary.setTripRequestId(bundle.getString(KEY_TRIP_REQUEST_ID));
            dataRideSummary.setBookingId(bundle.getString(KEY_BOOKING_ID));
            dataRideSummary.setJourneyId(bundle.getString(KEY_JOURNEY_ID));
            dataRideSummary.setFareChartClassificationName(bundle.getString(KEY_FARE_CHART_CLASSIFICATION_NAME));
            dataRideSummary.setStartTime(bundle.getString(KEY_START_TIME));
            dataRideSummary.setEndTime(bundle.getString(KEY_END_TIME));
            dataRideSummary.setDistance(bundle.getInt(KEY_DISTANCE));
            dataRideSummary.setTariff(bundle.getString(KEY_TARIFF));
            dataRideSummary.setMode(bundle.getString(KEY_MODE));

            // Logs the rebuilt object through the reflective toString below.
            Log.d(TAG, "getDataFromBundle " + dataRideSummary);
            return dataRideSummary;
        }
    }


    /**
     * Emits the class name and one name: value line per declared field, including statics such as
     * TAG and the KEY_* constants. A failed read is printed to standard output, and that line ends
     * after the colon.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        String newLine = System.getProperty("line.separator");
        result.append(this.getClass().getName());
        result.append(" Object {");
        result.append(newLine);
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            result.append("  ");
            try {
                result.append(field.getName());
                result.append(": ");
                //requires access to private field:
                result.append(field.get(this));
            } catch (IllegalAccessException ex) {
                System.out.println(ex);
            }
            result.append(newLine);
        }
        result.append("}");
        return result.toString();
    }

}
