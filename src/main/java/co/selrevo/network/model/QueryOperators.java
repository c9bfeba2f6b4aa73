/*
 * Lists the operators for a recharge type; each Operator pairs an id with a name, and that id is
 * the kind of value QueryCircles and QueryPacks requests take as operatorId.
 */
package co.selrevo.network.model;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class QueryOperators {

    public static class Request {
        public final RequestRecharge.RechargeType rechargeType;
        public final Identity identity;

        public Request(RequestRecharge.RechargeType rechargeType) {
            this.rechargeType = rechargeType;
            this.identity = new Identity();
        }
    }

    //----------------------------------------------------------------------------------------------
    public static class Response {
        public final List<Operator> operatorList;

        public Response(List<Operator> operatorList) {
            this.operatorList = operatorList;
        }

        public boolean isValid() {
            // Only a null list fails; an empty list is valid.
            return operatorList != null;
        }
    }

    //-----------------------------------------------------------------------------------------------
    public class Operator {
        /**
         * Operator is a non-static inner class, so creating one outside QueryOperators needs an
         * enclosing instance; the boxed id may be null.
         */
        public final Integer operatorId;
        public final String operatorName;

        public Operator(Integer operatorId, String operatorName) {
            this.operatorId = operatorId;
            this.operatorName = operatorName;
        }
    }
}
