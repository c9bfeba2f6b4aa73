// Stand-in for the Facebook SDK (GraphRequest): answers the "me" request from the profile JSON its token carried.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main looper with the profile, cut down to the "fields" parameter when given. */
    public void executeAsync() {
        // Builds the answer from the token's stored profile with no network call, whereas the
        // Facebook SDK sends an HTTP request.
        final GraphResponse response = new GraphResponse(me());
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response.getJSONObject(), response));
    }

    private JSONObject me() {
        try {
            JSONObject profile = new JSONObject(token.profileJson == null ? "{}" : token.profileJson);
            if (!profile.has("id")) profile.put("id", token.getUserId());
            String fields = parameters.getString("fields");
            // Without fields the whole stored profile comes back, whereas the Graph API answers
            // with its default fields.
            if (fields == null) return profile;
            JSONObject answer = new JSONObject();
            for (String f : fields.split(",")) {
                if (profile.has(f.trim())) answer.put(f.trim(), profile.get(f.trim()));
            }
            return answer;
        } catch (JSONException e) {
            throw new FacebookException("Bad profile JSON: " + e.getMessage());
        }
    }
}
