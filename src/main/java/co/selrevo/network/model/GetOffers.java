/*
 * Request and reply for the getevents call. The no-argument request builds a fresh Identity, the
 * JSON field eventList fills offerList, and a reply is valid when that list is present.
 */
package co.selrevo.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetOffers
{
	public static class Request
	{
		public final Identity identity;

		public Request(final Identity identity)
		{
			this.identity = identity;
		}

		public Request()
		{
			identity = new Identity();
		}
	}

	public static class Response
	{
		@SerializedName("eventList")
		public final List<Offer> offerList;

		public Response(final List<Offer> offerList)
		{
			this.offerList = offerList;
		}

		public boolean isValid()
		{
			return offerList != null;
		}
	}
}
