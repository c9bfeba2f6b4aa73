/*
 * Models the transaction-history call: the Request holds just a new Identity, and the Response
 * pairs the list of Transaction entries with the WalletInfo state.
 */
package co.selrevo.network.model;

import co.selrevo.persist.WalletInfo;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class GetTransactions {
    public static class Request {
        public final Identity identity;

        public Request() {
            this.identity = new Identity();
        }
    }

    //----------------------------------------------------------------------------------------------
    public static class Response {
        public final List<Transaction> transactionList;
        public final WalletInfo walletInfo;

        public Response(List<Transaction> transactionList, WalletInfo walletInfo) {
            this.transactionList = transactionList;
            this.walletInfo = walletInfo;
        }

        public boolean isValid() {
            // The checks run left to right, so walletInfo.isValid is reached only when walletInfo
            // is non-null; an empty list still counts as valid.
            return transactionList != null && walletInfo != null && walletInfo.isValid();
        }
    }
}
