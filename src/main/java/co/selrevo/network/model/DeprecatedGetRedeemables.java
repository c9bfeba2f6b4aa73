/*
 * Older-shape request and reply for getredeemables. The request sends a fresh Identity, and a
 * reply is valid only when the list and wallet info are both present and WalletInfo.isValid
 * passes.
 */
package co.selrevo.network.model;

import co.selrevo.persist.WalletInfo;

import java.util.List;

public class DeprecatedGetRedeemables
{
	public static class Response
	{
		/** List of redeemables*/
		public final List<DeprecatedRedeemable> redeemableList;

		/** Some info about user's wallet*/
		public final WalletInfo walletInfo;

		public Response(final List<DeprecatedRedeemable> redeemableList, final WalletInfo walletInfo)
		{
			this.redeemableList = redeemableList;
			this.walletInfo = walletInfo;
		}

		public boolean isValid()
		{
			return redeemableList != null && walletInfo != null && walletInfo.isValid();
		}
	}

	public static class Request
	{
		public final Identity identity = new Identity();
	}
}
