/*
 * Fetches the coupon options for a brand: the Request holds the brand id and a new Identity, and
 * the Response returns RedemptionOption entries, the same type QueryPacks returns.
 */
package co.selrevo.network.model;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class QueryCoupons {
    public static class Request {
        public final String brandId;
        public final Identity identity;

        public Request(String brandId) {
            this.brandId = brandId;
            this.identity = new Identity();
        }
    }

    //----------------------------------------------------------------------------------------------
    public static class Response {
        public final List<RedemptionOption> redemptionOptionList;

        public Response(List<RedemptionOption> redemptionOptionList) {
            this.redemptionOptionList = redemptionOptionList;
        }

        public boolean isValid() {
            // An empty list passes; only a missing list is rejected.
            return redemptionOptionList != null;
        }
    }
}
