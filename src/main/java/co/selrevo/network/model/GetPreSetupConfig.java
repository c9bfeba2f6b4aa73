/*
 * Wraps Identity for the pre-setup config call. Every PreSetupIdentity constructor overwrites its
 * static fields from Identity's statics, so all instances share the values from the latest
 * construction, and only baggins and requestId belong to each instance.
 */
package co.selrevo.network.model;

public class GetPreSetupConfig
{
	public static class Request
	{
		public PreSetupIdentity identity = new PreSetupIdentity(new Identity());
	}

	public static class PreSetupIdentity
	{
		public static int versionCode;
		public static int sdkVersion;
		public static String packageName;
		public static String appSignature;
		public static String accessKey;
		public final String baggins;
		public final String requestId;

		public static String appUserId;

		public PreSetupIdentity(final Identity identity)
		{
			// Fall back to a placeholder while no user id is known
			if (Identity.appUserId == null)
			{
				// Used while Identity.appUserId is null, so the request never carries a null user
				// id.
				appUserId = placeHolderUserId;
			}
			else
			{
				appUserId = Identity.appUserId;
			}
			versionCode = Identity.versionCode;
			sdkVersion = Identity.sdkVersion;
			packageName = Identity.packageName;
			appSignature = Identity.appSignature;
			accessKey = Identity.accessKey;
			baggins = identity.baggins;
			requestId = identity.requestId;
		}
	}

	public static String placeHolderUserId = "USERIDISNULL";
}
