/*
 * Turns the initiator, acceptor, operator product type, fare chart, city, coupon code and seat
 * count of a trip request into a JSON body. The body has two top-level objects: one under
 * "trip_request", holding a nested additional_data object, and a separate one under "trip". The
 * fields are set only through plain accessors and read by getBody. isSuccess compares the
 * inherited responseCode with HTTP 201, and toString lists this class's declared fields by
 * reflection.
 */
package com.dranetro.ryder.netdata;

import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.utils.Util;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class NetDataCreateTripRequest extends BaseNetData implements Serializable{

    private static final String TAG = "RYA:NDCreateTripRequest";

    private static final String OBJECT_KEY = "trip_request"; // Root

    private static final String TRIP = "trip"; // Second root, next to OBJECT_KEY

    private static final String PARAM_INITIATOR_ID = "initiator_id";
    private static final String PARAM_ACCEPTOR_ID = "acceptor_id";
    private static final String PARAM_OPERATOR_PRODUCT_TYPE_ID = "operator_product_type_id";
    private static final String PARAM_OPERATOR_FARE_CHART_ID = "operator_fare_chart_id";
    private static final String PARAM_CITY = "city";

    private static final String PARAM_COUPON_CODE = "coupon_code";

    private static final String PARAM_ADDITIONAL_DATA = "additional_data"; // Sub root

    // Trip object
    private static final String PARAM_NUMBER_OF_SEATS = "number_of_passengers";

    /**
     * These ids and city are sent as given; a null value leaves its key out of trip_request,
     * because JSONObject.put drops nulls.
     */
    private String initiatorId;
    private String acceptorId;
    private String operatorProductType;
    private String operatorFareChartId;
    private String city;
    private int numberOfSeats = 1; // Default is 1
    /**
     * Empty by default, so additional_data always holds a coupon_code key unless a caller sets the
     * code to null.
     */
    private String couponCode = "";


    public String getInitiatorId() {
        return initiatorId;
    }

    public void setInitiatorId(String initiatorId) {
        this.initiatorId = initiatorId;
    }

    public String getAcceptorId() {
        return acceptorId;
    }

    public void setAcceptorId(String acceptorId) {
        this.acceptorId = acceptorId;
    }

    public String getOperatorProductType() {
        return operatorProductType;
    }

    public void setOperatorProductType(String operatorProductType) {
        this.operatorProductType = operatorProductType;
    }

    public String getOperatorFareChartId() {
        return operatorFareChartId;
    }

    public void setOperatorFareChartId(String operatorFareChartId) {
        this.operatorFareChartId = operatorFareChartId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getNumberOfSeats() {
        return numberOfSeats;
    }

    public void setNumberOfSeats(int numberOfSeats) {
        this.numberOfSeats = numberOfSeats;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    @Override
    public String getUrl() {
        return "https://api.tripservice.example/trip_requests.json";
    }

    @Override
    public byte[] getBody() {

        JSONObject paramValues = new JSONObject();

        try {
            paramValues.put(PARAM_INITIATOR_ID, initiatorId);
            paramValues.put(PARAM_ACCEPTOR_ID, acceptorId);
            paramValues.put(PARAM_OPERATOR_PRODUCT_TYPE_ID, operatorProductType);
            paramValues.put(PARAM_OPERATOR_FARE_CHART_ID, operatorFareChartId);
            paramValues.put(PARAM_CITY, city);

            // The coupon code sits one level deeper, inside an additional_data object within
            // trip_request.
            JSONObject additionValues = new JSONObject();
            additionValues.put(PARAM_COUPON_CODE, couponCode);

            paramValues.put(PARAM_ADDITIONAL_DATA, additionValues);

            // The seat count goes in a separate top-level trip object beside trip_request, not
            // inside it.
            JSONObject tripValues = new JSONObject();
            tripValues.put(PARAM_NUMBER_OF_SEATS, numberOfSeats);

            JSONObject params = new JSONObject();
            params.put(OBJECT_KEY, paramValues);
            params.put(TRIP, tripValues);

            return Util.getByteFromJSON(params);
        } catch (Exception e) {
            Log.e(TAG, "Exception e ", e);
        }
        // Reached only when building or serialising threw; the exception has been logged and the
        // caller gets a zero-length body.
        return new byte[0];
    }

    @Override
    public boolean isSuccess() {
        // Only 201 counts as success; a 200 response is reported as failure.
        return responseCode == HttpURLConnection.HTTP_CREATED;
    }

    @Override
    public String getResponseStringMessage() {
        // Both message accessors return null, so callers get no text from this request.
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
        String newLine = System.getProperty("line.separator");

        result.append(this.getClass().getName());
        result.append(" Object {");
        result.append(newLine);

        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = this.getClass().getDeclaredFields();
        Field field;

        //print field names paired with their values
        for (int i = 0; i < fields.length; i++){
            // As in the trip class, the static constants such as TAG and the key names are listed
            // too, because getDeclaredFields returns them.
            result.append("  ");
            try {
                field = fields[i];

                result.append(field.getName());
                result.append(": ");
                //requires access to private field:
                result.append(field.get(this));
            }
            catch ( IllegalAccessException ex ) {
                System.out.println(ex);
            }
            result.append(newLine);
        }
        result.append("}");

        return result.toString();
    }
}
