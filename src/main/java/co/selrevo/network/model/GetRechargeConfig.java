/*
 * Request and reply for getrechargeconfig. The reply nests pack lists under two levels of string
 * keys and carries the wallet balance, and isValid needs both. DataPackWithValidity formats a pack
 * for display using the stored Config's currency abbreviation and orders packs by size.
 */
package co.selrevo.network.model;

import co.selrevo.persist.SharedPrefs;
import co.selrevo.util.SelrevoUtils;

import java.util.List;
import java.util.Map;

public class GetRechargeConfig
{
	public static class Request
	{
		public final Identity identity = new Identity();
	}

	public static class Response
	{
		public final Map<String, Map<String, List<DataPackWithValidity>>> operatorCircleMap;
		public final Integer walletBalance;

		public Response(final Map<String, Map<String, List<DataPackWithValidity>>> operatorCircleMap,
					final Integer walletBalance)
		{
			this.operatorCircleMap = operatorCircleMap;
			this.walletBalance = walletBalance;
		}

		public boolean isValid()
		{
			return operatorCircleMap != null && walletBalance != null;
		}
	}

	public static class DataPackWithValidity implements Comparable<DataPackWithValidity>
	{
		public final String id;
		public final Integer rechargeSizeInMb;
		public final Integer redemptionCost;
		public final String validity;

		public DataPackWithValidity(final String validity, final Integer rechargeSizeInMb, final
			Integer redemptionCost, final String id)
		{
			this.id = id;
			this.rechargeSizeInMb = rechargeSizeInMb;
			this.redemptionCost = redemptionCost;
			this.validity = validity;
		}

		@Override
				public String toString()
		{
			String string = validity;
			// Packs with size 0 or less show only their validity, and a null size throws on
			// unboxing. With validity "28 days", 500 MB, cost 100 and abbreviation "MB" or empty,
			// the result is "28 days (500MB) (-100 Balance)"; with "pts" it ends in "(-100 pts)".
			if (!(rechargeSizeInMb <= 0))
			{
				string += " (" + rechargeSizeInMb + "MB) ";
				if (SelrevoUtils.isEmptyString(SharedPrefs.getConfig().currencyNameAbbreviation)
							  || RECHARGE_PACK_MEGABYTES.equals(SharedPrefs.getConfig()
																		.currencyNameAbbreviation))
				{
					string += "(-" + redemptionCost + " Balance)";
				}
				else
				{
					string += "(-" + redemptionCost + " " + SharedPrefs.getConfig()
																.currencyNameAbbreviation + ")";
				}
			}
			return string;
		}

		@Override
		public int compareTo(final DataPackWithValidity datapack)
		{
			// Orders packs by ascending size by subtracting one size from the other, so both sizes
			// must be non-null.
			return this.rechargeSizeInMb - datapack.rechargeSizeInMb;
		}
	}

	private static final String RECHARGE_PACK_MEGABYTES = "MB";
}
