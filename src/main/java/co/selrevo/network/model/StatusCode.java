/*
 * Decodes error status numbers from network calls into NetworkCallsStatusCode constants through a
 * static map that setupStatusCodes fills; call it first, or every lookup returns null.
 */
package co.selrevo.network.model;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
public class StatusCode {
    public enum NetworkCallsStatusCode {
        UNKNOWN(1000),
        GENERIC_ERROR(1001),
        DISABLE_SDK(1002),
        USER_MARKED_AS_FRAUD(1003),
        NON_EXISTENT_WALLET(1004);

        private static Map<Integer, NetworkCallsStatusCode> map = new HashMap<>();

        NetworkCallsStatusCode(int value) {
            this.value = value;
        }

        private int value;

        int getValue() {
            return value;
        }

        public static void setupStatusCodes() {
            for (NetworkCallsStatusCode s : values()) {
                map.put(s.getValue(), s);
            }
        }

        /**
         * After setup, 1002 gives DISABLE_SDK; 0 or any number outside 1000 to 1004 returns null,
         * since HashMap.get does not throw.
         */
        public static NetworkCallsStatusCode getNetworkCallsStatusCode(int status) {
            NetworkCallsStatusCode value;
            try {
                value = map.get(status);
            } catch (Exception e) {
                value = UNKNOWN;
            }
            return value;
        }
    }
}
