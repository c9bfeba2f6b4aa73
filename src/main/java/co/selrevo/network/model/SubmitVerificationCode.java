/*
 * Sends a phone number and the verification code for it, signed by a fresh Identity wrapped in
 * GetPreSetupConfig.PreSetupIdentity.
 */
package co.selrevo.network.model;

@SuppressWarnings("UnusedDeclaration")
public class SubmitVerificationCode {
    public static class Request {
        public final GetPreSetupConfig.PreSetupIdentity identity;
        /**
         * Not final, unlike the identity, so these two can be changed after construction.
         */
        public String phoneNumberWithCountryCode;
        public String verificationCode;

        public Request(Identity identity, String phoneNumberWithCountryCode, String verificationCode) {
            this.identity = new GetPreSetupConfig.PreSetupIdentity(new Identity());
            this.phoneNumberWithCountryCode = phoneNumberWithCountryCode;
            this.verificationCode = verificationCode;
        }
    }
}
