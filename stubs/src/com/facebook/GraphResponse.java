// Stand-in for the Facebook SDK (GraphResponse): the JSON answer of a Graph request.
package com.facebook;

import org.json.JSONObject;

/**
 * Carries no error or connection, unlike the Facebook SDK's GraphResponse.
 */
public class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + json + "}";
    }
}
