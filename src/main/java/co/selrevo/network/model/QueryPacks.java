/*
 * Asks for recharge packs for a recharge type, operator and circle, and the Response returns
 * RedemptionOption entries. RequestRecharge.Request takes the same rechargeType, operatorId and
 * circleId plus a redemptionOptionId, the id field RedemptionOption carries.
 */
package co.selrevo.network.model;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class QueryPacks {
    public static class Request {
        public final RequestRecharge.RechargeType rechargeType;
        /**
         * Primitive ints here, so they cannot be null, unlike the Integer ids in the responses.
         */
        public final int operatorId;
        public final int circleId;
        public final Identity identity;

        public Request(RequestRecharge.RechargeType rechargeType, int operatorId, int circleId) {
            this.rechargeType = rechargeType;
            this.operatorId = operatorId;
            this.circleId = circleId;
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
            // Only a null list fails; an empty list is valid.
            return redemptionOptionList != null;
        }
    }
}
