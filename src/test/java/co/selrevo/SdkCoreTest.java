/*
 * Drives the app and the rewards SDK end to end under Robolectric against test servers. Each test
 * sets up a user, runs the SDK's queued services and fires its scheduled alarms. It then checks
 * the SDK state, wallet balance, broadcasts and notifications. The process, service, alarm and
 * server helpers come in as static imports, and endProcess closes the simulated process after each
 * test.
 */
package co.selrevo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dranetro.ryder.activity.ActivityMain;
import com.dranetro.ryder.activity.ActivityRideSummary;
import com.dranetro.ryder.activity.ActivitySplash;
import com.dranetro.ryder.activity.fragment.LoginFragment;
import com.dranetro.ryder.data.DataFirebaseInitiatorTripRequest;
import com.dranetro.ryder.data.DataRideSummary;
import com.dranetro.ryder.data.DataUser;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import co.selrevo.network.model.GetTransactions;
import co.selrevo.network.model.RequestItem;
import co.selrevo.network.model.RequestQueue;
import co.selrevo.persist.SharedPrefs;

import static co.selrevo.SdkTestSupport.*;
import static com.dranetro.ryder.RyderTestSupport.follow;
import static com.dranetro.ryder.RyderTestSupport.pass;
import static com.dranetro.ryder.RyderTestSupport.server;
import static com.dranetro.ryder.RyderTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rewards SDK's own jobs inside the app: setup, remote config, events, referrer, data usage, push. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    /**
     * Alarm actions the SDK schedules, which the tests look up and fire by these strings.
     */
    static final String GET_CONFIG = "co.selrevo.action.ALARM_GET_CONFIG", TRACK = "co.selrevo.action.TRACK",
            GET_REFERRAL_CONFIG = "co.selrevo.action.ALARM_GET_REFERRAL_CONFIG";

    @After
    public void endProcess() {
        SdkTestSupport.endProcess(false);
    }

    @Test
    public void signingInSetsTheUserUpWithTheSdk() throws IOException {
        // A random address, so repeated runs against the same server never collide with an
        // existing account.
        String email = "s1-" + UUID.randomUUID() + "@example.com";
        signUpOnServer(email);
        startApp();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // Gives the splash screen a second to move on before following the activity it started.
        pass(Duration.ofSeconds(1));
        LoginFragment register = follow(splash, LoginFragment.class);
        register.findViewById(com.dranetro.ryder.R.id.have_an_account_holder).performClick();
        LoginFragment signIn = follow(register, LoginFragment.class);
        ((EditText) signIn.findViewById(com.dranetro.ryder.R.id.email)).setText(email);
        ((EditText) signIn.findViewById(com.dranetro.ryder.R.id.password)).setText("secret1");
        signIn.findViewById(com.dranetro.ryder.R.id.submit_btn).performClick();
        // Sign-in goes over the network, so the test waits for the screen to finish instead of
        // checking at once.
        waitUntil(signIn::isFinishing);
        assertEquals(ActivityMain.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());

        // Signing in must give the user an SDK id with the "ryder-" prefix, stored in both the
        // app's and the SDK's preferences. It must also leave the SDK in CALLING_SETUP until its
        // services run.
        assertTrue(DataUser.getSelrevoUserIdFromPref().startsWith("ryder-"));
        assertEquals(DataUser.getSelrevoUserIdFromPref(), SharedPrefs.getUserId());
        assertEquals(Selrevo.State.CALLING_SETUP, Selrevo.state);
        // Running the services completes setup. It must bring the SDK to OK with the server's
        // config, referral data, offers and a zero balance, and schedule both recurring alarms.
        runServices();
        assertEquals(Selrevo.State.OK, Selrevo.state);
        assertTrue(Selrevo.isSdkActive());
        assertEquals("Data Wallet", SharedPrefs.getConfig().walletName);
        assertTrue(broadcasts().contains(Selrevo.ACTION_EVENT_SDK_ACTIVE));
        // the requests queued on entering OK have all been answered
        assertTrue(RequestQueue.isEmpty());
        assertTrue(Selrevo.isReferralsActive());
        assertEquals(3, SharedPrefs.getOffers().size());
        assertEquals(2, SharedPrefs.getRedeemables().size());
        assertEquals(0, balance());
        assertNotNull(alarm(GET_CONFIG));
        assertNotNull(alarm(TRACK));
    }

    @Test
    public void theConfigsAreRefreshedAndTheKillSwitchTurnsTheSdkOff() {
        setUpUser(false);
        // The config alarm sits six hours ahead while the SDK is active, and firing either alarm
        // reschedules it the same distance ahead.
        assertEquals(6, hoursAhead(GET_CONFIG));
        fireAlarm(GET_CONFIG);
        assertEquals(6, hoursAhead(GET_CONFIG));
        fireAlarm(GET_REFERRAL_CONFIG);
        assertEquals(6, hoursAhead(GET_REFERRAL_CONFIG));

        // While the SDK server refuses requests, tracking an event must switch the SDK off, drop
        // its queued requests and push the next config check out to 24 hours.
        sdkServer().forbid(true);
        try {
            Selrevo.trackEvent("complete_taxi_booking", "", "", "Completed a ride");
            runServices();
        } finally {
            // Re-allowing requests in finally keeps a failed step from leaving the server refusing
            // requests in later tests.
            sdkServer().forbid(false);
        }
        assertFalse(Selrevo.isSdkActive());
        assertTrue(RequestQueue.isEmpty());
        assertEquals(Selrevo.ACTION_EVENT_SDK_INACTIVE, last(broadcasts()));
        assertEquals(24, hoursAhead(GET_CONFIG));

        // The next config fetch succeeds again and reactivates the SDK without changing the
        // balance.
        fireAlarm(GET_CONFIG);
        assertTrue(Selrevo.isSdkActive());
        assertEquals(Selrevo.ACTION_EVENT_SDK_ACTIVE, last(broadcasts()));
        assertEquals(0, balance());
    }

    @Test
    public void aCompletedRideEarnsItsRewardUpToTheDailyLimit() throws IOException {
        setUpUser(false);
        // Single quotes keep the JSON readable and are swapped for double quotes before parsing.
        DataFirebaseInitiatorTripRequest trip = new ObjectMapper().readValue(("{'id':41,'booking':{'distance':5200,"
                + "'operator_product_type':{'name':'Sedan','operator':{'name':'Meru'}},'operator_fare_chart':{'description':'Rs 20/km'},"
                + "'total_fare':120,'total_fare_payable':120},'initiator':{'start':{'address':'MG Road'},"
                + "'destination':{'address':'Airport'},'fare_chart_classification_name':'p2p'},'acceptor':{'user':{'id':9,'name':'Ravi'}}}")
                .replace('\'', '"'), DataFirebaseInitiatorTripRequest.class);
        Intent summary = new Intent(app(), ActivityRideSummary.class).putExtras(DataRideSummary.buildBundle(trip))
                .putExtra(ActivityRideSummary.KEY_FIREBASE_TRIP_REQUEST, trip);
        // Opening the ride summary for a completed trip must report the ride to the SDK, which
        // earns 50 on the wallet.
        Robolectric.buildActivity(ActivityRideSummary.class, summary).setup();
        runServices();
        assertEquals(50, balance());
        RequestQueue.put(RequestItem.RequestType.GET_TRANSACTIONS, new GetTransactions.Request());
        runServices();
        assertEquals("Complete a ride", SharedPrefs.getTransactions().get(0).displayName);

        // Five more completions would make six rides, or 300, but the balance stops at 250. So
        // only five rides a day at 50 each are rewarded, and a daily-limit broadcast names the
        // event.
        for (int i = 0; i < 5; i++) Selrevo.trackEvent("complete_taxi_booking", "", "", "Completed a ride");
        runServices();
        assertEquals(250, balance());
        Intent limit = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals(Selrevo.ACTION_EVENT_DAILY_LIMIT_REACHED, limit.getAction());
        assertEquals("complete_taxi_booking", limit.getStringExtra(Selrevo.EXTRA_EVENT_NAME));
    }

    @Test
    public void anInstallFromAReferralLinkRewardsBothUsers() {
        String referrerId = setUpUser(false);
        // The referral link carries the referrer as a query parameter, which the install broadcast
        // then hands back.
        String referrer = Uri.parse(SharedPrefs.getReferralConfig().referralLink).getQueryParameter("referrer");

        // From here a second user runs in a new process and receives that referrer through the
        // install broadcast.
        newProcess(true);
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app().getPackageName())
                .putExtra("referrer", referrer));
        runServices();
        // The SDK must record the referrer with its utm_source before the new user is set up.
        assertTrue(SharedPrefs.getIpRecord().contains("\"utm_source\":\"SELREVO.SDK\""));
        Selrevo.setupUser("user-" + UUID.randomUUID(), true);
        runServices();
        // Both sides earn 100: the new user here, and the referrer once it is set up again in its
        // own process.
        assertEquals(100, balance());

        newProcess(true);
        Selrevo.setupUser(referrerId, false);
        runServices();
        assertEquals(100, balance());
    }

    @Test
    @Config(shadows = AppTraffic.class)
    public void theAppsTrafficIsReportedAndCreditedToTheWallet() {
        // The shadowed traffic counters start at a known base, so only the growth after setup is
        // reported.
        AppTraffic.rx = 5000;
        AppTraffic.tx = 700;
        setUpUser(false);
        AppTraffic.rx += 2 * 1024 * 1024;
        AppTraffic.tx += 1024 * 1024;
        // The growth is 2 MiB received plus 1 MiB sent, or 3 MiB. Firing the alarm reports it and
        // resets the local counters to zero, and the wallet later shows 3.
        fireAlarm(TRACK);
        assertEquals(0, DataUsageTracker.getMobileUsedBytes() + DataUsageTracker.getWifiUsedBytes());
        assertNotNull(alarm(TRACK));
        SelrevoService.startUpdateWalletInfo();
        runServices();
        assertEquals(3, balance());
    }

    @Test
    public void aReferralPayoutPushShowsANotificationThatOpensTheWallet() {
        setUpUser(false);
        // Setup must have obtained a push token before a push can be delivered.
        assertNotEquals("NULL", SharedPrefs.getGcmToken());
        app().sendBroadcast(push("m-" + UUID.randomUUID()));
        runServices();
        // The push's title and body must appear as notification 1.
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Referral reward", shadowOf(notification).getContentTitle());
        assertEquals("You earned 100 MB", shadowOf(notification).getContentText());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WalletActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(WalletActivity.class, open).setup();
        // Opening the wallet from the notification shows the push's displayMessage in a dialog.
        assertEquals("Referral reward: 100 MB added to your wallet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** A push of the SDK's server as GCM delivers it to the app. */
    static Intent push(String messageId) {
        // messageBody is the JSON the SDK turns into the notification title and text and the
        // wallet dialog message checked above.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "000000000000")
                .putExtra("google.message_id", messageId).putExtra("selrevoSdkMessage", "1").putExtra("messageType", "1")
                .putExtra("messageBody", "{\"eventId\":\"e1\",\"notificationTitle\":\"Referral reward\",\"notificationBody\":"
                        + "\"You earned 100 MB\",\"displayMessage\":\"Referral reward: 100 MB added to your wallet\",\"messageType\":3}");
    }

    static String last(java.util.List<String> list) {
        // Throws on an empty list, so it is only called after broadcasts have been sent.
        return list.get(list.size() - 1);
    }

    static void signUpOnServer(String email) throws IOException {
        // Creates the account directly on the app's test server so the test can go straight to
        // sign-in.
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "/users").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"user\":{\"name\":\"Sam\",\"email\":\"" + email + "\",\"password\":\"secret1\",\"password_confirmation\":"
                    + "\"secret1\",\"mobile_number\":\"9876543210\",\"phone_country_code\":\"+91\"}}").getBytes(StandardCharsets.UTF_8));
        }
        // Any code other than 200 stops the test before the app starts.
        assertEquals(200, c.getResponseCode());
    }
}
