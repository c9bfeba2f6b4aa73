/*
 * Models the redemption-status call: Request carries a redemption request id plus a freshly signed
 * Identity, and Response carries in-app and notification texts with a RedemptionStatus. The enum
 * turns the numeric status back into a constant through a static map that setupStatusCodes must
 * fill before any lookup, and until then every lookup yields null. Response.isValid only checks
 * that a status came back.
 */
package co.selrevo.network.model;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
public class GetRedemptionStatus {

    /**
     * values:
     * - 0 unknown
     * - 1 inProgress
     * - 2 success
     * - 3 failed
     */
    public enum RedemptionStatus {
        UNKNOWN(0), IN_PROGRESS(1), SUCCESS(2), FAILED(3);
        private static Map<Integer, RedemptionStatus> map = new HashMap<>();

        RedemptionStatus(int value) {
            this.value = value;
        }

        private int value;

        int getValue() {
            return value;
        }

        public static void setupStatusCodes() {
            for (RedemptionStatus s : values()) {
                map.put(s.getValue(), s);
            }
        }

        /**
         * After setup, 2 gives SUCCESS; a number with no entry, such as 7, gives null, because
         * HashMap.get returns null without throwing.
         */
        public static RedemptionStatus getNetworkCallsStatusCode(int status) {
            RedemptionStatus value;
            try {
                value = map.get(status);
            } catch (Exception e) {
                value = UNKNOWN;
            }
            return value;
        }
    }

    public static class Request {
        public final String redemptionRequestId;
        public final Identity identity;

        public Request(String redemptionRequestId) {
            this.redemptionRequestId = redemptionRequestId;
            // The Identity is built here, so its random request id and signature are fixed when
            // the Request is created.
            identity = new Identity();
        }
    }

    public static class Response {
        public final String inAppDisplayText;
        public final RedemptionStatus redemptionStatus;
        public final String notificationTitle;
        public final String notificationBody;

        public Response(String inAppDisplayText, RedemptionStatus redemptionStatus, String notificationTitle, String notificationBody) {
            this.inAppDisplayText = inAppDisplayText;
            this.redemptionStatus = redemptionStatus;
            this.notificationTitle = notificationTitle;
            this.notificationBody = notificationBody;
        }

        public boolean isValid() {
            return redemptionStatus != null;
        }
    }
}
