package co.selrevo.network.model;

public class DeprecatedRedeemable
{
	/** Display name of the redeemable*/
	public final String displayName;
	/** Short description of the redeemable*/
	public final String shortDescription;
	/** One of TYPE_UNKNOWN, TYPE_GIGATO_COUPON, TYPE_RECHARGE*/
	public final int type;
	/** Id of the redeemable*/
	public final String id;
	/** Value to be deducted*/
	public final int value;

	/**
	 * Codes for type. 0 is also what an int field holds when the JSON omits it, so an omitted type
	 * reads as TYPE_UNKNOWN.
	 */
	public final static transient int TYPE_UNKNOWN = 0;
	public final static transient int TYPE_GIGATO_COUPON = 1;
	public final static transient int TYPE_RECHARGE = 2;

	public DeprecatedRedeemable(final String displayName, final String shortDescription, final int type, final
	String id, final int value)
	{
		this.displayName = displayName;
		this.shortDescription = shortDescription;
		this.type = type;
		this.id = id;
		this.value = value;
	}
}
