/*
 * Body of the requestverificationcode POST: a PreSetupIdentity built from a new Identity, plus the
 * phone number to verify.
 */
package co.selrevo.network.model;

public class FetchVerificationCode
{
	public static class Request
	{
		public final GetPreSetupConfig.PreSetupIdentity identity;
		public String phoneNumberWithCountryCode;

		public Request(final Identity identity, final String phoneNumberWithCountryCode)
		{
			this.identity = new GetPreSetupConfig.PreSetupIdentity(new Identity());
			this.phoneNumberWithCountryCode = phoneNumberWithCountryCode;
		}
	}
}
