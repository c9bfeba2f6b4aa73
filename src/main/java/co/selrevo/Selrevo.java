/*
 * Static entry point of the SDK, holding process-wide state that the other classes read directly.
 * init stores the application, keys and Gson, starts push registration and fires SDK_INIT_CALLED.
 * setupUser, the ad id and the push token each fire a transition, and handleTransition starts user
 * setup only once all three are present. A setup success moves state to OK, where enterOkState
 * queues refreshes of stale data and starts tracking. The other methods launch SDK screens, read
 * stored config and offers, and turn incoming push messages into notifications.
 */
package co.selrevo;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import co.selrevo.network.NetworkCalls;
import co.selrevo.network.model.AppInstanceInfo;
import co.selrevo.network.model.Config;
import co.selrevo.network.model.DeprecatedGetRedeemables;
import co.selrevo.network.model.EventNotificationMessage;
import co.selrevo.network.model.GetOffers;
import co.selrevo.network.model.GetTransactions;
import co.selrevo.network.model.Identity;
import co.selrevo.network.model.Offer;
import co.selrevo.network.model.ReferralConfig;
import co.selrevo.network.model.RequestItem;
import co.selrevo.network.model.RequestQueue;
import co.selrevo.network.model.TrackReferralEvent;
import co.selrevo.persist.SharedPrefs;
import co.selrevo.util.AnalyticsLogger;
import co.selrevo.util.SelrevoUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.List;
import java.util.UUID;

public class Selrevo {

    private static final String CLASS_NAME = "Selrevo";

    /**
     * Set by init and reset to null by clear. handleTransition passes it to
     * AppInstanceInfo.getGoogleAdId.
     */
    static String secretKey = null;

    public static final int SELREVO_SDK_VERSION = 3;
    public static final String TARGET_PACKAGENAME_EXTRA_KEY = "targetPackagename";

    public static Application application = null;
    public static Context applicationContext = null;

    /**
     * Built in init. It is null until init runs, so onMessageReceived and NetworkCalls depend on
     * init having been called first.
     */
    public static Gson gson;
    private static String packageName;
    /**
     * init rejects a uid below 1.
     */
    public static int appUid;

    /**
     * Changed by handleTransition and logoutUser. It is also read by the guards of the public
     * methods and by SelrevoRegistrationIntentService.
     */
    static State state = State.UNINITIALIZED;

    /**
     * UNINITIALIZED until init, INITIALIZED while waiting for the setup inputs, CALLING_SETUP as
     * the only state in which a setup success is accepted, and OK once setup has succeeded in this
     * run or an earlier one.
     */
    enum State {
        UNINITIALIZED, INITIALIZED, CALLING_SETUP, OK, GONE
    }

    public static final boolean LOG_GLOBAL = false;

    public static void log(String message) {
        SelrevoUtils.doNothing("[Selrevo] - " + message);
    }

    /**
     * Initialize the Selrevo SDK.
     */
    public static boolean init(@NonNull Application application
            , @NonNull String secretKey
            , @NonNull String accessKey
            , int notificationIcon
            , String gcmSender) {

        // The guard lets init run once per lifecycle. logoutUser resets state to UNINITIALIZED
        // first so that it can call init again.
        if (state != State.UNINITIALIZED) {
            return false;
        }

        log("init : App Dev API called.");

        // Transient fields are left out of every JSON written or read with this instance.
        Selrevo.gson = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.TRANSIENT)
                .create();
        Selrevo.secretKey = secretKey;
        Selrevo.application = application;
        Selrevo.packageName = application.getPackageName();
        Selrevo.appUid = application.getApplicationInfo().uid;
        Selrevo.applicationContext = application.getApplicationContext();

        // A failed check returns false with state still UNINITIALIZED, so init can be retried. The
        // static fields assigned above stay set.
        if (Selrevo.packageName == null || Selrevo.appUid < 1 || Selrevo.applicationContext == null) {
            return false;
        }

        // Preferences must be initialized before any other SharedPrefs call, including the stored
        // user id that Identity receives two lines below.
        SharedPrefs.initialize(Selrevo.applicationContext, secretKey);
        SharedPrefs.setNotificationIcon(notificationIcon);
        SharedPrefs.setGcmSender(gcmSender);

        Identity.init(application, secretKey, accessKey);
        Identity.appUserId = SharedPrefs.getUserId();
        NetworkCalls.initialize(gson);


        // Without Play services no token can be fetched, so the literal "NULL" is stored to pass
        // the non-null token check in handleTransition. The GOT_GCM_ID fired here finds state
        // still UNINITIALIZED and does nothing; the stored token only counts when a later
        // transition arrives.
        if (SelrevoUtils.isGooglePlayAvailable(application)) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(application, SelrevoRegistrationIntentService.class);
            application.startService(intent);
        } else {
            SharedPrefs.setGcmToken("NULL");
            handleTransition(Transition.GOT_GCM_ID);
        }


        AnalyticsLogger.initialize(application);


        // Fired last, so preferences, identity and the network layer already exist. A setup
        // completed in an earlier run goes straight to OK. Otherwise state moves to INITIALIZED
        // and the ad id and pre-setup config fetches start.
        handleTransition(Transition.SDK_INIT_CALLED);

        return true;
    }


    /**
     * Stores the app user and starts the user setup.
     *
     * @return  a newly generated id, or null if the SDK is not initialized
     */
    public static String setupUser(@NonNull String appUserIdInput, boolean inUse) {

        // Accepted only while waiting for setup. Before init, during the setup call or once OK,
        // this returns null and stores nothing.
        if (state != State.INITIALIZED) {
            return null;
        }

        log("setupUser : App Dev API called. userId - " + appUserIdInput);

        SharedPrefs.setUserId(appUserIdInput);
        SharedPrefs.setInUse(inUse);
        // One of the three inputs that handleTransition requires before starting setup.
        Identity.appUserId = appUserIdInput;

        String stuRId = UUID.randomUUID().toString();
        SharedPrefs.setStupUrId(stuRId);

        // Starts setup right away if the ad id and the token have already arrived; otherwise the
        // later of those two transitions will start it.
        handleTransition(Transition.SDK_SETUP_USER_CALLED);

        return stuRId;
    }

    /**
     * Clear the user information without losing the environment details.
     */
    public static void logoutUser() {
        // The keys, icon and sender are captured before clear wipes the preferences they come
        // from. They are then passed back to init, so the same environment is rebuilt without a
        // user.
        Application application = Selrevo.application;
        String secretKey = Identity.secretKey;
        String accessKey = Identity.accessKey;
        int notificationIcon = SharedPrefs.getNotificationIcon();
        String gcmSender = SharedPrefs.getGcmSender();
        state = State.UNINITIALIZED;
        clear();
        init(application, secretKey, accessKey, notificationIcon, gcmSender);
        Config.broadcastSdkInactiveStatus();
        ReferralConfig.broadcastReferralInactiveStatus();
    }

    /**
     * Track a particular event which the user has invoked.
     */
    public static void trackEvent(@NonNull String eventName, String eventAuditId
            , String eventCategory, String eventDescription) {

        log("trackEvent : App Dev API called. eventName - " + eventName + ", eventAuditId - " + eventAuditId
                + ", eventCategory - " + eventCategory + ", eventDescription - " + eventDescription);

        // Not gated on state: the event goes to SelrevoService whether or not setup has finished.
        SelrevoService.enqueueTrackEvent(eventName, eventAuditId, eventCategory, eventDescription);
    }


    /**
     * This method allows the client to invoke a phone verification dialog for the user.
     */
    public static void startDefaultPhoneVerificationActivityForResult(Activity mainActivity, int requestCode) {

        Intent phoneVerificationIntent = new Intent(mainActivity, PhoneVerificationActivity.class);
        mainActivity.startActivityForResult(phoneVerificationIntent, requestCode);
    }

    /**
     * This method allows the client to send required parameters to invoke a customized phone
     * verification dialog.
     */
    public static void startCustomPhoneVerificationActivityForResult(Activity mainActivity, int requestCode,
                                                                     int defaultMessage, int apiMessage, int titleMessage) {

        Intent phoneVerificationIntent = new Intent(mainActivity, PhoneVerificationActivity.class);
        phoneVerificationIntent.putExtra("e", defaultMessage);
        phoneVerificationIntent.putExtra("a", apiMessage);
        phoneVerificationIntent.putExtra("m", titleMessage);
        mainActivity.startActivityForResult(phoneVerificationIntent, requestCode);
    }

    /**
     * True if the stored config marks the SDK as active.
     */
    public static boolean isSdkActive() {

        log("isSdkActive : App Dev API called.");

        Config config = SharedPrefs.getConfig();

        return config != null && config.sdkActive;
    }

    /**
     * Start the default wallet activity.
     */
    public static boolean startDefaultWalletActivity(Activity mainActivity) {

        // Returns false without starting anything until setup has reached OK.
        if (state != State.OK) {
            return false;
        }

        log("startDefaultWalletActivity : App Dev API called.");

        Intent walletIntent = new Intent(mainActivity, WalletActivity.class);
        mainActivity.startActivity(walletIntent);

        return true;
    }

    /**
     * Start a custom wallet activity.
     */
    public static boolean startCustomWalletActivity(Activity mainActivity, int customListLayout, int walletItemLayout,
                                                    int rechargeItemIndex,
                                                    int sourceColorIndex,
                                                    String[] sourceTabs) {

        if (state != State.OK) {
            return false;
        }

        log("startCustomWalletActivity : App Dev API called.");

        Intent walletIntent = new Intent(mainActivity, WalletActivity.class);

        // List layout and item layout
        walletIntent.putExtra("wl", customListLayout);
        walletIntent.putExtra("wi", walletItemLayout);

        // Recharge item index, source color index and source tabs
        walletIntent.putExtra("rl", rechargeItemIndex);
        walletIntent.putExtra("si", sourceColorIndex);
        // Tabs are passed only when exactly three labels are given; null or any other length
        // leaves the extra out.
        if (sourceTabs != null && sourceTabs.length == 3)
            walletIntent.putExtra("tt", sourceTabs);

        mainActivity.startActivity(walletIntent);

        return true;
    }

    /**
     * Start the default referral activity if referrals are active.
     */
    public static void startDefaultReferralActivity(Activity mainActivity) {

        log("startDefaultReferralActivity : App Dev API called.");

        ReferralConfig referralConfig = SharedPrefs.getReferralConfig();

        // Does nothing when no referral config is stored yet or referrals are switched off.
        if (referralConfig == null || !referralConfig.referralActive) {
            return;
        }

        Intent referralIntent = new Intent(mainActivity, ReferralActivity.class);
        mainActivity.startActivity(referralIntent);
    }

    /**
     * Start the custom referral activity.
     */
    public static void startCustomReferralActivity(Activity mainActivity, int layoutOrigin) {

        log("startCustomReferralActivity : App Dev API called.");

        ReferralConfig referralConfig = SharedPrefs.getReferralConfig();

        // Same gate as the default referral screen.
        if (referralConfig == null || !referralConfig.referralActive) {
            return;
        }

        Intent referralIntent = new Intent(mainActivity, ReferralActivity.class);
        referralIntent.putExtra("rflo", layoutOrigin);
        mainActivity.startActivity(referralIntent);
    }

    /**
     * True if the stored referral config marks referrals as active.
     */
    public static boolean isReferralsActive() {

        log("isReferralsActive : App Dev API called.");

        ReferralConfig referralConfig = SharedPrefs.getReferralConfig();

        return referralConfig != null && referralConfig.referralActive;
    }


    /**
     * Linear scan of the stored offers that returns the first one whose offerName equals the
     * argument. Returns null when no offers are stored, the name is null or nothing matches.
     */
    public static Offer getOffer(String offerName) {
        List<Offer> offers = SharedPrefs.getOffers();
        if (offers != null && offerName != null) {
            for (Offer offer : offers) {
                if (offerName.equals(offer.offerName)) {
                    return offer;
                }
            }
        }
        return null;
    }


    /**
     * Pass-through method for the merchant to call, when it receives new GCM message.
     */
    public static void onMessageReceived(String from, Bundle data) {
        log("GCM onMessageReceived : Token " + SharedPrefs.getGcmToken());


        for (String key : data.keySet()) {
            Selrevo.log("GCM onMessageReceived : param " + key + ": " + data.get(key));
        }

        // Process only if Selrevo special string was inside the payload.
        if (data.containsKey("selrevoSdkMessage") && data.containsKey("messageType")) {

            // A message id seen before returns early; otherwise it is recorded. This way a
            // redelivered push produces only one notification.
            String googleMessageId = data.getString("google.message_id");

            if (googleMessageId != null) {
                // Skip messages that were already handled.
                if (SharedPrefs.containsRecentId(googleMessageId)) {
                    return;
                } else {
                    SharedPrefs.addRecentId(googleMessageId);
                }
            }

            // else No google message id has been assigned and this level of duplicate check is not possible

            SelrevoGcmMessageHandler.MessageType messageType =
                    SelrevoGcmMessageHandler.MessageType.fromIndex(Integer.parseInt(data.getString("messageType")));

            // messageType is a numeric string mapped by ordinal: "1" gives REFERRAL_PAYOUT, "0"
            // gives UNKNOWN and any other index gives null. Only payouts produce a notification.
            if (messageType == SelrevoGcmMessageHandler.MessageType.REFERRAL_PAYOUT) {
                // A body that fails to parse, or an error while notifying, is dropped without a
                // notification.
                try {

                    String messageBody = data.getString("messageBody");
                    EventNotificationMessage eventNotificationMessage =
                            gson.fromJson(messageBody, EventNotificationMessage.class);

                    showNotification(eventNotificationMessage);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Opens WalletActivity with the display message as an extra. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras with the latest
     * message. The fixed notification id 1 makes each payout replace the previous notification
     * instead of stacking. applicationContext must already be set by init.
     */
    private static void showNotification(EventNotificationMessage eventNotificationMessage) {
        Intent intent = new Intent(applicationContext, WalletActivity.class);
        intent.putExtra("NDM", eventNotificationMessage.displayMessage);
        PendingIntent pIntent = PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(applicationContext)
                        .setSmallIcon(SharedPrefs.getNotificationIcon())
                        .setContentTitle(eventNotificationMessage.notificationTitle)
                        .setContentText(eventNotificationMessage.notificationBody)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, builder.build());
    }

    /**
     * Pass-through method for the merchant to call, when it received new instanceId token.
     */
    public static void onTokenRefresh() {
        // Reruns registration, which fetches and stores a fresh token and fires GOT_GCM_ID again.
        // This requires init to have set applicationContext.
        Intent intent = new Intent(applicationContext, SelrevoRegistrationIntentService.class);
        applicationContext.startService(intent);
    }

    /**
     * Events fed into handleTransition: init called, ad id received, push token received,
     * setupUser called, and a successful setup response from the server.
     */
    enum Transition {
        SDK_INIT_CALLED, GOT_AD_ID, GOT_GCM_ID, SDK_SETUP_USER_CALLED, SERVER_RETURNED_SETUP_USER_SUCCESS
    }

    /**
     * Synchronized because transitions come both from the caller's thread and from IntentService
     * worker threads. The state changes made here are therefore serialised.
     */
    static synchronized void handleTransition(Transition transition) {
        State before = state;

        switch (transition) {

            case SDK_INIT_CALLED : {

                if (state == State.UNINITIALIZED) {

                    // A completed setup is persisted, so after a restart the server setup is
                    // skipped and state goes straight to OK.
                    if (SharedPrefs.isSetupCompleted()) {

                        enterOkState();

                    } else {

                        state = State.INITIALIZED;

                        // Starts the ad id lookup; its result, AppInstanceInfo.DEFAULT, is one of
                        // the setup inputs checked below.
                        AppInstanceInfo.getGoogleAdId(secretKey);

                        SelrevoService.enqueueGetPreSetupConfig();
                    }
                }

                break;
            }

            // The three inputs can arrive in any order. Each transition re-checks all of them, so
            // setup starts at whichever one completes the set. For example, with the token first,
            // then the user, then the ad id, only GOT_AD_ID finds everything non-null.
            case GOT_AD_ID :
            case GOT_GCM_ID :
            case SDK_SETUP_USER_CALLED : {

                if (state == State.INITIALIZED
                        && Identity.appUserId != null
                        && AppInstanceInfo.DEFAULT != null
                        && SharedPrefs.getGcmToken() != null) {

                    SelrevoService.startSetupUser();
                }

                break;
            }

            case SERVER_RETURNED_SETUP_USER_SUCCESS : {

                // Acts only in CALLING_SETUP; this class itself never assigns that value.
                if (state == State.CALLING_SETUP) {

                    // Persisted before entering OK so that a later init takes the shortcut
                    // straight to OK.
                    SharedPrefs.setSetupCompleted(true);

                    enterOkState();

                    // A referrer stored by InstallReferrerReceiver is reported only if it is
                    // non-empty and SelrevoUtils recognises it as a Selrevo source.
                    String ipRecord = SharedPrefs.getIpRecord();
                    if (!SelrevoUtils.isEmptyString(ipRecord) && SelrevoUtils.isSelrevoSdkSource(ipRecord)) {
                        RequestQueue.put(RequestItem.RequestType.SET_REFERRAL_EVENT,
                                new TrackReferralEvent.Request(new Identity(), SharedPrefs.isInUse(), ipRecord));
                    }

                    SelrevoService.enqueueGetReferralConfig();
                    SelrevoService.scheduleGetConfigAlarm();
                }

                break;
            }
        }

    }

    /**
     * Entered both at startup after an earlier completed setup and after a fresh setup success.
     * Each cached list is refreshed when its last update is more than six hours old. 1000*60*60*6
     * = 21,600,000 ms, so an update 7 hours ago (25,200,000 ms) queues a request and one 5 hours
     * ago does not.
     */
    private static void enterOkState() {
        state = State.OK;

        long now = System.currentTimeMillis();
        if (now - SharedPrefs.getRedeemableLastUpdate() > 1000 * 60 * 60 * 6) {
            RequestQueue.put(RequestItem.RequestType.GET_REDEEMABLES, new DeprecatedGetRedeemables.Request());
        }
        if (now - SharedPrefs.getHistoryLastUpdate() > 1000 * 60 * 60 * 6) {
            RequestQueue.put(RequestItem.RequestType.GET_TRANSACTIONS, new GetTransactions.Request());
        }
        if (now - SharedPrefs.getOffersLastUpdate() > 1000 * 60 * 60 * 6) {
            RequestQueue.put(RequestItem.RequestType.GET_OFFERS, new GetOffers.Request());
        }

        SelrevoService.startTracking();
        SelrevoService.enqueueGetReferralConfig();
        SelrevoService.enqueueUpdateConfig();
    }

    /**
     * Wipes the key, every stored preference and all pending requests. The application, context,
     * Gson and Identity fields are left unchanged.
     */
    static void clear() {
        secretKey = null;
        SharedPrefs.clearAll();
        RequestQueue.clear();
    }



    /**
     * Matches the six public status and offer actions. The fraud-marking actions and the
     * package-private update actions are not included.
     */
    public static final IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_EVENT_SDK_ACTIVE);
        filter.addAction(ACTION_EVENT_SDK_INACTIVE);
        filter.addAction(ACTION_EVENT_REFERRALS_ACTIVE);
        filter.addAction(ACTION_EVENT_REFERRALS_INACTIVE);
        filter.addAction(Selrevo.ACTION_EVENT_DAILY_LIMIT_REACHED);
        filter.addAction(Selrevo.ACTION_EVENT_USER_SELECTED_OFFER);
        return filter;
    }


    /**
     * Queues both config refreshes without any state check.
     */
    public static void reloadConfig(Activity activity) {
        SelrevoService.enqueueUpdateConfig();
        SelrevoService.enqueueGetReferralConfig();
    }


    /** Check when 'sdkActive' flag is set */
    public static final String ACTION_EVENT_SDK_ACTIVE = "co.selrevo.action.EVENT_SDK_ACTIVE";
    /** Check when 'sdkActive' flag is removed. */
    public static final String ACTION_EVENT_SDK_INACTIVE = "co.selrevo.action.EVENT_SDK_INACTIVE";

    /** Check when referrals become active. */
    public static final String ACTION_EVENT_REFERRALS_ACTIVE = "co.selrevo.action.EVENT_REFERRALS_ACTIVE";
    /** Check when referrals become inactive. */
    public static final String ACTION_EVENT_REFERRALS_INACTIVE = "co.selrevo.action.EVENT_REFERRALS_INACTIVE";

    /** Check when user has earned too much for the day. */
    public static final String ACTION_EVENT_DAILY_LIMIT_REACHED = "co.selrevo.action.EVENT_DAILY_LIMIT_REACHED";

    public static final String ACTION_EVENT_MARKED_AS_FRAUD = "co.selrevo.action.EVENT_MARKED_AS_FRAUD";
    public static final String ACTION_EVENT_MARKED_AS_NOT_FRAUD = "co.selrevo.action.EVENT_MARKED_AS_NOT_FRAUD";

    /**
     * User selected this offer.
     */
    public static final String ACTION_EVENT_USER_SELECTED_OFFER = "co.selrevo.action.EVENT_USER_SELECTED_OFFER";
    public static final String EXTRA_OFFER = "OFFER";
    public static final String EXTRA_EVENT_NAME = "EVENT_NAME";


    static final String ACTION_OFFERS_UPDATED = "co.selrevo.action.EVENTS_UPDATED";
    static final String ACTION_REDEEMABLES_UPDATED = "co.selrevo.action.REDEEMABLES_UPDATED";
    static final String ACTION_TRANSACTIONS_UPDATED = "co.selrevo.action.TRANSACTIONS_UPDATED";
    /** Local broadcast to broadcast that the wallet information changed. */
    public static final String ACTION_WALLET_INFO_UPDATED = "co.selrevo.action.WALLET_INFO_UPDATED";
}
