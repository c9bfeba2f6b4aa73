/*
 * Holds the start, destination, mode, seat and fare-package details of a new trip and turns them
 * into one JSON object nested under the "trip" key. setStartLocation and setDestinationLocation
 * copy a DataLocation's id, coordinates and address into flat fields. getBody reads only those
 * flat fields, so a trip can be filled either from locations or through the single-value setters.
 * isSuccess checks the responseCode inherited from BaseNetData against HTTP 200, and toString
 * dumps every declared field by reflection.
 */
package com.dranetro.ryder.netdata;

import com.dranetro.ryder.data.DataLocation;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Request Details: To create a new trip
 */
public class NetDataCreateTrip extends BaseNetData implements Serializable{
    /**
     * Log tag used when getBody catches an exception.
     */
    private static final String TAG = "RYA:NDCreateTrip";
    /**
     * Root key of the body; every request parameter sits in one object under it.
     */
    private static final String OBJECT_KEY = "trip";
    private static final String PARAM_START_TIME = "start_time";
    private static final String PARAM_MODE = "mode";
    private static final String PARAM_NUMBER_OF_PASSENGERS = "number_of_passengers";
    private static final String PARAM_NUMBER_OF_SEATS = "number_of_seats";
    /**
     * Values a caller may pass to setMode; nothing in this class checks that mode is one of them.
     */
    public static final String VALUE_MODE_DRIVING = "driving";
    public static final String VALUE_MODE_HITCHING = "hitching";
    /**
     * Values for setFareChartClassificationName; whichever string is set is sent without being
     * checked against this list.
     */
    public static final String PACKAGE_P2P = "p2p";
    public static final String PACKAGE_2HR20KM = "2hr20km";
    public static final String PACKAGE_4HR40KM = "4hr40km";
    public static final String PACKAGE_6HR60KM = "6hr60km";
    public static final String PACKAGE_8HR80KM = "8hr80km";
    public static final String PACKAGE_10HR100KM = "10hr100km";
    public static final String PACKAGE_12HR120KM = "12hr120km";
    public static final String PACKAGE_AIRPORT = "airport";

    private DataLocation startLocation, destinationLocation;
    /**
     * Defaults to PACKAGE_P2P, so the body carries a fare chart classification even when the
     * caller never sets one.
     */
    private String fareChartClassificationName = PACKAGE_P2P;


    /**
     * tripId, startTimeString, the two place names and destinationLabel are only stored and
     * returned by their accessors; getBody does not include them.
     */
    private String tripId;
    private String startId;
    private String startTimeString;
    private String destinationId;
    private String startPlaceName, destinationPlaceName;
    private String destinationLabel;
    /**
     * Primitive doubles start at 0.0, so an unset coordinate is sent as 0 rather than left out of
     * the body.
     */
    private double startLat;
    private double startLng;
    private String startAddress;
    private String destinationAddress;
    private double destinationLat;
    private double destinationLng;
    private String mode;
    /**
     * Primitive ints start at 0, so an unset passenger or seat count is sent as 0.
     */
    private int numberOfPassengers;
    private int numberOfSeats;
    /**
     * vehicleId and legUid start as empty strings, so their keys are always present in the body
     * unless a caller sets them to null.
     */
    private String vehicleId = "";
    private String legUid = "";

    private static final String PARAM_START_ID = "start_id";
    private static final String PARAM_START_LATITUDE = "start_latitude";
    private static final String PARAM_START_LONGITUDE = "start_longitude";
    private static final String PARAM_START_ADDRESS = "start_address";
    private static final String PARAM_START_FULL_ADDRESS = "start_full_address";
    private static final String PARAM_DESTINATION_LATITUDE = "destination_latitude";
    private static final String PARAM_DESTINATION_LONGITUDE = "destination_longitude";
    private static final String PARAM_DESTINATION_ADDRESS = "destination_address";
    private static final String PARAM_DESTINATION_FULL_ADDRESS = "destination_full_address";
    private static final String PARAM_VEHICLE_ID = "vehicle_id";
    private static final String PARAM_FARE_CHART_CLASSIFICATION_NAME = "fare_chart_classification_name";
    private static final String PARAM_LEG_UID= "leg_uid";

    private static final String PARAM_DESTINATION_ID = "destination_id";

    /**
     * Boxed so it can be null; JSONObject.put removes the key for a null value, so an unset start
     * time is left out of the body instead of being sent.
     */
    private Long startTime;

    public DataLocation getStartLocation() {
        return startLocation;
    }

    /**
     * Copies the location's id, latitude, longitude and address into the flat fields that getBody
     * sends. A null argument is stored and then throws on the first getter call. Calling
     * setStartLat or a similar setter afterwards overrides the copied value, while a call made
     * before this setter is overwritten by it.
     */
    public void setStartLocation(DataLocation startLocation) {
        this.startLocation = startLocation;

        // Fill All Parameters
        startId = startLocation.getLocationId();
        startLat = startLocation.getLat();
        startLng = startLocation.getLng();
        startAddress = startLocation.getAddress();

    }

    public DataLocation getDestinationLocation() {
        return destinationLocation;
    }

    /**
     * Mirrors setStartLocation for the destination fields, with the same null and call-order
     * behaviour.
     */
    public void setDestinationLocation(DataLocation destinationLocation) {
        this.destinationLocation = destinationLocation;

        // Fill All Parameters

        destinationId = destinationLocation.getLocationId();
        destinationLat = destinationLocation.getLat();
        destinationLng = destinationLocation.getLng();
        destinationAddress = destinationLocation.getAddress();
    }

    public String getStartPlaceName() {
        return startPlaceName;
    }

    public void setStartPlaceName(String startPlaceName) {
        this.startPlaceName = startPlaceName;
    }

    public String getDestinationPlaceName() {
        return destinationPlaceName;
    }

    public void setDestinationPlaceName(String destinationPlaceName) {
        this.destinationPlaceName = destinationPlaceName;
    }


    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getStartTimeString() {
        return startTimeString;
    }

    public void setStartTimeString(String startTimeString) {
        this.startTimeString = startTimeString;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getStartId() {
        return startId;
    }

    public void setStartId(String startId) { this.startId = startId; }

    public double getStartLat() {
        return startLat;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public double getStartLng() {
        return startLng;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public double getDestinationLat() {
        return destinationLat;
    }

    public void setDestinationLat(double destinationLat) {
        this.destinationLat = destinationLat;
    }

    public double getDestinationLng() {
        return destinationLng;
    }

    public void setDestinationLng(double destinationLng) {
        this.destinationLng = destinationLng;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getNumberOfPassengers() {
        return numberOfPassengers;
    }

    public void setNumberOfPassengers(int numberOfPassengers) {
        this.numberOfPassengers = numberOfPassengers;
    }

    public int getNumberOfSeats() {
        return numberOfSeats;
    }

    public void setNumberOfSeats(int numberOfSeats) {
        this.numberOfSeats = numberOfSeats;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getFareChartClassificationName() {
        return fareChartClassificationName;
    }

    public void setFareChartClassificationName(String fareChartClassificationName) {
        this.fareChartClassificationName = fareChartClassificationName;
    }

    public String getDestinationLabel() {
        return destinationLabel;
    }

    public void setDestinationLabel(String destinationLabel) {
        this.destinationLabel = destinationLabel;
    }

    public String getLegUid() {
        return legUid;
    }

    public void setLegUid(String legUid) {
        this.legUid = legUid;
    }

    @Override
    public String getUrl() {
        return "https://api.tripservice.example/trips.json";
    }

    @Override
    public byte[] getBody() {
        // Builds the inner object key by key. Null values, such as an unset startTime, mode or
        // location id, are dropped by JSONObject.put rather than written as JSON null.
        JSONObject paramValues = new JSONObject();
        try {
            paramValues.put(PARAM_START_TIME, startTime);
            paramValues.put(PARAM_START_ID, startId);
            paramValues.put(PARAM_DESTINATION_ID, destinationId);
            paramValues.put(PARAM_START_LATITUDE, startLat);
            paramValues.put(PARAM_START_LONGITUDE, startLng);
            // Each address goes out twice: the short key gets the result of Util.getShortAddress,
            // and the full key gets the unchanged string.
            paramValues.put(PARAM_START_ADDRESS, Util.getShortAddress(startAddress));
            paramValues.put(PARAM_START_FULL_ADDRESS, startAddress);
            paramValues.put(PARAM_DESTINATION_LATITUDE, destinationLat);
            paramValues.put(PARAM_DESTINATION_LONGITUDE, destinationLng);
            paramValues.put(PARAM_DESTINATION_ADDRESS, Util.getShortAddress(destinationAddress));
            paramValues.put(PARAM_DESTINATION_FULL_ADDRESS, destinationAddress);
            paramValues.put(PARAM_MODE, mode);
            paramValues.put(PARAM_NUMBER_OF_PASSENGERS, numberOfPassengers);
            paramValues.put(PARAM_NUMBER_OF_SEATS, numberOfSeats);
            paramValues.put(PARAM_VEHICLE_ID, vehicleId);
            paramValues.put(PARAM_LEG_UID, legUid);
            paramValues.put(PARAM_FARE_CHART_CLASSIFICATION_NAME, fareChartClassificationName);

            // Wraps the parameters as a single object under OBJECT_KEY before serialising.
            JSONObject params = new JSONObject();
            params.put(OBJECT_KEY, paramValues);

            return Util.getByteFromJSON(params);
        } catch (Exception e) {
            Log.e(TAG, "Exception e ", e);
        }
        // Reached only after an exception above has been logged; the caller receives a zero-length
        // body instead of an error.
        return new byte[0];
    }

    @Override
    public boolean isSuccess() {
        // Only 200 counts as success; any other code, including 201, is reported as failure.
        return responseCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    public String getResponseStringMessage() {
        // Neither message accessor derives text from the response; both return null.
        return null;
    }

    @Override
    public String getResponseCodeMessage() {
        return null;
    }

    /**
     * Prints the fields declared in this class with their values.
     *
     * @see Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Uses the platform line separator so the dump shows one field per line on the running
        // system.
        String newLine = System.getProperty("line.separator");

        // Starts with the runtime class name, taken from getClass rather than a fixed string.
        result.append(this.getClass().getName());
        result.append(" Object {");
        result.append(newLine);

        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = this.getClass().getDeclaredFields();
        Field field;

        //print field names paired with their values
        for (int i = 0; i < fields.length; i++){
            // getDeclaredFields also returns the static constants, so their names and values
            // appear alongside the instance fields. The platform does not guarantee any order for
            // the array.
            result.append("  ");
            try {
                field = fields[i];

                result.append(field.getName());
                result.append(": ");
                //requires access to private field:
                result.append(field.get(this));
            }
            catch ( IllegalAccessException ex ) {
                // When a field cannot be read, the exception goes to standard output and that
                // field's line ends after its name, with no value.
                System.out.println(ex);
            }
            result.append(newLine);
        }
        result.append("}");

        return result.toString();
    }
}
