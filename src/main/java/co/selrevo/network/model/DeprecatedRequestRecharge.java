/*
 * Request and reply models for the older recharge flow, used both by requestRecharge and by the
 * GET status check in NetworkCalls. The request pairs a new Identity with the phone number, redeem
 * id and pack id, and the reply echoes recharge details along with the wallet balance.
 */
package co.selrevo.network.model;

public class DeprecatedRequestRecharge
{
	public static class Response
	{
		public final Integer circleCode;
		public final Boolean success;
		public final String rechargeRequestId;
		public final String phoneNumberWithCountryCode;
		public final Integer operatorCode;
		public final String status;
		public final Integer statusCode;
		public final String statusMessage;
		public final Integer walletBalance;

		public Response(final Integer circleCode, final Boolean success, final String rechargeRequestId,
					final String phoneNumberWithCountryCode, final Integer operatorCode,
					final String status, final Integer statusCode, final String statusMessage,
					final Integer walletBalance)
		{
			this.circleCode = circleCode;
			this.success = success;
			this.rechargeRequestId = rechargeRequestId;
			this.phoneNumberWithCountryCode = phoneNumberWithCountryCode;
			this.operatorCode = operatorCode;
			this.status = status;
			this.statusCode = statusCode;
			this.statusMessage = statusMessage;
			this.walletBalance = walletBalance;
		}

		public boolean isValid()
		{
			// Only walletBalance is checked, so a reply with success false or a null status still
			// counts as valid when it carries a balance.
			return walletBalance != null;
		}
	}

	public static class Request
	{
		public final Identity identity = new Identity();
		public final String phoneNumberWithCountryCode;
		public final String redeemId;
		public final String datapackId;

		 public Request(final String phoneNumberWithCountryCode, final String redeemId, final String datapackId)
		{
			this.phoneNumberWithCountryCode = phoneNumberWithCountryCode;
			this.redeemId = redeemId;
			this.datapackId = datapackId;
		}
	}
}
