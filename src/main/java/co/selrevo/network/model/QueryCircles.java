/*
 * Asks for the circles of one operator under a recharge type, and the Response wraps the returned
 * Circle list. Its operatorId and the circleId each Circle carries are inputs that
 * QueryPacks.Request takes.
 */
package co.selrevo.network.model;

import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class QueryCircles {
    public static class Request {
        public final RequestRecharge.RechargeType rechargeType;
        public final int operatorId;
        public final Identity identity;

        public Request(RequestRecharge.RechargeType rechargeType, int operatorId) {
            this.rechargeType = rechargeType;
            this.operatorId = operatorId;
            this.identity = new Identity();
        }
    }

    //----------------------------------------------------------------------------------------------
    public static class Response {
        public final List<Circle> circleList;

        public Response(List<Circle> circleList) {
            this.circleList = circleList;
        }

        /**
         * Only a null list fails; an empty list is valid.
         */
        public boolean isValid() {
            return circleList != null;
        }
    }

    //----------------------------------------------------------------------------------------------
    public class Circle {
        /**
         * These fields live in a non-static inner class, so code creating a Circle directly needs
         * an enclosing QueryCircles instance; the boxed id may be null.
         */
        public final Integer circleId;
        public final String circleName;

        public Circle(Integer circleId, String circleName) {
            this.circleId = circleId;
            this.circleName = circleName;
        }
    }
}
