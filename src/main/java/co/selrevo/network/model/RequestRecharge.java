/*
 * Models a mobile recharge: the Request sends a phone number, RechargeType, chosen option id,
 * operator and circle with a new Identity, and the Response returns a redemption request id.
 * RechargeType is shared with QueryOperators, QueryCircles and QueryPacks; its numeric codes are
 * decoded through a static map filled by setupStatusCodes, and until that call every lookup
 * returns null.
 */
package co.selrevo.network.model;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
public class RequestRecharge {

    public enum RechargeType {
        UNKNOWN(0), PRE_PAID(1), POST_PAID(2);

        private static Map<Integer, RechargeType> map = new HashMap<>();

        RechargeType(int value) {
            this.value = value;
        }

        private int value;

        int getValue() {
            return value;
        }

        public static void setupStatusCodes() {
            for (RechargeType s : values()) {
                map.put(s.getValue(), s);
            }
        }

        /**
         * After setup, 1 gives PRE_PAID and 2 gives POST_PAID; a code with no entry, such as 5,
         * returns null, because HashMap.get does not throw.
         */
        public static RechargeType getNetworkCallsStatusCode(int t) {
            RechargeType value;
            try {
                value = map.get(t);
            } catch (Exception e) {
                value = UNKNOWN;
            }
            return value;
        }
    }

    public static class Request {
        public final Identity identity;
        public final String phoneNumberWithCountryCode;
        public final RechargeType rechargeType;
        public final String redemptionOptionId;
        public final int operatorId;
        public final int circleId;

        public Request(String phoneNumberWithCountryCode, RechargeType rechargeType, String redemptionOptionId, int operatorId, int circleId) {
            this.identity = new Identity();
            this.phoneNumberWithCountryCode = phoneNumberWithCountryCode;
            this.rechargeType = rechargeType;
            this.redemptionOptionId = redemptionOptionId;
            this.operatorId = operatorId;
            this.circleId = circleId;
        }
    }

    //----------------------------------------------------------------------------------------------
    public static class Response {
        public final String redemptionRequestId;

        public Response(String redemptionRequestId) {
            this.redemptionRequestId = redemptionRequestId;
        }

        public boolean isValid() {
            // Only the presence of the id is checked.
            return redemptionRequestId != null;
        }
    }
}
