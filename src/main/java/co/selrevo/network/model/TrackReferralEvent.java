/*
 * Reports a referral event for a user flagged new or not, passing referral parameters as a raw
 * JSON string, and receives a success flag, an event id and the wallet balance.
 */
package co.selrevo.network.model;

@SuppressWarnings("UnusedDeclaration")
public class TrackReferralEvent {
    public static class Request {
        public final Identity identity;
        public final boolean newUser;
        /**
         * Kept as a String, so Gson sends it as one JSON string value rather than as nested
         * fields.
         */
        public final String referralParamsJsonString;

        public Request(Identity identity, boolean newUser, String referralParamsJsonString) {
            this.identity = identity;
            this.newUser = newUser;
            this.referralParamsJsonString = referralParamsJsonString;
        }
    }

    //--------------------------------------------------------------------------------------------------
    public static class Response {
        public final Boolean success;
        public final String eventId;
        public final Integer walletBalance;

        public Response(Boolean success, String eventId, Integer walletBalance) {
            this.success = success;
            this.eventId = eventId;
            this.walletBalance = walletBalance;
        }

        public boolean isValid() {
            // All three fields must be present; success may still be false in a valid response.
            return success != null && eventId != null && walletBalance != null;
        }
    }
}
