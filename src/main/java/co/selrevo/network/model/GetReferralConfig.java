/*
 * Request for the referral configuration, carrying only a freshly signed Identity built at
 * construction.
 */
package co.selrevo.network.model;

@SuppressWarnings("UnusedDeclaration")
public class GetReferralConfig {

    public static class Request {
        public final Identity identity;

        public Request() {
            this.identity = new Identity();
        }
    }
}
