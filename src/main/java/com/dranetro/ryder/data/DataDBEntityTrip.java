/*
 * Holds one trip record built from a server trip JSON object. initFromJSON walks the trip, the
 * first entry of its initiator trip requests and that request's booking, and copies values in
 * through the setters. It then calls updateExtraDetails, which packs 21 display fields into the
 * extraDetailsObj JSON string. setExtraDetailsObj does the reverse by calling unPackExtraData,
 * which overwrites those same fields from the string. The fields and the string therefore match
 * only if updateExtraDetails runs after any direct field change, and setExtraDetailsObj runs
 * before any setters whose values must survive.
 */
package com.dranetro.ryder.data;

import com.dranetro.ryder.utils.DateUtil;
import com.dranetro.ryder.utils.Util;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.json.JSONObject;

public class DataDBEntityTrip extends MyData implements Serializable{

    private static final String TAG = "RYA:"+DataDBEntityTrip.class.getSimpleName();
    /**
     * Starts as an empty string rather than null, unlike the other String fields, and is not among
     * the keys packed into extraDetailsObj.
     */
    private String fareChartClassificationName = "";

    public String getFareChartClassificationName() {
        return fareChartClassificationName;
    }
    public void setFareChartClassificationName(String fareChartClassificationName) {
        this.fareChartClassificationName = fareChartClassificationName;
    }

    public String getRawJSONObject() {
        return rawJSONObject;
    }

    public void setRawJSONObject(String rawJSONObject) {
        this.rawJSONObject = rawJSONObject;
    }

    /**
     * The whole trip JSON as initFromJSON received it, stored as the JSONObject's toString() text;
     * neither packing method reads or writes it.
     */
    private String rawJSONObject;

    /**
     * JSON text holding the packed display fields; its keys are defined only by updateExtraDetails
     * (writer) and unPackExtraData (reader).
     */
    private String extraDetailsObj;
    private String tripId;
    private String tripRequestId;
    /**
     * Filled from the booking's operator_booking_reference, and packed under the key "booking_id".
     */
    private String bookingId ;

    public String getExtraDetailsObj() {
        return extraDetailsObj;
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


    /**
     * Unpacks at once, so every packed field (places, times, fares, bookingId and the rest) is
     * replaced by the values in the new string; call it before, not after, setters whose values
     * must be kept.
     */
    public void setExtraDetailsObj(String extraDetailsObj) {
        this.extraDetailsObj = extraDetailsObj;
        unPackExtraData();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public String getCabType() {
        return cabType;
    }

    public void setCabType(String cabType) {
        this.cabType = cabType;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getRideTime() {
        return rideTime;
    }

    public void setRideTime(String rideTime) {
        this.rideTime = rideTime;
    }

    public String getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(String waitTime) {
        this.waitTime = waitTime;
    }

    public String getFair() {
        return fair;
    }

    public void setFair(String fair) {
        this.fair = fair;
    }

    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public String getDistanceTillDrop() {
        return distanceTillDrop;
    }

    public void setDistanceTillDrop(String distanceTillDrop) {
        this.distanceTillDrop = distanceTillDrop;
    }

    public String getDistanceAdjusted() {
        return distanceAdjusted;
    }

    public void setDistanceAdjusted(String distanceAdjusted) {
        this.distanceAdjusted = distanceAdjusted;
    }

    public String getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(String baseFare) {
        this.baseFare = baseFare;
    }

    public String getFareForExtraHours() {
        return fareForExtraHours;
    }

    public void setFareForExtraHours(String fareForExtraHours) {
        this.fareForExtraHours = fareForExtraHours;
    }

    public String getFareForExtraKms() {
        return fareForExtraKms;
    }

    public void setFareForExtraKms(String fareForExtraKms) {
        this.fareForExtraKms = fareForExtraKms;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Builds a new JSONObject from the current field values, so it must be rerun after any of them
     * change or extraDetailsObj keeps stale values. The keys mix camelCase and snake_case
     * (start_time, end_time, booking_id), and each must match the key read back in unPackExtraData
     * or that field is lost on a round trip. Status, id, tripId, tripRequestId and
     * fareChartClassificationName are not included.
     */
    public void updateExtraDetails() {
        JSONObject jo = new JSONObject();

        Util.insertStringToJSON(jo,"cabType", cabType);
        Util.insertStringToJSON(jo,"arrivalTime", arrivalTime);
        Util.insertStringToJSON(jo,"rideTime", rideTime);
        Util.insertStringToJSON(jo,"waitTime", waitTime);
        Util.insertStringToJSON(jo,"fair", fair);
        Util.insertStringToJSON(jo,"packageType", packageType);
        Util.insertStringToJSON(jo,"pickUpTime", pickUpTime);
        Util.insertStringToJSON(jo,"distanceTillDrop", distanceTillDrop);
        Util.insertStringToJSON(jo,"distanceAdjusted", distanceAdjusted);
        Util.insertStringToJSON(jo,"baseFare", baseFare);
        Util.insertStringToJSON(jo,"fareForExtraHours", fareForExtraHours);
        Util.insertStringToJSON(jo,"fareForExtraKms", fareForExtraKms);
        Util.insertStringToJSON(jo,"mode", mode);
        Util.insertStringToJSON(jo,"operator", operator);
        Util.insertStringToJSON(jo,"fromPlace", fromPlace);
        Util.insertStringToJSON(jo,"toPlace", toPlace);
        Util.insertStringToJSON(jo,"time", time);
        Util.insertStringToJSON(jo,"dist", dist);

        Util.insertStringToJSON(jo,"start_time", startTime);
        Util.insertStringToJSON(jo,"end_time", endTime);
        Util.insertStringToJSON(jo,"booking_id", bookingId);


        // Replaces the previous string outright rather than merging, so any other keys it held are
        // dropped.
        extraDetailsObj = jo.toString();

    }
    /**
     * Mirror of updateExtraDetails: reads each key back into its field and overwrites whatever the
     * field held. What a field receives when its key is absent, or the string does not parse, is
     * decided by the Util helpers, not by this method.
     */
    public void unPackExtraData() {
        JSONObject jo = Util.getJSONFromString(extraDetailsObj);
        cabType = Util.getStringFromJson(jo,"cabType");
        arrivalTime = Util.getStringFromJson(jo,"arrivalTime");
        rideTime = Util.getStringFromJson(jo,"rideTime");
        waitTime = Util.getStringFromJson(jo,"waitTime");
        fair = Util.getStringFromJson(jo,"fair");
        packageType = Util.getStringFromJson(jo,"packageType");
        pickUpTime = Util.getStringFromJson(jo,"pickUpTime");
        distanceTillDrop = Util.getStringFromJson(jo,"distanceTillDrop");
        distanceAdjusted = Util.getStringFromJson(jo,"distanceAdjusted");
        baseFare = Util.getStringFromJson(jo,"baseFare");
        fareForExtraHours = Util.getStringFromJson(jo,"fareForExtraHours");
        fareForExtraKms = Util.getStringFromJson(jo,"fareForExtraKms");
        mode = Util.getStringFromJson(jo,"mode");
        operator = Util.getStringFromJson(jo,"operator");
        fromPlace = Util.getStringFromJson(jo,"fromPlace");
        toPlace = Util.getStringFromJson(jo,"toPlace");
        time = Util.getStringFromJson(jo,"time");
        dist = Util.getStringFromJson(jo,"dist");

        startTime  = Util.getStringFromJson(jo,"start_time");
        endTime  = Util.getStringFromJson(jo,"end_time");
        bookingId  = Util.getStringFromJson(jo,"booking_id");
    }


    /**
     * Numeric form of the trip's "id"; tripId holds the same value as text.
     */
    private long id;

    private String status;
    private String fromPlace;
    private String toPlace;
    private String time;
    private String dist;
    private String cabType;
    private String arrivalTime;
    private String rideTime;
    private String waitTime;
    private String fair;
    private String packageType;
    private String pickUpTime;
    private String distanceTillDrop;
    private String distanceAdjusted;
    private String baseFare;
    private String fareForExtraHours;
    private String fareForExtraKms;
    private String mode;
    private String operator;

    private String startTime;
    private String endTime;


    /**
     * Parses the string first, and a null from the parse helper gives null instead of a
     * half-filled object.
     */
    public static DataDBEntityTrip initFromJSON(String rawJSON) {
        JSONObject jo = Util.getJSONFromString(rawJSON);
        DataDBEntityTrip dataDBEntityTrip = jo==null?null:initFromJSON(jo);
        return dataDBEntityTrip;
    }

    /**
     * A null object gives null. Otherwise every lookup below goes through Util helpers, including
     * lookups on nested objects that may be missing from the JSON.
     */
    public static DataDBEntityTrip initFromJSON(JSONObject jo) {
        DataDBEntityTrip dataDBEntityTrip = null;
        if(jo!=null){
            dataDBEntityTrip = new DataDBEntityTrip();
            dataDBEntityTrip.setRawJSONObject(jo.toString());
            dataDBEntityTrip.setId(Util.getLongFromJson(jo,"id"));
            dataDBEntityTrip.setFareChartClassificationName(Util.getStringFromJson(jo,"fare_chart_classification_name"));

            dataDBEntityTrip.setTripId(Util.getStringFromJson(jo,"id"));

            dataDBEntityTrip.setMode(Util.getStringFromJson(jo,"mode"));
            dataDBEntityTrip.setStatus(Util.getStringFromJson(jo,"status"));

            // The default places are the trip's own start and destination addresses; the
            // completed-booking check below can replace them.
            dataDBEntityTrip.setFromPlace(Util.getStringFromJson(Util.getJSONFromJson(jo,"start"),"address"));
            dataDBEntityTrip.setToPlace(Util.getStringFromJson(Util.getJSONFromJson(jo,"destination"),"address"));
            // Only the first trip request in the array is read. Its booking then supplies the
            // booking id, times, distance, durations, fare, operator and cab type below.
            JSONObject tripRequestObj = Util.getJSONObjectFromJSONArray(Util.getJSONArrayFromJson(jo,"initiator_trip_requests"),0);
            dataDBEntityTrip.setTripRequestId(Util.getStringFromJson(tripRequestObj,"id"));
            JSONObject bookingObj = Util.getJSONFromJson(tripRequestObj, "booking");

            dataDBEntityTrip.setBookingId(Util.getStringFromJson(bookingObj,"operator_booking_reference"));

            // time and startTime are built from the same start_at value with the same pattern, so
            // they hold equal text.
            dataDBEntityTrip.setTime(
                    DateUtil.convertFromUTC(Util.getStringFromJson(bookingObj,"start_at"),"hh:mm a , dd MMM yyyy")
            );

            dataDBEntityTrip.setStartTime(
                    DateUtil.convertFromUTC(Util.getStringFromJson(bookingObj,"start_at"),"hh:mm a , dd MMM yyyy")
            );
            dataDBEntityTrip.setEndTime(
                    DateUtil.convertFromUTC(Util.getStringFromJson(bookingObj,"end_at"),"hh:mm a , dd MMM yyyy")
            );
            // Scales and truncates toward zero: a distance of 12500 gives 12.5 and is stored as
            // "12".
            dataDBEntityTrip.setDist("" + (int)(Util.getIntFromJson(bookingObj,"distance")*1d/1000d));
            // Divides by 60 and truncates: a trip_time of 185 gives 3.08 and is stored as "3", and
            // any value under 60 becomes "0".
            dataDBEntityTrip.setRideTime("" + (int)(Util.getIntFromJson(bookingObj,"trip_time")*1d/60));
            dataDBEntityTrip.setWaitTime("" + (int)(Util.getIntFromJson(bookingObj,"wait_time")*1d/60));
            dataDBEntityTrip.setArrivalTime("" + (int)(Util.getIntFromJson(bookingObj,"wait_time")*1d/60));
            // The float fare is cast to int, which drops the fraction, so 249.75 is stored as
            // "249".
            dataDBEntityTrip.setFair(""+(int)Util.getFloatFromJson(bookingObj,"total_fare"));

            // completed bookings carry the actual pickup and drop addresses
            if(Util.getStringFromJson(bookingObj,"status").equalsIgnoreCase("completed")) {
                dataDBEntityTrip.setFromPlace(Util.getStringFromJson(bookingObj,"start_address"));
                dataDBEntityTrip.setToPlace(Util.getStringFromJson(bookingObj,"end_address"));
            }

            // Operator and cab type are the name fields of the booking's nested operator and
            // operator_product_type objects.
            dataDBEntityTrip.setOperator(Util.getStringFromJson(Util.getJSONFromJson(bookingObj,"operator"),"name"));
            dataDBEntityTrip.setCabType(Util.getStringFromJson(Util.getJSONFromJson(bookingObj,"operator_product_type"),"name"));

            // Must stay last so the packed string includes every value set above, among them the
            // addresses replaced for completed bookings.
            dataDBEntityTrip.updateExtraDetails();

        }

        return dataDBEntityTrip;
    }

    /**
     * Prints each field declared in this class, the static TAG included, as "name: value" on its
     * own line, for example "  tripId: 42".
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        String newLine = System.getProperty("line.separator");

        result.append( this.getClass().getName() );
        result.append( " Object {" );
        result.append(newLine);

        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = this.getClass().getDeclaredFields();

        //print field names paired with their values
        for ( Field field : fields  ) {
            result.append("  ");
            // If IllegalAccessException is thrown, the name and ": " already appended stay in the
            // output with no value after them.
            try {
                result.append( field.getName() );
                result.append(": ");
                //requires access to private field:
                result.append( field.get(this) );
            } catch ( IllegalAccessException ex ) {
                System.out.println(ex);
            }
            result.append(newLine);
        }
        result.append("}");
        return result.toString();
    }
}
