/*
 * Describes an item a wallet balance can be spent on: title and body texts, a flow type, a brand
 * id, and the lowest option cost as a boxed Integer that may be null. The nested enum decodes the
 * numeric flow type through a static map that setupStatusCodes fills, and lookups made before that
 * call return null.
 */
package co.selrevo.network.model;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
public class Redeemable {
    /**
     * values:
     * - 0 unknown
     * - 1 prePaidRecharge
     * - 2 postPaidRecharge
     * - 3 coupon
     * - 4 gigato
     */
    public enum RedemptionFlowType {
        UNKNOWN(0), PRE_PAID_RECHARGE(1), POST_PAID_RECHARGE(2), COUPON(3), GIGATO_COUPON(4);
        private static Map<Integer, RedemptionFlowType> map = new HashMap<>();

        RedemptionFlowType(int value) {
            this.value = value;
        }

        private int value;

        int getValue() {
            return value;
        }

        public static void setupStatusCodes() {
            for (RedemptionFlowType s : values()) {
                map.put(s.getValue(), s);
            }
        }

        /**
         * After setup, 3 gives COUPON and 4 gives GIGATO_COUPON; an unmapped number such as 9
         * returns null, because HashMap.get does not throw.
         */
        public static RedemptionFlowType getNetworkCallsStatusCode(int status) {
            RedemptionFlowType value;
            try {
                value = map.get(status);
            } catch (Exception e) {
                value = UNKNOWN;
            }
            return value;
        }
    }

    public final String title;
    public final RedemptionFlowType flowType;
    public final String body;
    public final String brandId;
    public final Integer minRedemptionOptionWalletBalanceCost;

    public Redeemable(String title, String body, RedemptionFlowType flowType, String brandId, Integer minRedemptionOptionWalletBalanceCost) {
        this.title = title;
        this.flowType = flowType;
        this.body = body;
        this.brandId = brandId;
        this.minRedemptionOptionWalletBalanceCost = minRedemptionOptionWalletBalanceCost;
    }
}
