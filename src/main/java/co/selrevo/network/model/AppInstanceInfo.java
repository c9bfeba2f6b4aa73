/*
 * Collects app and device identity: package name, version code, Android ID, the os.version
 * property, a display device name, the manufacturer and an advertising id. getGoogleAdId fetches
 * that id on a new thread, builds DEFAULT from Selrevo.applicationContext, and then calls
 * SelrevoService.onGotAdId. DEFAULT therefore stays null until that callback has run.
 */
package co.selrevo.network.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import co.selrevo.Selrevo;
import co.selrevo.SelrevoService;
import co.selrevo.persist.SharedPrefs;
import co.selrevo.util.SelrevoUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AppInstanceInfo
{
	public static AppInstanceInfo DEFAULT = null;

	public final String secretKey;
	public final String packageName;
	public final int appVersionCode;
	public String googleAdId;
	public final String androidId;
	public final String androidOsVersion;
	public final String deviceName;
	public final String deviceManufacturer;
	public String imei;

	public AppInstanceInfo(final Context context, final String secretKey, final String googleAdId)
	{
		this.secretKey = secretKey;

		packageName = context.getPackageName();

		PackageInfo packageInfo = null;
		try
		{
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		}
		catch (final PackageManager.NameNotFoundException e)
		{

		}

		// Falls back to 1 when the package lookup throws NameNotFoundException.
		this.appVersionCode = packageInfo != null ? packageInfo.versionCode : 1;
		this.googleAdId = googleAdId;

		androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// os.version is the JVM property, which on Android holds the Linux kernel version, not the
		// Android release.
		androidOsVersion = System.getProperty("os.version");

		deviceName = getDeviceName();
		deviceManufacturer = Build.MANUFACTURER;
	}

	private static String getDeviceName()
	{
		final String manufacturer = Build.MANUFACTURER;
		final String model = Build.MODEL;
		// startsWith is case-sensitive. Manufacturer "abc" with model "Z9" gives "Abc Z9", while
		// manufacturer "Abc" with model "Abc Z9" gives "Abc Z9" with no repetition.
		if (model.startsWith(manufacturer))
		{
			return capitalize(model);
		}
		else
		{
			return capitalize(manufacturer) + " " + model;
		}
	}

	private static String capitalize(final String s)
	{
		// Null or empty input yields "" rather than throwing.
		if (s == null || s.length() == 0)
		{
			return "";
		}
		final char first = s.charAt(0);
		if (Character.isUpperCase(first))
		{
			return s;
		}
		else
		{
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * AdvertisingIdClient blocks and must not run on the main thread, hence the worker thread.
	 * Selrevo.applicationContext must already be set.
	 */
	public static void getGoogleAdId(final String secretKey)
	{
		SelrevoUtils.doNothing("[AppInstanceInfo] setDefault : Default is null");

		new Thread(new Runnable() {
			@Override
			public void run() {

				// Stays "" if the lookup throws, and DEFAULT is still built with that empty id.
				String googleAdId = "";
				try
				{
					googleAdId =
							AdvertisingIdClient.getAdvertisingIdInfo(Selrevo.applicationContext).getId();

					SelrevoUtils.doNothing("[AppInstanceInfo] setDefault : Fetched Google Ad ID : " + googleAdId);
				}
				catch (final Exception e)
				{
					SelrevoUtils.doNothing("[AppInstanceInfo] setDefault : Exception : "
							+ e.toString());
				}

				DEFAULT = new AppInstanceInfo(Selrevo.applicationContext,secretKey,googleAdId);

				SelrevoUtils.doNothing("[AppInstanceInfo] setDefault : Default is set. Default : "
						+ Selrevo.gson.toJson(DEFAULT));

				SelrevoUtils.doNothing("[AppInstanceInfo] setDefault : Setup Completed is " +
						SharedPrefs.isSetupCompleted());

				// Runs only after DEFAULT is assigned, so the service sees the finished object.
				SelrevoService.onGotAdId();

			}
		}).start();
	}
}
