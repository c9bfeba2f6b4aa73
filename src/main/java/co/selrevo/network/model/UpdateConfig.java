/*
 * Request body for a config update, pairing a fresh Identity with the push token cached in
 * SharedPrefs.
 */
package co.selrevo.network.model;

import co.selrevo.persist.SharedPrefs;

public class UpdateConfig {

    public static class Request {
        public final Identity identity;
        public final String gcmId;

        public Request() {
            identity = new Identity();
            gcmId = SharedPrefs.getGcmToken();
        }
    }
}
