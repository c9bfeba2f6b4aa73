/*
 * Immutable description of one offer as received from the server: display texts, reward value, end
 * time and a URI for the tap action.
 */
package co.selrevo.network.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("UnusedDeclaration")
public class Offer {
    public final String displayName;
    public final String shortDescription;
    public final int rewardValue;
    public final long endTimeMillisecondsUTC;
    /**
     * Gson maps the JSON key eventName onto offerName, so renaming the field keeps the wire format
     * while changing the annotation value changes it.
     */
    @SerializedName("eventName")
    public final String offerName;
    public final String eventTapActionUri;

    public Offer(String displayName, String shortDescription, int rewardValue, long endTimeMillisecondsUTC, String offerName, String eventTapActionUri) {
        this.displayName = displayName;
        this.shortDescription = shortDescription;
        this.rewardValue = rewardValue;
        this.endTimeMillisecondsUTC = endTimeMillisecondsUTC;
        this.offerName = offerName;
        this.eventTapActionUri = eventTapActionUri;
    }
}
