package co.selrevo.network.model;

import co.selrevo.persist.SharedPrefs;
import co.selrevo.util.SelrevoUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Server-supplied display and tracking settings. Boolean fields are boxed and become null when the
 * JSON omits them.
 */
public class Config
{
	/**
	 * Transient, because the SDK's Gson writes static fields, so DEFAULT is never read from or
	 * written to JSON. 32 * 1024 = 32768 bytes, and 30 * 1000 = 30000 ms, which is 30 s. Colors are six-digit hex RGB
	 * without "#". The SDK starts out inactive.
	 */
	@Expose(serialize = false,deserialize = false)
	public final static transient Config DEFAULT = new Config(
			"Megabytes", // currencyName
			"MB", // currencyNameAbbreviation
			"Wallet", // walletName
			32l * 1024l, // dataReportAmountThresholdInBytes
			30l * 1000l, // dataReportTimeThresholdInMilliseconds
			30l * 1000l, // dataUsageTrackingIntervalInMilliseconds
			"CCCCCC", // globalBackgroundColor
			"800000", // globalTitleTextColor
			"FF5722", // globalButtonBackgroundColor
			"My Wallet", // phoneVerificationLayoutTitleText
			"Verify your phone number \nand receive Mobile Data \nfor app achievements.", // phoneVerificationLayoutBodyText
			"Please provide recipient information\nfor the recharge.", // requestRechargeBodyText
			"436EEE", // walletLayoutTabColor
			true, // walletLayoutShowOffers
			true, // walletLayoutShowTransactions
			true, // walletLayoutShowRedeemables
			false, // sdkActive
			false // markedAsFraud
	);

	/** Name of the currency*/
	public final String currencyName;
	/** Abbreviation of the currency name*/
	public final String currencyNameAbbreviation;
	/** Name of the wallet*/
	public final String walletName;
	/** Amount of data consumed after which it is reported to server*/
	public final long dataReportAmountThresholdInBytes;
	/** Time duration after which data is reported to server*/
	public final long dataReportTimeThresholdInMilliseconds;
	/** Interval in which data usage is checked*/
	public final long dataUsageTrackingIntervalInMilliseconds;
	/** String holding the global background color*/
	public final String globalBackgroundColor;
	/** String holding the global top title text color for the bar*/
	public final String globalTitleTextColor;
	/** String holding the global button background color*/
	public final String globalButtonBackgroundColor;
	/** String holding the title text string shown on phone verification layout*/
	public final String phoneVerificationLayoutTitleText;
	/** String holding the body text string shown on phone verification layout*/
	public final String phoneVerificationLayoutBodyText;
	/** String holding the body text shown in Request Recharge*/
	public final String requestRechargeBodyText;
	/** String holding the tab color of the wallet layout*/
	public final String walletLayoutTabColor;
	/** Should we show offers on wallet page*/
	@SerializedName("walletLayoutShowEvents")
	public final Boolean walletLayoutShowOffers;
	/** Whether to show transactions on wallet page*/
	public final Boolean walletLayoutShowTransactions;
	/** Whether to show redeemables on wallet page*/
	public final Boolean walletLayoutShowRedeemables;
	/** Whether the SDK is active*/
	public Boolean sdkActive;
	/** Whether user is marked as fraudulent*/
	public Boolean markedAsFraud;

	/**
	 * Gson does not call this constructor when it deserializes, because there is no no-arg
	 * constructor. Fields missing from the JSON stay null or 0 and do not fall back to DEFAULT.
	 */
	public Config(final String currencyName, final String currencyNameAbbreviation,
				  final String walletName, final long dataReportAmountThresholdInBytes,
				  final long dataReportTimeThresholdInMilliseconds,
				  final long dataUsageTrackingIntervalInMilliseconds, final String
					  globalBackgroundColor, final String globalTitleTextColor,
				  final String globalButtonBackgroundColor, final String
					  phoneVerificationLayoutTitleText, final String phoneVerificationLayoutBodyText,
				  final String requestRechargeBodyText, final String walletLayoutTabColor,
				  final Boolean walletLayoutShowOffers, final Boolean walletLayoutShowTransactions,
				  final Boolean walletLayoutShowRedeemables, final Boolean sdkActive,
				  final Boolean markedAsFraud)
	{
		this.currencyName = currencyName;
		this.currencyNameAbbreviation = currencyNameAbbreviation;
		this.walletName = walletName;
		this.dataReportAmountThresholdInBytes = dataReportAmountThresholdInBytes;
		this.dataReportTimeThresholdInMilliseconds = dataReportTimeThresholdInMilliseconds;
		this.dataUsageTrackingIntervalInMilliseconds = dataUsageTrackingIntervalInMilliseconds;
		this.globalBackgroundColor = globalBackgroundColor;
		this.globalTitleTextColor = globalTitleTextColor;
		this.globalButtonBackgroundColor = globalButtonBackgroundColor;
		this.phoneVerificationLayoutTitleText = phoneVerificationLayoutTitleText;
		this.phoneVerificationLayoutBodyText = phoneVerificationLayoutBodyText;
		this.requestRechargeBodyText = requestRechargeBodyText;
		this.walletLayoutTabColor = walletLayoutTabColor;
		this.walletLayoutShowOffers = walletLayoutShowOffers;
		this.walletLayoutShowTransactions = walletLayoutShowTransactions;
		this.walletLayoutShowRedeemables = walletLayoutShowRedeemables;
		this.sdkActive = sdkActive;
		this.markedAsFraud = markedAsFraud;
	}

	/**
	 * Builds a config before setup. Only the colors and the verification texts come from the
	 * pre-setup config. Everything else, including sdkActive = false, comes from DEFAULT.
	 */
	public Config(final PreSetupConfig preSetupConfig)
	{
		this.globalBackgroundColor = preSetupConfig.globalBackgroundColor;
		this.globalTitleTextColor = preSetupConfig.globalTitleTextColor;
		this.globalButtonBackgroundColor = preSetupConfig.globalButtonBackgroundColor;
		this.phoneVerificationLayoutTitleText = preSetupConfig.phoneVerificationLayoutTitleText;
		this.phoneVerificationLayoutBodyText = preSetupConfig.phoneVerificationLayoutBodyText;

		this.currencyName = DEFAULT.currencyName;
		this.currencyNameAbbreviation = DEFAULT.currencyNameAbbreviation;
		this.walletName = DEFAULT.walletName;
		this.dataReportAmountThresholdInBytes = DEFAULT.dataReportAmountThresholdInBytes;
		this.dataReportTimeThresholdInMilliseconds = DEFAULT.dataReportTimeThresholdInMilliseconds;
		this.dataUsageTrackingIntervalInMilliseconds = DEFAULT.dataUsageTrackingIntervalInMilliseconds;
		this.requestRechargeBodyText = DEFAULT.requestRechargeBodyText;
		this.walletLayoutTabColor = DEFAULT.walletLayoutTabColor;
		this.walletLayoutShowOffers = DEFAULT.walletLayoutShowOffers;
		this.walletLayoutShowTransactions = DEFAULT.walletLayoutShowTransactions;
		this.walletLayoutShowRedeemables = DEFAULT.walletLayoutShowRedeemables;
		this.sdkActive = DEFAULT.sdkActive;
		this.markedAsFraud = DEFAULT.markedAsFraud;
	}

	/**
	 * Reads the stored config, clears only sdkActive and writes it back. setConfig gets the same
	 * instance and sees no change, so the change is broadcast here.
	 */
	public static void deactivateSdk()
	{
		final Config config = SharedPrefs.getConfig();
		final boolean wasActive = config.sdkActive == true;
		config.sdkActive = false;
		SharedPrefs.setConfig(config);
		if (wasActive) broadcastSdkInactiveStatus();
	}

	public void broadcastSdkStatus()
	{
		// sdkActive must be non-null here, because unboxing null throws NullPointerException.
		if (sdkActive)
		{
			SelrevoUtils.sendBroadcastExtra("co.selrevo.action.EVENT_SDK_ACTIVE", null, null);
		}
		else
		{
			broadcastSdkInactiveStatus();
		}
	}

	/**
	 * This is static so it can be sent without a Config instance.
	 */
	public static void broadcastSdkInactiveStatus()
	{
		SelrevoUtils.sendBroadcastExtra("co.selrevo.action.EVENT_SDK_INACTIVE", null, null);
	}
}
