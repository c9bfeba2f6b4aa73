/*
 * Request and response models for a wallet call: the request carries an Identity, and the response
 * wraps the returned WalletInfo.
 */
package co.selrevo.network.model;

import co.selrevo.persist.WalletInfo;

public class Wallet {

    public static class Request {

        public final Identity identity;

        public Request(Identity identity) {
            this.identity = identity;
        }

    }

    public static class Response {

        public final WalletInfo walletInfo;

        public Response(WalletInfo walletInfo) {
            this.walletInfo = walletInfo;
        }

        /**
         * Valid only when a wallet came back and its balance is not negative.
         */
        public boolean isValid() {
            return walletInfo != null && walletInfo.isValid();
        }
    }
}
