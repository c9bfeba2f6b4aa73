/*
 * One choice of the kind QueryCoupons and QueryPacks return: display text, the option id, its cost
 * in wallet balance, and the real-life value it gives with that value's unit.
 */
package co.selrevo.network.model;

public class RedemptionOption {
    public final String displayText;
    public final String redemptionOptionId;
    /**
     * Boxed Integers, so a missing cost or value stays null, and nothing in this class checks it.
     */
    public final Integer redemptionOptionWalletBalanceCost;
    public final Integer redemptionOptionRealLifeValue;
    public final String redemptionOptionRealLifeValueUnit;

    public RedemptionOption(String displayText, String redemptionOptionId, Integer redemptionOptionWalletBalanceCost, Integer redemptionOptionRealLifeValue, String redemptionOptionRealLifeValueUnit) {
        this.displayText = displayText;
        this.redemptionOptionId = redemptionOptionId;
        this.redemptionOptionWalletBalanceCost = redemptionOptionWalletBalanceCost;
        this.redemptionOptionRealLifeValue = redemptionOptionRealLifeValue;
        this.redemptionOptionRealLifeValueUnit = redemptionOptionRealLifeValueUnit;
    }
}
