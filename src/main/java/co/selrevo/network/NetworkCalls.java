/*
 * Builds one shared Retrofit client, backed by a new OkHttpClient and the caller's Gson, and
 * exposes ServerCall, whose methods each map one SDK request model to a POST or GET under the
 * versioned base path. initialize must run first, because serverCall and ErrorParser both depend
 * on the static retrofit it sets, and each later call replaces both. The base URL is the
 * ryder.server system property with "/sdk/v3/" appended, or the built-in default when the property
 * is unset. ErrorParser turns a failed reply body into an Error model, and trackFailure reports a
 * failed endpoint and its HTTP code to AnalyticsLogger.
 */
package co.selrevo.network;

import android.content.Context;

import co.selrevo.network.model.Config;
import co.selrevo.network.model.DeprecatedGetRedeemables;
import co.selrevo.network.model.DeprecatedRequestRecharge;
import co.selrevo.network.model.Error;
import co.selrevo.network.model.EventNotificationMessage;
import co.selrevo.network.model.FetchVerificationCode;
import co.selrevo.network.model.GetOffers;
import co.selrevo.network.model.GetPreSetupConfig;
import co.selrevo.network.model.GetRechargeConfig;
import co.selrevo.network.model.GetRedeemables;
import co.selrevo.network.model.GetRedemptionStatus;
import co.selrevo.network.model.GetReferralConfig;
import co.selrevo.network.model.GetTransactions;
import co.selrevo.network.model.PreSetupConfig;
import co.selrevo.network.model.QueryCarrierInfo;
import co.selrevo.network.model.QueryCircles;
import co.selrevo.network.model.QueryCoupons;
import co.selrevo.network.model.QueryOperators;
import co.selrevo.network.model.QueryPacks;
import co.selrevo.network.model.RedeemCoupon;
import co.selrevo.network.model.RedeemGigatoCoupon;
import co.selrevo.network.model.Redeemable;
import co.selrevo.network.model.ReferralConfig;
import co.selrevo.network.model.ReportDataUsage;
import co.selrevo.network.model.RequestRecharge;
import co.selrevo.network.model.Setup;
import co.selrevo.network.model.StatusCode;
import co.selrevo.network.model.SubmitVerificationCode;
import co.selrevo.network.model.TrackEvent;
import co.selrevo.network.model.TrackReferralEvent;
import co.selrevo.network.model.UpdateConfig;
import co.selrevo.network.model.Wallet;
import co.selrevo.util.AnalyticsLogger;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class NetworkCalls
{
	/**
	 * Used only when ryder.server is unset. Retrofit rejects a base URL that does not end in "/",
	 * and the trailing slash is what makes relative paths such as "setup" resolve beneath v3.
	 */
	private static final String BASE_URL = "https://api.sdk-service.example/sdk/v3/";

	/**
	 * Null until initialize runs. parseError reads it outside its try block, so parsing an error
	 * before initialization throws NullPointerException.
	 */
	public static Retrofit retrofit = null;

	public static ServerCall serverCall;

	public static void initialize(final Gson gson)
	{
		final OkHttpClient okHttpClient = 0 == 0 ? new OkHttpClient() : null;

		// A property value X becomes X + "/sdk/v3/", so the property must hold only the scheme and
		// host. A value that ends in "/" would produce "//sdk/v3/".
		retrofit = new Retrofit.Builder()
				.baseUrl(System.getProperty("ryder.server") != null ? System.getProperty("ryder.server") + "/sdk/v3/" : BASE_URL)
				.addConverterFactory(GsonConverterFactory.create(gson))
				.client(okHttpClient)
				.build();

		// Each ServerCall method becomes an HTTP call whose JSON body and reply are converted by
		// the Gson passed to initialize.
		serverCall = retrofit.create(ServerCall.class);

		// Calls setupStatusCodes on four model types each time initialize runs, not just once per
		// process.
		registerStatusCodes();
	}

	public static class ErrorParser
	{
		/** Converts Typed Response Error body to Parsed Error model*/
		public static Error parseError(final Response<?> typedResponse)
		{
			// The converter comes from the same Retrofit instance, so error JSON is read with the
			// Gson used for normal replies. The empty annotation array asks for no
			// converter-specific handling.
			final Converter<ResponseBody, Error> errorConverter =
					retrofit.responseBodyConverter(Error.class, new Annotation[0]);

			Error error = null;
			try
			{
				// Any failure, such as a body that is not valid Error JSON, is caught and leaves
				// error as null.
				error = errorConverter.convert(typedResponse.errorBody());
			}
			catch (final Exception e)
			{
			}

			// The result may be null, and a parsed Error may still lack fields, so callers should
			// check for null and can use Error.isValid.
			return error;
		}
	}

	public interface ServerCall
	{
		@POST("setup")
		Call<Setup.Response> setup(@Body
										  final
										  Setup.Request request);

		@POST("querycarrierinfo")
		Call<QueryCarrierInfo.Response> queryCarrierInfo(@Body
																 final
																 QueryCarrierInfo.Request request);

		@POST("querycircles")
		Call<QueryCircles.Response> queryCircles(@Body
																 final
																 QueryCircles.Request request);

		@POST("querypacks")
		Call<QueryPacks.Response> queryPacks(@Body
													 final
													 QueryPacks.Request request);

		@POST("queryoperators")
		Call<QueryOperators.Response> queryOperators(@Body
														   final
														   QueryOperators.Request request);

		@POST("getrechargeconfig")
		Call<GetRechargeConfig.Response> getRechargeConfig(@Body
																   final
																   GetRechargeConfig.Request request);

		/**
		 * requestRecharge and requestRecharge2 POST to the same path. They differ only in the
		 * request and reply models that Gson converts, so the caller picks the model shape it
		 * needs.
		 */
		@POST("requestrecharge")
		Call<DeprecatedRequestRecharge.Response> requestRecharge(@Body
																			 final
																			 DeprecatedRequestRecharge.Request request);

		@POST("requestrecharge")
		Call<RequestRecharge.Response> requestRecharge2(@Body
																			 final
																			 RequestRecharge.Request request);

		/**
		 * Checks one recharge by id with a GET and reads the reply with the older recharge model.
		 * Identity values travel as query parameters, and Retrofit leaves out any parameter whose
		 * value is null.
		 */
		@GET("requestrecharge/{requestrechargeid}")
		Call<DeprecatedRequestRecharge.Response> checkRechargeStatus(@Path("requestrechargeid")
																			   final
																			   String rechargeRequestId,
																	 @Query("appuserid")
																			   final
																			   String appUserId,
																	 @Query("accessKey")
																			   final
																			   String accessKey,
																	 @Query("baggins")
																			   final
																			   String baggins,
																	 @Query("requestId")
																			   final
																			   String requestId);

		@POST("querycoupons")
		Call<QueryCoupons.Response> queryCoupons(@Body
													 final
													 QueryCoupons.Request request);

		@POST("redeemcoupon")
		Call<RedeemCoupon.Response> redeemCoupon(@Body
														 final
														 RedeemCoupon.Request request);

		/**
		 * The reply is Void, so the body is discarded and success can be judged only from the HTTP
		 * status; the other Void calls work the same way.
		 */
		@POST("redeemgigatocoupon")
		Call<Void> redeemGigatoCoupon(@Body
											  final
											  RedeemGigatoCoupon.Request request);

		@POST("reportdatausage")
		Call<Void> reportDataUsage(@Body
										   final
										   ReportDataUsage.Request request);

		/**
		 * Uses the same path as getRedeemables2; the two differ only in their models.
		 */
		@POST("getredeemables")
		Call<DeprecatedGetRedeemables.Response> getRedeemables(@Body
															 final
															 DeprecatedGetRedeemables.Request request);

		@POST("getredeemables")
		Call<GetRedeemables.Response> getRedeemables2(@Body
															   final
															   GetRedeemables.Request request);

		/**
		 * GET setevent/{eventId} returns a notification message, while trackEvent POSTs to
		 * setevent, so the HTTP method alone tells the two apart.
		 */
		@GET("setevent/{eventId}")
		Call<EventNotificationMessage> getEventNotificationMessage(@Path("eventId")
																			 final
																			 String eventId,
																   @Query("appUserId")
																		   final
																		   String appUserId,
																   @Query("accessKey")
																		   final
																		   String accessKey,
																   @Query("baggins")
																		   final
																		   String baggins,
																   @Query("requestId")
																		   final
																		   String requestId);

		@POST("getwalletinfo")
		Call<Wallet.Response> getWalletInfo(@Body
													final
													Wallet.Request request);

		@POST("gettransactions")
		Call<GetTransactions.Response> getTransactions(@Body
															   final
															   GetTransactions.Request request);

		@POST("getredemptionstatus")
		Call<GetRedemptionStatus.Response> getRedemptionStatus(@Body
																	   final
																	   GetRedemptionStatus.Request request);

		/**
		 * The getevents endpoint returns offers; GetOffers.Response maps its eventList field.
		 */
		@POST("getevents")
		Call<GetOffers.Response> getOffers(@Body
												   final
												   GetOffers.Request request);

		@POST("updateconfig")
		Call<Config> updateConfig(@Body
										  final
										  UpdateConfig.Request request);

		@POST("getpresetupconfig")
		Call<PreSetupConfig> getPreSetupConfig(@Body
													   final
													   GetPreSetupConfig.Request request);

		@POST("getreferralconfig")
		Call<ReferralConfig> getReferralConfig(@Body
														final
														GetReferralConfig.Request request);

		@POST("setreferralevent")
		Call<TrackReferralEvent.Response> trackReferralEvent(@Body
																	 final
																	 TrackReferralEvent.Request request);

		@POST("setevent")
		Call<TrackEvent.Response> trackEvent(@Body
													 final
													 TrackEvent.Request request);

		@POST("requestverificationcode")
		Call<Void> fetchVerificationCode(@Body
												 final
												 FetchVerificationCode.Request request);

		@POST("verifycode")
		Call<Void> submitVerificationCode(@Body
												  final
												  SubmitVerificationCode.Request request);
	}

	/**
	 * Passes "v3/" + endpoint, "FAILURE/" + responseCode and 1L to AnalyticsLogger.logTiming. For
	 * endpoint "setup" and code 500, that sends "v3/setup" and "FAILURE/500".
	 */
	public static void trackFailure(final Context context, final int responseCode, final String endpoint)
	{
		AnalyticsLogger.logTiming(context,"v3/" + endpoint,"FAILURE" + "/" + responseCode,1L);
	}

	private static void registerStatusCodes()
	{
		StatusCode.NetworkCallsStatusCode.setupStatusCodes();
		Redeemable.RedemptionFlowType.setupStatusCodes();
		RequestRecharge.RechargeType.setupStatusCodes();
		GetRedemptionStatus.RedemptionStatus.setupStatusCodes();
	}
}
