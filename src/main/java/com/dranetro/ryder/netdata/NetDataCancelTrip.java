/*
 * Builds the cancel call for one trip. The URL and body come from the id and reason given to the
 * constructor, and only a 204 reply counts as success.
 */
package com.dranetro.ryder.netdata;

import com.dranetro.ryder.utils.URLS;
import com.dranetro.ryder.utils.Util;

import org.json.JSONObject;

/**
 * Cancels a trip and its booking: POST /trips/:id/cancel.json with {"trip": {"cancel_reason":
 * ...}}. 204 = cancelled.
 */
public class NetDataCancelTrip extends BaseNetData {

    private static final String OBJECT_KEY = "trip";
    private static final String PARAM_CANCEL_REASON = "cancel_reason";

    private String id;
    private String cancelReason;

    public NetDataCancelTrip(String id, String cancelReason) {
        this.id = id;
        this.cancelReason = cancelReason;
    }

    @Override
    public String getUrl() {
        // The ":id" placeholder is replaced, so id "42" gives /trips/42/cancel.json.
        return URLS.CANCEL_TRIP.replace(":id", "" + id);
    }

    @Override
    public byte[] getBody() {
        // The reason is wrapped in a "trip" object, for example {"trip":{"cancel_reason":"..."}}.
        JSONObject values = new JSONObject();
        Util.put(values, PARAM_CANCEL_REASON, cancelReason);
        JSONObject main = new JSONObject();
        Util.put(main, OBJECT_KEY, values);
        return Util.getByteFromJSON(main);
    }

    @Override
    public boolean isSuccess() {
        // A 200 reply counts as failure; only 204 is accepted.
        return responseCode == CODE_204;
    }

    @Override
    public String getResponseStringMessage() {
        // Neither message method supplies text for this call.
        return null;
    }

    @Override
    public String getResponseCodeMessage() {
        return null;
    }
}
