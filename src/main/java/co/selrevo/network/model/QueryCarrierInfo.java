/*
 * Looks up the carrier for a phone number: the Request sends the number with a new Identity, and
 * the Response returns operator and circle ids and names.
 */
package co.selrevo.network.model;

@SuppressWarnings("UnusedDeclaration")
public class QueryCarrierInfo {
    public static class Request {
        public final String phoneNumberWithCountryCode;
        public final Identity identity;

        public Request(String phoneNumberWithCountryCode) {
            this.phoneNumberWithCountryCode = phoneNumberWithCountryCode;
            this.identity = new Identity();
        }
    }

    public static class Response {
        /**
         * Boxed Integer lets an absent id stay null, which isValid tests.
         */
        public final Integer circleId;
        public final Integer operatorId;
        public final String operatorName;
        public final String circleName;

        public Response(Integer circleId, Integer operatorId, String operatorName, String circleName) {
            this.circleId = circleId;
            this.operatorId = operatorId;
            this.operatorName = operatorName;
            this.circleName = circleName;
        }

        public boolean isValid() {
            // All four fields must be present; a response with ids but no names counts as invalid.
            return operatorId != null && circleId != null && operatorName != null && circleName != null;
        }
    }
}
