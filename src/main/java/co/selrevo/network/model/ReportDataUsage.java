/*
 * Reports mobile and Wi-Fi data usage in bytes under a caller-supplied Identity; the Response has
 * no fields.
 */
package co.selrevo.network.model;

public class ReportDataUsage {
    @SuppressWarnings("UnusedDeclaration")
    public static class Request {
        public final Identity identity;
        /**
         * Long fields, so byte counts above the int limit of about 2.1 billion still fit.
         */
        public final long mobileDataUsageInBytes;
        public final long wifiDataUsageInBytes;

        public Request(Identity identity, long mobileDataUsageInBytes, long wifiDataUsageInBytes) {
            this.identity = identity;
            this.mobileDataUsageInBytes = mobileDataUsageInBytes;
            this.wifiDataUsageInBytes = wifiDataUsageInBytes;
        }
    }

    //----------------------------------------------------------------------------------------------
    public static class Response {
    }
}
