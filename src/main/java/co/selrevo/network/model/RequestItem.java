/*
 * Queue entry pairing a request type with its already serialized JSON body; ordering compares only
 * the type, by enum declaration position.
 */
package co.selrevo.network.model;

public class RequestItem implements Comparable {
    /**
     * Declaration order sets the priority in the request queue: earlier types are handled first.
     */
    public enum RequestType {
        UNKNOWN, SIGN_UP, EVENT, GET_PRESETUP_CONFIG, UPDATE_CONFIG, GET_MESSAGES, GET_REFERRAL_CONFIG, SET_REFERRAL_EVENT, GET_OFFERS, GET_REDEEMABLES, GET_TRANSACTIONS
    }

    public final RequestType requestType;
    public final String requestJsonString;

    public RequestItem(RequestType requestType, String requestJsonString) {
        this.requestType = requestType;
        this.requestJsonString = requestJsonString;
    }

    @Override
    public int compareTo(Object another) {
        // SIGN_UP, at position 1, sorts before GET_TRANSACTIONS, at position 10; two items of the
        // same type compare equal, and PriorityQueue then fixes no order between them. Any
        // argument that is not a RequestItem throws ClassCastException.
        return this.requestType.compareTo(((RequestItem) another).requestType);
    }
}
