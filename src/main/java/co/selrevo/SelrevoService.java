/*
 * Runs the SDK's server traffic on an Android IntentService worker thread: user setup, data-usage
 * reports, wallet refreshes, config alarms and a persisted request queue. Static starters set an
 * action string and call startService, and onHandleIntent dispatches each action to a handler that
 * makes a blocking Retrofit call. Queued requests are stored as JSON in RequestQueue; processQueue
 * rebuilds them with Selrevo.gson, and each handler removes the head only on success. Everything
 * reads or changes the shared Selrevo.state, and most work runs only once setup has moved it to
 * OK. Failed responses go through handleErrorConditions, which may clear the queue or disable the
 * SDK.
 */
package co.selrevo;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import co.selrevo.network.NetworkCalls;
import co.selrevo.network.model.AppInstanceInfo;
import co.selrevo.network.model.Config;
import co.selrevo.network.model.DeprecatedGetRedeemables;
import co.selrevo.network.model.GetOffers;
import co.selrevo.network.model.GetPreSetupConfig;
import co.selrevo.network.model.GetReferralConfig;
import co.selrevo.network.model.GetTransactions;
import co.selrevo.network.model.Identity;
import co.selrevo.network.model.PreSetupConfig;
import co.selrevo.network.model.ReferralConfig;
import co.selrevo.network.model.ReportDataUsage;
import co.selrevo.network.model.RequestItem;
import co.selrevo.network.model.RequestQueue;
import co.selrevo.network.model.Setup;
import co.selrevo.network.model.StatusCode;
import co.selrevo.network.model.TrackEvent;
import co.selrevo.network.model.TrackReferralEvent;
import co.selrevo.network.model.UpdateConfig;
import co.selrevo.network.model.Wallet;
import co.selrevo.persist.SharedPrefs;
import co.selrevo.persist.WalletInfo;
import co.selrevo.util.SelrevoUtils;

import java.io.IOException;

import retrofit2.Response;


/**
 * IntentService hands intents to one worker thread in arrival order, so an action started from a
 * handler (FORBIDDEN, PROCESS_QUEUE) runs only after the current one finishes.
 */
public class SelrevoService extends IntentService
{

	public SelrevoService()
	{
		// The name given to super is the IntentService worker thread's name.
		super("SelrevoService");
	}

	/**
	 * Adds the service tag to the message and passes it to SelrevoUtils.doNothing; every handler
	 * below sends its trace output through here.
	 */
	public static void log(String logString)
	{
		SelrevoUtils.doNothing("[SelrevoService] - " + logString);
	}


	/**
	 * Setting CALLING_SETUP before startService means repeat calls are ignored while a setup is
	 * pending. The delayed retry in handleSetupUser therefore has to start the intent itself,
	 * because calling this method would be skipped.
	 */
	public static void startSetupUser()
	{
        // Dont interrupt Setup Or Already Server Returned Ok
		if (Selrevo.state != Selrevo.State.CALLING_SETUP 
                && Selrevo.state != Selrevo.State.OK)
		{
			Selrevo.state = Selrevo.State.CALLING_SETUP;
			Intent intentSelrevoService = new Intent(Selrevo.applicationContext, SelrevoService.class);
			intentSelrevoService.setAction("co.selrevo.action.ACTION_SETUP_USER");
			Selrevo.applicationContext.startService(intentSelrevoService);
		}
	}

	/**
	 * Starts the TRACK action, which does work only in state OK and then asks for queue
	 * processing.
	 */
	public static void startTracking()
	{
		Intent intentSelrevoService = new Intent(Selrevo.applicationContext, SelrevoService.class);
		intentSelrevoService.setAction("co.selrevo.action.TRACK");
		Selrevo.applicationContext.startService(intentSelrevoService);
	}

    public static void startReportUsage() {
        Intent reportUsageIntent = new Intent(Selrevo.applicationContext, SelrevoService.class);
        reportUsageIntent.setAction("co.selrevo.action.REPORT_USAGE");
        Selrevo.applicationContext.startService(reportUsageIntent);
    }


	/**
	 * The request, including a new Identity, is built now, at enqueue time. RequestQueue keeps it
	 * as JSON until processQueue rebuilds it. Enqueuing does not start processing;
	 * startProcessQueue must be called afterwards.
	 */
	public static void enqueueTrackEvent(String eventName, String value, String eventData,
			String placeId)
	{
		TrackEvent.Request request = new TrackEvent.Request(new Identity(), eventName, value, eventData, placeId);
		RequestQueue.put(RequestItem.RequestType.EVENT, request);
	}

	public static void enqueueUpdateConfig()
	{
		UpdateConfig.Request request = new UpdateConfig.Request();
		RequestQueue.put(RequestItem.RequestType.UPDATE_CONFIG, request);
	}

	public static void enqueueGetReferralConfig()
	{
		GetReferralConfig.Request request = new GetReferralConfig.Request();
		RequestQueue.put(RequestItem.RequestType.GET_REFERRAL_CONFIG, request);
	}

	/**
	 * This type is handled in processQueue whatever Selrevo.state is, so it can run before setup
	 * has finished.
	 */
	public static void enqueueGetPreSetupConfig()
	{
		GetPreSetupConfig.Request request = new GetPreSetupConfig.Request();
		RequestQueue.put(RequestItem.RequestType.GET_PRESETUP_CONFIG, request);
	}

	public static void startUpdateWalletInfo() {
        Intent updateWalletInfoIntent = new Intent(Selrevo.applicationContext, SelrevoService.class);
        updateWalletInfoIntent.setAction("co.selrevo.action.UPDATE_WALLET_INFO");
        Selrevo.applicationContext.startService(updateWalletInfoIntent);
	}


	/**
	 * The queue is cleared by a separate FORBIDDEN intent, so the request being handled now
	 * finishes first.
	 */
	public static void startForbiddenAction() {
		log("Start Action Process 403 Forbidden");
		Intent intentForbiddenProcess = new Intent(Selrevo.applicationContext, SelrevoService.class);
		intentForbiddenProcess.setAction("co.selrevo.action.FORBIDDEN");
		Selrevo.applicationContext.startService(intentForbiddenProcess);
	}

	/**
	 * Starts nothing when the queue is empty, so calling this often costs little.
	 */
	public static void startProcessQueue()
	{
		if (!RequestQueue.isEmpty())
		{
			Intent intentSelrevoService = new Intent(Selrevo.applicationContext, SelrevoService.class);
			intentSelrevoService.setAction("co.selrevo.action.PROCESS_QUEUE");
			Selrevo.applicationContext.startService(intentSelrevoService);
		}
	}


	/**
	 * Every starter in this class sets an action before startService, which the String switch
	 * below depends on.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{

		if (intent != null)
		{
			final String action = intent.getAction();
			switch (action)
			{

				case "co.selrevo.action.ACTION_SETUP_USER":
				{
					handleSetupUser();
				} break;

				case "co.selrevo.action.TRACK":
				{
					// Data usage is recorded first, and only then is a PROCESS_QUEUE intent
					// queued, so queued requests go out after this TRACK intent ends.
					if(Selrevo.state == Selrevo.State.OK)
					{
						log("Tracking Data Usage");
						DataUsageTracker.trackDataUsage();
						startProcessQueue();
					}
				} break;

				case "co.selrevo.action.REPORT_USAGE":
				{
					if(Selrevo.state == Selrevo.State.OK)
					{
						handleReportDataUsage();
					}
				} break;

				case "co.selrevo.action.UPDATE_WALLET_INFO":
				{
                    if(Selrevo.state == Selrevo.State.OK) {
                        handleUpdateWalletInfo();
                    }
                } break;

				case "co.selrevo.action.PROCESS_QUEUE":
				{
					// The size is read before processing so the log can show how many items were
					// sent in this pass, e.g. "before: 3, after: 1".
					int size = RequestQueue.size();
					processQueue();
					log("Process Queue : Number of elements before: " + size + ", after: " + RequestQueue.size());
				} break;

				case "co.selrevo.action.FORBIDDEN":
				{
					// Pending requests are dropped, then a config fetch is set for 86400000 ms (24
					// h) later, and then the SDK is deactivated.
					RequestQueue.clear();
					SelrevoUtils.scheduleService(86400000L, "co.selrevo.action.ALARM_GET_CONFIG", 1);
					Config.deactivateSdk();
				} break;

				case "co.selrevo.action.ALARM_GET_CONFIG":
				{
					if(Selrevo.state == Selrevo.State.OK)
					{
						// Calls the server directly instead of going through the queue. On success
						// handleUpdateConfig also removes an UPDATE_CONFIG item at the queue head
						// and schedules the next alarm, so the refresh repeats every 6 h.
						handleUpdateConfig(new UpdateConfig.Request());
					}
				} break;

				case "co.selrevo.action.ALARM_GET_REFERRAL_CONFIG":
				{
					if(Selrevo.state == Selrevo.State.OK)
					{
						// Only enqueues the request; it goes out on the next PROCESS_QUEUE pass.
						enqueueGetReferralConfig();
					}
				} break;

				default :
					break;
			}
		}

	}

	/**
	 * Handles the queue head again and again until the queue is empty or a pass leaves its size
	 * unchanged. An item skipped because the state is not OK, or one whose call failed, stays at
	 * the head and ends the loop. Example: with 3 items, the first succeeds (3 to 2) and the loop
	 * goes on; the second fails (2 stays 2) and the loop stops with 2 left. This keeps a failing
	 * head from being retried without end in one intent.
	 */
	private void processQueue()
	{
		RequestItem requestItem = RequestQueue.getFirst();
		int queueSize;
		do
		{
			// Recorded before handling so the while condition can tell whether this item was
			// removed.
			queueSize = RequestQueue.size();
			if(requestItem != null)
			{
				log("Process Queue First Item : Type - " + requestItem.requestType + ", JSON - " + requestItem.requestJsonString);
                log("SDK State : Type - " + Selrevo.state);
                switch(requestItem.requestType)
				{
					case UNKNOWN:
					{
						// Items of unknown type are always dropped so they can't block the queue.
						RequestQueue.removeFirst();
					}break;

					case EVENT:
					{
						// In any other state nothing is removed, so the loop ends and the event
						// waits for a later pass.
						if(Selrevo.state == Selrevo.State.OK)
						{
							handleReportTrackedEvent(Selrevo.gson.fromJson(requestItem.requestJsonString, TrackEvent.Request.class));
						}
					}break;

					case GET_TRANSACTIONS:
					{
						if(Selrevo.state == Selrevo.State.OK)
						{
							handleGetTransactions(Selrevo.gson.fromJson(requestItem.requestJsonString, GetTransactions.Request.class));
						}
					}break;

					case GET_OFFERS:
					{
						if(Selrevo.state == Selrevo.State.OK)
						{
							handleGetOffers(Selrevo.gson.fromJson(requestItem.requestJsonString, GetOffers.Request.class));
						}
					}break;

					case GET_REDEEMABLES:
					{
						if(Selrevo.state == Selrevo.State.OK)
						{
							handleGetRedeemables(Selrevo.gson.fromJson(requestItem.requestJsonString, DeprecatedGetRedeemables.Request.class));
						}
					}break;

					case UPDATE_CONFIG:
					{
						// Like GET_PRESETUP_CONFIG, this runs in every state, so config can be
						// fetched before setup succeeds.
						handleUpdateConfig(Selrevo.gson.fromJson(requestItem.requestJsonString, UpdateConfig.Request.class));
					}break;

                    case GET_PRESETUP_CONFIG:
                    {
                        handleGetPreSetupConfig(Selrevo.gson.fromJson(requestItem.requestJsonString, GetPreSetupConfig.Request.class));
                    }break;

                    case GET_REFERRAL_CONFIG:
					{
						if(Selrevo.state == Selrevo.State.OK)
						{
							handleGetReferralConfig(Selrevo.gson.fromJson(requestItem.requestJsonString, GetReferralConfig.Request.class));
						}
					}break;

                    case SET_REFERRAL_EVENT:
					{
						if(Selrevo.state == Selrevo.State.OK)
						{
							handleSetReferralEvent(Selrevo.gson.fromJson(requestItem.requestJsonString, TrackReferralEvent.Request.class));
						}
					}break;

					default:
						break;
                }
			}
			// Reads the new head; the size check below decides whether handling it is worth
			// another pass.
			requestItem = RequestQueue.getFirst();
		} while(requestItem != null && queueSize > RequestQueue.size());
	}



	/**
	 * Handle process of the setup user IntentService request.
	 */
	private void handleSetupUser()
	{
		Response<Setup.Response> response;

		// SharedPrefs.getStupUrId supplies the stored id that identifies this user to setup.
		String userId = SharedPrefs.getStupUrId();
		Identity identity = new Identity(userId);
		// DEFAULT is a static field, so setting imei here changes that shared object itself. Every
		// later reader of AppInstanceInfo.DEFAULT also sees null.
		AppInstanceInfo appInstanceInfo = AppInstanceInfo.DEFAULT;
		appInstanceInfo.imei = null;
		Setup.Request request = new Setup.Request(identity, appInstanceInfo);
		boolean success = false;
		response = null;
		try
		{
			log("handleSetupUser : Request - " + Selrevo.gson.toJson(request));
			// Call User Setup
			try
			{
				// execute() blocks this worker thread until the server answers. An IOException
				// leaves response null, which counts as a failure below.
				response = NetworkCalls.serverCall.setup(request).execute();
			} catch (IOException e)
			{
				log("handleSetupUser : IOException - " + e.toString());
			}

			if (response != null)
			{
				log("handleSetupUser :  Response Code - " + response.code());
				if (response.isSuccessful())
				{
					// A 2xx reply counts only when its body passes isValid. Otherwise no error
					// handling runs and the retry below is scheduled.
					if (response.body() != null && response.body().isValid())
					{
						log("handleSetupUser :  Response Body - " + Selrevo.gson.toJson(response.body()));
						// Update configuration
						SharedPrefs.setConfig(response.body().configuration);
						// The balance from setup becomes the WalletInfo instance, replacing any
						// earlier one.
						WalletInfo.setInstance(new WalletInfo(response.body().currentBalance));
						success = true;
					}
				}
				else
				{
					handleErrorConditions(response, "setup");
				}
			}

		} catch (Exception e)
		{
            log("handleSetupUser : Exception - " + e.toString());
        }

		// Any failure ends up here: IOException, non-2xx, an invalid body or any other exception
		// caught above.
		if(!success)
		{
			// Retry the setup later while it is still pending
			final Runnable retrySetup = new Runnable()
			{
				@Override
				public void run()
				{
					// Nothing shown calls notify on this runnable, so wait returns only after
					// 60000 ms or when the thread is interrupted. An interrupt is ignored and the
					// state check still runs.
					try { synchronized (this) { wait(60000L); } } catch (InterruptedException e) {}
					{
						// The retry happens only while setup is still pending, so a later success
						// or a GONE state stops it.
						if(Selrevo.state == Selrevo.State.CALLING_SETUP)
						{
							Intent intentSelrevoService = new Intent(Selrevo.applicationContext, SelrevoService.class);
							intentSelrevoService.setAction("co.selrevo.action.ACTION_SETUP_USER");
							Selrevo.applicationContext.startService(intentSelrevoService);
						}
					}
				}
			};
			// Posting to the main looper lets this worker return at once. The delay here plus the
			// wait in the thread give about 120 s between attempts.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					new Thread(retrySetup).start();
				}
			}, 60000L);
		}
		else
		{
			// Only a valid setup reply moves the state machine on.
			Selrevo.handleTransition(Selrevo.Transition.SERVER_RETURNED_SETUP_USER_SUCCESS);
		}
	}


	private void handleReportDataUsage() {
		Response<?> response;
		// Without an app user id nothing is sent and the usage counters stay as they are.
		if(Identity.appUserId != null) {
			long mobileUsedBytes = DataUsageTracker.getMobileUsedBytes();
			long wifiUsedBytes = DataUsageTracker.getWifiUsedBytes();
			ReportDataUsage.Request reportDataUsage =
					new ReportDataUsage.Request(new Identity(), mobileUsedBytes, wifiUsedBytes);
			log("handleReportDataUsage : Request - " + Selrevo.gson.toJson(reportDataUsage));
			response = null;
			try {
				response = NetworkCalls.serverCall.reportDataUsage(reportDataUsage).execute();
				if(response != null) {
					log("handleReportDataUsage :  Response Code - " + response.code());
					if(response.isSuccessful()) {
						// Marks as reported the exact counts read before the call, so the stored
						// values match what the server received.
						DataUsageTracker.applyReportedBytesAndTime(mobileUsedBytes, wifiUsedBytes);
					} else {
						handleErrorConditions(response, "reportDataUsage");
					}
				}
			} catch (IOException e) {
				log("handleReportDataUsage : IOException - " + e.toString());
			}
		}
	}


	private void handleReportTrackedEvent(TrackEvent.Request request)
	{
		Response<TrackEvent.Response> response;
		// With no app user id the head is not removed, so processQueue ends the pass and the event
		// waits.
		if (Identity.appUserId != null)
		{
			log("handleReportTrackedEvent : Request - " + Selrevo.gson.toJson(request));
			// Call track Event
			response = null;
			try
			{
				response = NetworkCalls.serverCall.trackEvent(request).execute();
			} catch (IOException e)
			{
				log("handleReportTrackedEvent : IOException - " + e.toString());
			}

			if (response != null)
			{
				log("handleReportTrackedEvent : Response code - " + response.code());
				if (response.isSuccessful())
				{
					if (response.body() != null)
					{
						log("handleReportTrackedEvent : Response Body - " + Selrevo.gson.toJson(response.body()));
						// dailyLimitReached is a Boolean that may be null; null counts as false.
						if (response.body().dailyLimitReached != null && response.body().dailyLimitReached)
						{
							SelrevoUtils.sendBroadcastExtra("co.selrevo.action.EVENT_DAILY_LIMIT_REACHED", "EVENT_NAME", request.eventName);
						}
                        if (response.body().walletBalance != null)
                        {
                            WalletInfo.setInstance(new WalletInfo(response.body().walletBalance));
                        }
					}
					// Got response, delete from queue
					RequestQueue.removeFirst();
				} else
				{
					// The event stays at the head; a 403 also leads to the queue being cleared by
					// the FORBIDDEN action.
					handleErrorConditions(response, "trackEvent");
				}
			}
		}
	}


	/**
	 * Called from processQueue and directly by the ALARM_GET_CONFIG action.
	 */
	private void handleUpdateConfig(UpdateConfig.Request request)
	{
		Response<Config> response;
		log("handleUpdateConfig : Request - " + Selrevo.gson.toJson(request));
		response = null;
		try
		{
			response = NetworkCalls.serverCall.updateConfig(request).execute();
		} catch (IOException e)
		{
			log("handleUpdateConfig : IOException - " + e.toString());
		}
		if (response != null)
		{
			log("handleUpdateConfig : Response code - " + response.code());
			if (response.isSuccessful() && response.body() != null)
			{
				log("handleUpdateConfig : Response Body - " + Selrevo.gson.toJson(response.body()));
				// Set Config
				SharedPrefs.setConfig(response.body());
				// Remove
				RequestItem requestItem = RequestQueue.getFirst();
				// The type check is needed because a direct alarm call may find another request
				// type at the head, and that item must not be removed.
				if(requestItem != null && requestItem.requestType == RequestItem.RequestType.UPDATE_CONFIG) {
					RequestQueue.removeFirst();
				}
				// The next refresh is scheduled only after a success; a failed call sets no new
				// alarm here.
				scheduleGetConfigAlarm();
			} else
			{
				handleErrorConditions(response, "updateConfig");
			}
		}
	}


	private void handleGetPreSetupConfig(GetPreSetupConfig.Request request)
	{
		Response<PreSetupConfig> response;
        log("handleGetPreSetupConfig : Request - " + Selrevo.gson.toJson(request));
		response = null;
		try
		{
			response = NetworkCalls.serverCall.getPreSetupConfig(request).execute();
		} catch (IOException e)
		{
            log("handleGetPreSetupConfig : IOException - " + e.toString());
		}
		if (response != null)
		{
            log("handleGetPreSetupConfig : Response code - " + response.code());
			if (response.isSuccessful())
			{
                log("handleGetPreSetupConfig : Response Body - " + Selrevo.gson.toJson(response.body()));
				// Set Config
                if (response.body() != null)
                    SharedPrefs.setConfig(new Config(response.body()));
                // Remove
                RequestItem requestItem = RequestQueue.getFirst();
                // A 2xx reply is enough to remove the item, even when the body is null and no
                // config is stored.
                if (requestItem != null && requestItem.requestType == RequestItem.RequestType.GET_PRESETUP_CONFIG)
                {
                    RequestQueue.removeFirst();
                }
			} else
			{
				handleErrorConditions(response, "getPreSetupConfig");
			}
		}
	}


    private void handleGetReferralConfig(GetReferralConfig.Request request)
    {
        Response<ReferralConfig> response;
        log("handleGetReferralConfig : Request - " + Selrevo.gson.toJson(request));
        response = null;
        try
        {
            response = NetworkCalls.serverCall.getReferralConfig(request).execute();
        } catch (IOException e)
        {
            log("handleGetReferralConfig : IOException - " + e.toString());
        }
        if (response != null)
        {
            log("handleGetReferralConfig : Response code - " + response.code());
            if (response.isSuccessful() && response.body() != null)
            {
                log("handleGetReferralConfig : Response Body - " + Selrevo.gson.toJson(response.body()));
                // Set Config
                SharedPrefs.setReferralConfig(response.body());
                // Remove
                RequestItem requestItem = RequestQueue.getFirst();
                if (requestItem != null && requestItem.requestType == RequestItem.RequestType.GET_REFERRAL_CONFIG)
                {
                    RequestQueue.removeFirst();
                }
                // Each success arms the next referral config fetch 21600000 ms (6 h) later, and
                // that alarm enqueues a new request.
                SelrevoUtils.scheduleService(21600000L, "co.selrevo.action.ALARM_GET_REFERRAL_CONFIG", 1);
            } else
            {
                handleErrorConditions(response, "getReferralConfig");
            }
        }
    }


    private void handleSetReferralEvent(TrackReferralEvent.Request request) {
        Response<?> response;
		log("handleSetReferralEvent : Request - " + Selrevo.gson.toJson(request));
		response = null;
		try
		{
			response = NetworkCalls.serverCall.trackReferralEvent(request).execute();
		} catch (IOException e)
		{
			log("handleSetReferralEvent : IOException - " + e.toString());
		}
		if (response != null)
		{
			log("handleSetReferralEvent : Response code - " + response.code());
			if (response.isSuccessful())
			{
                {
                    // Remove request
                    RequestItem requestItem = RequestQueue.getFirst();
                    // As with config, only the matching request type is removed from the head.
                    if (requestItem != null && requestItem.requestType == RequestItem.RequestType.SET_REFERRAL_EVENT)
                    {
                        RequestQueue.removeFirst();
                    }
                }
			} else
			{
				handleErrorConditions(response, "trackReferralEvent");
			}
		}
    }


	private void handleGetOffers(GetOffers.Request request) {
		Response<GetOffers.Response> response;
		log("handleGetOffers : Request - " + Selrevo.gson.toJson(request));
		response = null;
		try
		{
			response = NetworkCalls.serverCall.getOffers(request).execute();
		} catch (IOException e)
		{
			log("handleGetOffers : IOException - " + e.toString());
		}

		if (response != null)
		{
			log("handleGetOffers : Response code - " + response.code());
			// A null body counts as failure here, so the item stays queued.
			if (response.isSuccessful() && response.body() != null)
			{
				log("handleGetOffers :  Response Body - " + Selrevo.gson.toJson(response.body()));

                // Even an empty offer list is stored
                if (response.body().offerList != null)
                {
                    SharedPrefs.setOffers(response.body().offerList);
                    SharedPrefs.setOffersLastUpdate(System.currentTimeMillis());
                }
                // The head is removed without a type check; this handler is reached only from
                // processQueue, where the head is this request.
                RequestQueue.removeFirst();
			} else
			{
                handleErrorConditions(response, "getOffers");
			}
		}
        // Sent after every attempt, successful or not, so listeners should read the stored offers
        // and not assume they changed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction("co.selrevo.action.EVENTS_UPDATED"));
	}


	private void handleGetRedeemables(DeprecatedGetRedeemables.Request request)
	{
		Response<DeprecatedGetRedeemables.Response> response;
		log("handleGetRedeemables : Request - " + Selrevo.gson.toJson(request));
		response = null;
		try
		{
			response = NetworkCalls.serverCall.getRedeemables(request).execute();
		} catch (IOException e)
		{
			log("handleGetRedeemables : IOException - " + e.toString());
		}
		if (response != null)
		{
			log("handleGetRedeemables : Response code - " + response.code());
			if (response.isSuccessful() && response.body() != null)
			{
				log("handleGetRedeemables :  Response Body - " + Selrevo.gson.toJson(response.body()));

				if (response.body().redeemableList != null)
				{
					SharedPrefs.setRedeemables(response.body().redeemableList);
                    SharedPrefs.setRedeemableLastUpdate(System.currentTimeMillis());
                }

                if (response.body().walletInfo != null)
                {
                    WalletInfo.setInstance(response.body().walletInfo);
                }
				// As in handleGetOffers, the head is removed without a type check because
				// processQueue is the only caller.
				RequestQueue.removeFirst();
			} else
			{
                handleErrorConditions(response, "getDeprecatedRedeemables");
			}
		}
        // Sent on every outcome, so a receiver can't tell from it alone whether new data arrived.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction("co.selrevo.action.REDEEMABLES_UPDATED"));
	}


	private void handleGetTransactions(GetTransactions.Request request)
	{
		Response<GetTransactions.Response> response;
		log("handleGetTransactions : Request - " + Selrevo.gson.toJson(request));
		response = null;
		try
		{
			response = NetworkCalls.serverCall.getTransactions(request).execute();
		} catch (IOException e)
		{
			log("handleGetTransactions : IOException - " + e.toString());
		}
		if (response != null)
		{
			log("handleGetTransactions : Response code - " + response.code());
			if (response.isSuccessful() && response.body() != null)
			{
				log("handleGetTransactions :  Response Body - " + Selrevo.gson.toJson(response.body()));
				if (response.body().transactionList != null)
				{
					SharedPrefs.setTransactions(response.body().transactionList);
					SharedPrefs.setHistoryLastUpdate(System.currentTimeMillis());
				}
                if (response.body().walletInfo != null)
                {
                    WalletInfo.setInstance(response.body().walletInfo);
                }
				// Removes the request even when both lists in the body are null.
				RequestQueue.removeFirst();
			} else
			{
                handleErrorConditions(response, "getTransactions");
			}
		}
		// Broadcast after every attempt, including IOException and error codes.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction("co.selrevo.action.TRANSACTIONS_UPDATED"));
	}


	private void handleUpdateWalletInfo() {
        String secretKey = Selrevo.secretKey;
		// Both the app user id and Selrevo.secretKey must be set; otherwise only the broadcast
		// below is sent.
		if (Identity.appUserId != null && secretKey != null)
		{
			Response<Wallet.Response> response;
            Wallet.Request request = new Wallet.Request(new Identity());
            log("handleUpdateWalletInfo : Request - " + Selrevo.gson.toJson(request));
			response = null;
            try {
                response = NetworkCalls.serverCall.getWalletInfo(request).execute();
                if(response != null)
                {
                    log("handleUpdateWalletInfo :  Response Code - " + response.code());
                    if(response.isSuccessful())
                    {
                        if(response.body() != null && response.body().isValid())
                        {
                            log("handleUpdateWalletInfo :  Response Body - " + Selrevo.gson.toJson(response.body()));
                        }
                        // The wallet is replaced whenever there is a body, even one that failed
                        // isValid above; in that case the body is just not logged.
                        if(response.body() != null)
                        {
                            WalletInfo.setInstance(response.body().walletInfo);
                        }
                    }
                    else
                    {
                        handleErrorConditions(response, "getWalletInfo");
                    }
                }
                else
                {
                    log("handleUpdateWalletInfo : Response is Null.");
                }

            } catch (IOException e) {
                log("handleUpdateWalletInfo : IOException - " + e.toString());
			}
        }
		// Local broadcast, so only receivers in this process get it, and it is sent whether or not
		// a call was made.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent().setAction("co.selrevo.action.WALLET_INFO_UPDATED"));
	}


	/**
	 * Every failure is first reported to NetworkCalls.trackFailure. A 403 starts the FORBIDDEN
	 * action, a 422 has its error body inspected, and any other code returns false. Callers in
	 * this class don't read the returned value.
	 */
	static boolean handleErrorConditions(Response<?> response, String functionName) 
	{
		boolean success;
		success = true;
		log("handleErrorConditions : Code - " + response.code() + ", API : " + functionName);
		int code = response.code();
		NetworkCalls.trackFailure(Selrevo.applicationContext, code, functionName);
		switch (code)
		{
			// Handled in a later intent: queue cleared, 24 h config alarm set, SDK deactivated.
			case 403: // Forbidden
			{
				startForbiddenAction();
			}
				break;

			// Only 422 replies are parsed for a server error code.
			case 422: // Unprocessable Entity 
			{
				processErrorBody(response);
			}
				break;

			default:
			{
				success = false;
			}
				break;
		}
		return success;
	}


    /**
     * Does nothing unless the parsed error body exists and passes isValid. Unlisted error codes
     * are ignored.
     */
    public static void processErrorBody(Response<?> response)
    {
		co.selrevo.network.model.Error errorBody = NetworkCalls.ErrorParser.parseError(response);
        if (errorBody != null && errorBody.isValid())
        {
            log("processErrorBodyOnFailure : Error - " + Selrevo.gson.toJson(errorBody));
            final StatusCode.NetworkCallsStatusCode errorCode = StatusCode.NetworkCallsStatusCode.getNetworkCallsStatusCode(errorBody.code);
            log("processErrorBodyOnFailure : Error Code - " + errorCode);
            switch (errorCode)
            {
                case DISABLE_SDK: // Disable Sdk.
                {
                    // GONE is not OK, so every state-gated handler and queue item is skipped from
                    // now on; the state is set before Selrevo.clear runs.
                    Selrevo.state = Selrevo.State.GONE;
                    Selrevo.clear();
                    Config.broadcastSdkInactiveStatus();
                    ReferralConfig.broadcastReferralInactiveStatus();
                }
                break;

                case USER_MARKED_AS_FRAUD:
                {
                    // A fraud mark is saved through SharedPrefs; it does not change the SDK state.
                    SharedPrefs.onMarkedAsFraud();
                }
                break;

                default:
                break;
            }
        }
    }

	/**
	 * Only forwards the event to the Selrevo state machine, which decides what follows.
	 */
	public static void onGotAdId()
	{
        Selrevo.handleTransition(Selrevo.Transition.GOT_AD_ID);
	}


	public static void syncSdkState()
	{
		if(Selrevo.state == Selrevo.State.CALLING_SETUP)
		{
			startSetupUser();
		}
		else if(Selrevo.state == Selrevo.State.OK)
		{
			// In state OK a sync is a TRACK run: usage is recorded and the queue is processed.
			startTracking();
		}
	}


	/**
	 * 21600000 ms is 6 h; handleUpdateConfig calls this after each successful fetch, which keeps
	 * the config refresh repeating.
	 */
	public static void scheduleGetConfigAlarm()
	{
		SelrevoUtils.scheduleService(21600000L, "co.selrevo.action.ALARM_GET_CONFIG", 1);
	}

}
