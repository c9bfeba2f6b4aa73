/*
 * Builds the GET request for a trip's matching rides. The constructor fixes the trip id, and
 * setters pick the fare chart and the transportation type. getUrl combines them into the request
 * URL, and getBody sends nothing. setIsSharedTaxi and setEnumTransportationType write the same
 * type field, so when true is passed the later call wins.
 */
package com.dranetro.ryder.netdata;

import com.android.volley.Request;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.data.EnumTransportationType;

import java.lang.reflect.Field;

/**
 * This class holds data required to GET the available cab list
 */

public class NetDataGetMatchCabs extends BaseNetData {
    private static final String TAG = "RYA:NDGetMatchCabs";

    /**
     * Trip id that getUrl puts in place of the :id placeholder; only the constructor sets it.
     */
    private String id = "";
    /**
     * Added as operator_fare_chart_id to every URL, so a chart id that was never set sends an
     * empty value.
     */
    private String operatorFareChartId = "";
    private EnumTransportationType mEnumTransportationType = EnumTransportationType.TAXI;
    private boolean mIsSharedTaxi = false;

    public NetDataGetMatchCabs (String id) {
        this.id = id;
    }

    public String getOperatorFareChartId() {
        return operatorFareChartId;
    }

    public void setOperatorFareChartId(String operatorFareChartId) {
        this.operatorFareChartId = operatorFareChartId;
    }

    public EnumTransportationType getEnumTransportationType() {
        return mEnumTransportationType;
    }

    public void setEnumTransportationType(EnumTransportationType enumTransportationType) {
        this.mEnumTransportationType = enumTransportationType;
    }

    public boolean isSharedTaxi() {
        return mIsSharedTaxi;
    }

    public void setIsSharedTaxi(boolean isSharedTaxi) {
        this.mIsSharedTaxi = isSharedTaxi;
        // Passing false leaves the type unchanged, so an earlier SHARED_TAXI stays until
        // setEnumTransportationType changes it.
        if (this.mIsSharedTaxi) {
            this.mEnumTransportationType = EnumTransportationType.SHARED_TAXI;
        }
    }

    @Override
    public String getUrl () {
        String url = "https://api.ridebooking.example/trips/:id/matches/:type.json";

        // TAXI, and any type without its own case, falls to the all_taxis segment. For example, id
        // 42, TAXI and chart 7 give trips/42/matches/all_taxis.json?operator_fare_chart_id=7.
        switch (mEnumTransportationType) {
            case TAXI:
            default:
                url = url.replace(":type", "all_taxis");
                break;

            case SHARED_TAXI:
                url = url.replace(":type", "shared_taxis");
                break;

            case PUBLIC_TRANSPORT:
                // Public transport has its own URL and needs the auth token
                url = "https://api.ridebooking.example/trips/:id/matches/public_transport.json" +
                        "?authentication_token=" + DataUser.getAuthFromPref();
                break;

            case BIKE:
                url = url.replace(":type", "bike_taxis");
                break;
        }

        // Runs after the switch so that the public transport URL, which replaces the template,
        // still gets its :id filled in.
        url = url.replace(":id", this.id);
        // The public transport URL already carries a query string, so the chart id joins with &
        // there and with ? for every other type.
        if (url.contains("?")) {
            url += "&operator_fare_chart_id=" + operatorFareChartId;
        } else {
            url += "?operator_fare_chart_id=" + operatorFareChartId;
        }

        return url;
    }

    @Override
    public byte[] getBody() {
        // A GET request carries no body, so a zero-length array is returned.
        return new byte[0];
    }

    public int getMethod() {
        return Request.Method.GET;
    }

    public boolean isSuccess () {
        return (200 == responseCode);
    }

    public String getResponseStringMessage () {
        String message = null;

        return message;
    }

    public String getResponseCodeMessage () {
        String message = null;

        return message;
    }

    @Override
    public String toString() {
        // The output is the class name, then one "name: value" line for each field declared here.
        // Static fields such as TAG are included because getDeclaredFields returns them too.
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
            try {
                result.append( field.getName() );
                result.append(": ");
                //requires access to private field:
                result.append( field.get(this) );
            } catch ( IllegalAccessException ex ) {
                // A field that cannot be read leaves only its name and colon on that line.
                System.out.println(ex);
            }
            result.append(newLine);
        }
        result.append("}");

        return result.toString();
    }
}
