/*
 * Models the setup call: the Request copies app and device details out of an AppInstanceInfo and
 * adds a GCM token, and the Response returns the starting wallet balance with a Config.
 */
package co.selrevo.network.model;

import co.selrevo.persist.SharedPrefs;

@SuppressWarnings("UnusedDeclaration")
public class Setup {
    public static class Request {
        public final Identity identity;
        public final String packageName;
        public final int appVersionCode;
        public final String googleAdId;
        public final String androidId;
        public final String androidOsVersion;
        public final String deviceName;
        public final String deviceManufacturer;
        public final String imei;
        public final String gcmId;

        /**
         * appInstanceInfo must not be null, since every device field is read from it; the caller
         * supplies the Identity.
         */
        public Request(Identity identity, AppInstanceInfo appInstanceInfo) {
            this.identity = identity;
            this.packageName = appInstanceInfo.packageName;
            this.appVersionCode = appInstanceInfo.appVersionCode;
            this.googleAdId = appInstanceInfo.googleAdId;
            this.androidId = appInstanceInfo.androidId;
            this.androidOsVersion = appInstanceInfo.androidOsVersion;
            this.deviceName = appInstanceInfo.deviceName;
            this.deviceManufacturer = appInstanceInfo.deviceManufacturer;
            this.imei = appInstanceInfo.imei;
            // The token is read from SharedPrefs when the Request is built, so a token stored
            // later is not included.
            gcmId = SharedPrefs.getGcmToken();
        }
    }

    public static class Response {
        public final Integer currentBalance;
        public final Config configuration;

        public Response(Integer currentBalance, Config configuration) {
            this.currentBalance = currentBalance;
            this.configuration = configuration;
        }

        public boolean isValid() {
            // Both the balance and the configuration must be present.
            return currentBalance != null && configuration != null;
        }
    }
}
