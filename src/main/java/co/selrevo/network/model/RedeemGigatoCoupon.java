/*
 * Request for redeeming a coupon by redeemId and phone number; unlike most requests here it takes
 * its Identity from the caller instead of building one. The Response declares no fields.
 */
package co.selrevo.network.model;

@SuppressWarnings("UnusedDeclaration")
public class RedeemGigatoCoupon {

    public static class Request {
        public final Identity identity;
        public final String phoneNumberWithCountryCode;
        public final String redeemId;

        public Request(Identity identity, String phoneNumberWithCountryCode, String redeemId) {
            this.identity = identity;
            this.phoneNumberWithCountryCode = phoneNumberWithCountryCode;
            this.redeemId = redeemId;
        }
    }

    //----------------------------------------------------------------------------------------------
    public static class Response {
    }
}
