/*
 * Robolectric tests that drive the SDK through simulated app processes and check the rules its
 * core jobs rest on: how the setup state moves, the order in which queued requests are handed out,
 * how refusal codes from the test server change the config and state, which pushes are shown, when
 * data usage is reported, and that cipher errors are thrown. Most tests begin with newProcess or
 * setUpUser and then run the started services step by step, so the queue and the stored config can
 * be inspected between steps.
 */
package co.selrevo;

import android.app.NotificationManager;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;
import java.util.UUID;

import co.selrevo.network.model.AppInstanceInfo;
import co.selrevo.network.model.RequestItem;
import co.selrevo.network.model.RequestItem.RequestType;
import co.selrevo.network.model.RequestQueue;
import co.selrevo.persist.SharedPrefs;
import co.selrevo.util.SelrevoUtils;

import static co.selrevo.SdkCoreTest.TRACK;
import static co.selrevo.SdkCoreTest.last;
import static co.selrevo.SdkCoreTest.push;
import static co.selrevo.SdkTestSupport.*;
import static co.selrevo.network.model.RequestItem.RequestType.*;
import static com.dranetro.ryder.RyderTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The rules the SDK's core jobs rest on: its states, its request queue, the server's refusals, push and usage reports. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    /**
     * Ends the simulated process after each test.
     */
    @After
    public void endProcess() {
        SdkTestSupport.endProcess(false);
    }

    /**
     * Three processes in turn. A setup call leaves the state at INITIALIZED until the services
     * run, and once the state is OK a second setupUser returns null. A restart keeps OK and the
     * stored config. A fresh process whose setup the server refuses with 1001 stays in
     * CALLING_SETUP and also returns null for a new user.
     */
    @Test
    public void setupWaitsForItsInputsAndAFinishedSetupOutlivesTheProcess() {
        newProcess(true);
        // The asserts below compare setupUser against the INITIALIZED state, which is only reached
        // once AppInstanceInfo.DEFAULT has been filled in the background.
        waitUntil(() -> AppInstanceInfo.DEFAULT != null);
        assertEquals(Selrevo.State.INITIALIZED, Selrevo.state);
        assertNotNull(Selrevo.setupUser("user-" + UUID.randomUUID(), false));
        assertEquals(Selrevo.State.INITIALIZED, Selrevo.state); // no GCM token yet
        runServices();
        assertEquals(Selrevo.State.OK, Selrevo.state);
        assertNull(Selrevo.setupUser("someone-else", false));

        // With false, the restart keeps what was stored, so the finished setup is read back rather
        // than repeated.
        newProcess(false);
        assertEquals(Selrevo.State.OK, Selrevo.state);
        assertEquals("Data Wallet", SharedPrefs.getConfig().walletName); // the stored config, not the default
        assertTrue(Selrevo.isSdkActive());

        newProcess(true);
        runServices();
        sdkServer().failWith(1001);
        Selrevo.setupUser("user-" + UUID.randomUUID(), false);
        runServices();
        assertEquals(Selrevo.State.CALLING_SETUP, Selrevo.state);
        assertNull(Selrevo.setupUser("user-" + UUID.randomUUID(), false));
    }

    /**
     * An install referrer and an event arrive before setup, and the event already sorts ahead of
     * the pre-setup config request. After setupUser, the setup-dependent requests line up behind
     * it in type order, including two referral config fetches. Running everything empties the
     * queue and credits the one ride.
     */
    @Test
    public void requestsGoInTypeOrderAndAnEventQueuedBeforeSetupHoldsTheQueue() {
        newProcess(true);
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app().getPackageName())
                .putExtra("referrer", "utm_source=SELREVO.SDK&utm_campaign=none"));
        Selrevo.trackEvent("complete_taxi_booking", "", "", "Completed a ride");
        runServices();
        assertEquals(Arrays.asList(EVENT, GET_PRESETUP_CONFIG), order());
        // The pre-setup config request is only queued at this point, so the config still holds its
        // default title.
        assertEquals("My Wallet", SharedPrefs.getConfig().phoneVerificationLayoutTitleText); // the default: no pre-setup config yet

        Selrevo.setupUser("user-" + UUID.randomUUID(), true);
        // Only the next started service runs, so order() sees the queue just after setup has added
        // its follow-up requests.
        run(shadowOf(app()).getNextStartedService());
        assertEquals(Arrays.asList(EVENT, GET_PRESETUP_CONFIG, UPDATE_CONFIG, GET_REFERRAL_CONFIG, GET_REFERRAL_CONFIG,
                SET_REFERRAL_EVENT, GET_OFFERS, GET_REDEEMABLES, GET_TRANSACTIONS), order());
        runServices();
        assertTrue(RequestQueue.isEmpty());
        assertEquals(50, balance());
    }

    /**
     * Code 1003 drops the event and queues a config update, which marks the user and broadcasts
     * the fraud action. Code 1002 on a reload moves the SDK to GONE, empties the "_MJ_"
     * preferences and ends with the two inactive broadcasts. A new process then starts again from
     * INITIALIZED.
     */
    @Test
    public void a422AnswerMarksTheUserAsFraudOrDisablesTheSdk() {
        setUpUser(false);
        Selrevo.trackEvent("complete_taxi_booking", "", "", "Completed a ride");
        sdkServer().failWith(1003);
        // A single service runs here, so the queue can be checked between the refusal and the
        // config update it causes.
        run(shadowOf(app()).getNextStartedService());
        assertEquals(Arrays.asList(UPDATE_CONFIG), order()); // the event dropped, a config update queued
        runServices();
        assertTrue(RequestQueue.isEmpty());
        assertEquals(0, balance());
        assertTrue("the next config marks the user", SharedPrefs.getConfig().markedAsFraud);
        assertTrue(broadcasts().contains(Selrevo.ACTION_EVENT_MARKED_AS_FRAUD));

        sdkServer().failWith(1002);
        Selrevo.reloadConfig(null);
        runServices();
        assertEquals(Selrevo.State.GONE, Selrevo.state);
        assertTrue(app().getSharedPreferences("_MJ_", 0).getAll().isEmpty());
        List<String> sent = broadcasts();
        // Only the last two broadcasts are compared, because the fraud broadcast from earlier in
        // this test is still in the list.
        assertEquals(Arrays.asList(Selrevo.ACTION_EVENT_SDK_INACTIVE, Selrevo.ACTION_EVENT_REFERRALS_INACTIVE), sent.subList(sent.size() - 2, sent.size()));
        assertFalse(Selrevo.startDefaultWalletActivity(null));
        newProcess(false);
        assertEquals(Selrevo.State.INITIALIZED, Selrevo.state); // the user has to be set up again
    }

    @Test
    public void theServicesSwitchTurnsTheSdkAndReferralsOffThroughTheConfigs() {
        setUpUser(false);
        // The server's active flags are restored in finally, so a failing alarm cannot leave them
        // off for the rest of the run. The last GET_CONFIG alarm shows that the config alone turns
        // the SDK on again.
        sdkServer().setActive(false, false);
        try {
            fireAlarm(SdkCoreTest.GET_CONFIG);
            fireAlarm(SdkCoreTest.GET_REFERRAL_CONFIG);
        } finally {
            sdkServer().setActive(true, true);
        }
        assertFalse(Selrevo.isSdkActive());
        assertFalse(Selrevo.isReferralsActive());
        assertTrue(broadcasts().containsAll(Arrays.asList(Selrevo.ACTION_EVENT_SDK_INACTIVE, Selrevo.ACTION_EVENT_REFERRALS_INACTIVE)));
        fireAlarm(SdkCoreTest.GET_CONFIG);
        assertTrue(Selrevo.isSdkActive());
    }

    /**
     * Nothing is shown for a push whose id was seen before, one with messageType "0", or one
     * without the selrevoSdkMessage extra. After five new ids, the first id is no longer
     * remembered and shows again.
     */
    @Test
    public void aPushIsShownOnceAndOnlyWhenItIsTheSdks() {
        setUpUser(false);
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        String first = "m-" + UUID.randomUUID();
        deliver(push(first));
        assertEquals(1, notifications.size());
        // Clearing the notifications makes each size check count only what later deliveries post.
        manager.cancelAll();
        deliver(push(first));
        deliver(push("m-" + UUID.randomUUID()).putExtra("messageType", "0"));
        Intent other = push("m-" + UUID.randomUUID());
        other.removeExtra("selrevoSdkMessage");
        deliver(other);
        assertEquals(0, notifications.size());
        for (int i = 0; i < 5; i++) deliver(push("m-" + UUID.randomUUID())); // only the last five ids are kept
        manager.cancelAll();
        deliver(push(first));
        assertEquals(1, notifications.size());
    }

    /**
     * 20000 received bytes stay below the threshold. Adding 12768 sent bytes makes 32768 in all,
     * which is reported and resets the counters. Adding another 1048576 − 32768 = 1015808 bytes
     * brings the two reports to exactly 1 MB, which the wallet shows as a balance of 1.
     */
    @Test
    @Config(shadows = AppTraffic.class)
    public void usageIsReportedOnceItReachesTheThreshold() {
        setUpUser(false);
        AppTraffic.rx += 20_000;
        assertFalse(fireAlarm(TRACK).contains("co.selrevo.action.REPORT_USAGE"));
        // Unreported traffic stays counted, here all 20000 bytes across mobile and Wi-Fi.
        assertEquals(20_000, DataUsageTracker.getMobileUsedBytes() + DataUsageTracker.getWifiUsedBytes());
        AppTraffic.tx += 12_768; // 32768 bytes in all
        assertTrue(fireAlarm(TRACK).contains("co.selrevo.action.REPORT_USAGE"));
        assertEquals(0, DataUsageTracker.getMobileUsedBytes() + DataUsageTracker.getWifiUsedBytes());
        AppTraffic.rx += 1024 * 1024 - 32_768;
        assertTrue(fireAlarm(TRACK).contains("co.selrevo.action.REPORT_USAGE"));
        // Fetches the wallet info so the balance reflects both reports.
        SelrevoService.startUpdateWalletInfo();
        runServices();
        assertEquals(1, balance()); // 1 MB reported in two parts
    }

    @Test
    public void aCipherErrorIsThrownAndNotReturnedAsText() {
        // fail throws an AssertionError, which is not a RuntimeException and so escapes the catch.
        // The block passes only if the cipher call itself throws.
        try {
            fail("ciphertext: " + SelrevoUtils.encryptString("short", "wallet"));
        } catch (RuntimeException expected) {
        }
        try {
            fail("clear text: " + SelrevoUtils.decryptString("short", "00112233445566778899aabbccddeeff"));
        } catch (RuntimeException expected) {
        }
    }

    /**
     * Broadcasts the push and runs the services it starts, so any notification is posted before
     * the caller counts them.
     */
    private static void deliver(Intent push) {
        app().sendBroadcast(push);
        runServices();
    }

    /**
     * Polls a copy of the queue until it is empty, so the types come out in the order the queue
     * would hand them out, which plain iteration of a PriorityQueue does not give. RequestQueue
     * itself is left untouched.
     */
    private static List<RequestType> order() {
        List<RequestType> order = new ArrayList<>();
        for (PriorityQueue<RequestItem> copy = new PriorityQueue<>(RequestQueue.getQueue()); !copy.isEmpty(); ) {
            order.add(copy.poll().requestType);
        }
        return order;
    }
}
