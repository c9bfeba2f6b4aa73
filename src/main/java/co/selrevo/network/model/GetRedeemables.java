/*
 * Request and reply for getRedeemables2. The request sends a fresh Identity, and a reply is valid
 * when its redeemable list is present.
 */
package co.selrevo.network.model;

import java.util.List;

public class GetRedeemables
{
	public static class Response
	{
		/** List of redeemables*/
		public final List<Redeemable> redeemableList;

		public Response(final List<Redeemable> redeemableList)
		{
			this.redeemableList = redeemableList;
		}

		public boolean isValid()
		{
			return redeemableList != null;
		}
	}

	public static class Request
	{
		public final Identity identity = new Identity();
	}
}
