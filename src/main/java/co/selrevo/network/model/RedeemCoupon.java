/*
 * Starts a coupon redemption: the Request names the chosen redemption option with a phone number
 * and email under a new Identity, and the Response returns a redemption request id. That id has
 * the same name as the field GetRedemptionStatus.Request takes.
 */
package co.selrevo.network.model;

@SuppressWarnings("UnusedDeclaration")
public class RedeemCoupon {
    public static class Request {
        public final Identity identity;
        public final String redemptionOptionId;
        public final String phoneNumberWithCountryCode;
        public final String email;

        public Request(String redemptionOptionId, String phoneNumberWithCountryCode, String email) {
            this.email = email;

            this.identity = new Identity();
            this.redemptionOptionId = redemptionOptionId;
            this.phoneNumberWithCountryCode = phoneNumberWithCountryCode;
        }
    }

    //----------------------------------------------------------------------------------------------
    public static class Response {
        public final String redemptionRequestId;

        public Response(String redemptionRequestId) {
            this.redemptionRequestId = redemptionRequestId;
        }

        public boolean isValid() {
            // Valid only when the server returned a request id.
            return redemptionRequestId != null;
        }
    }
}
