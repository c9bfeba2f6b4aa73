/*
 * Reports a named event with an audit id, category and description under a caller-supplied
 * Identity. The Response reports whether the daily limit was hit, whether an accrual was issued,
 * the wallet balance, and optional notification data.
 */
package co.selrevo.network.model;

@SuppressWarnings("UnusedDeclaration")
public class TrackEvent {
    public static class Request {
        public final Identity identity;
        public final String eventName;
        public final String auditId;
        public final String eventCategory;
        public final String eventDescription;

        /**
         * The Identity is passed in, so its request id and signature are whatever the caller
         * built.
         */
        public Request(Identity identity, String eventName, String auditId, String eventCategory, String eventDescription) {
            this.identity = identity;
            this.eventName = eventName;
            this.auditId = auditId;
            this.eventCategory = eventCategory;
            this.eventDescription = eventDescription;
        }
    }

    //----------------------------------------------------------------------------------------------
    public static class Response {
        /**
         * Boxed types let absent values stay null, so isValid can detect them.
         */
        public final Boolean dailyLimitReached;
        public final Boolean accrualIssued;
        public final Integer walletBalance;
        public final Boolean triggerNotification;
        public final String destinationNotificationTitle;
        public final String destinationNotificationBody;

        public Response(Boolean dailyLimitReached, Boolean accrualIssued, Integer walletBalance, Boolean triggerNotification, String destinationNotificationTitle, String destinationNotificationBody) {
            this.dailyLimitReached = dailyLimitReached;
            this.accrualIssued = accrualIssued;
            this.walletBalance = walletBalance;
            this.triggerNotification = triggerNotification;
            this.destinationNotificationTitle = destinationNotificationTitle;
            this.destinationNotificationBody = destinationNotificationBody;
        }

        public boolean isValid() {
            // Only the first three fields are required; triggerNotification and both notification
            // texts may be null in a valid response, so unboxing triggerNotification needs a null
            // check.
            return dailyLimitReached != null && accrualIssued != null && walletBalance != null;
        }
    }
}
