/*
 * Drives the SDK under Robolectric as a device would. startApp restarts the process when the
 * static Selrevo.application still points at another test's application, waits for
 * AppInstanceInfo.DEFAULT, then drains started services. runServices takes each started-service
 * intent off the shadow application and hands it by class name to onHandleIntent; setUpUser and
 * fireAlarm both end in this loop. endProcess puts the SDK's statics back to their start values,
 * and newProcess then calls onCreate again. The remaining helpers read alarms, broadcasts and
 * shown texts from Robolectric's shadows.
 */
package co.selrevo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import co.selrevo.network.model.AppInstanceInfo;
import co.selrevo.network.model.RequestQueue;
import co.selrevo.persist.SharedPrefs;
import co.selrevo.persist.WalletInfo;
import stubserver.SdkApi;

import static com.dranetro.ryder.RyderTestSupport.server;
import static com.dranetro.ryder.RyderTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the SDK inside the app as a device would: the services it starts, its alarms, and new processes. Robolectric
 * keeps static fields from test to test, so a test that finds the SDK bound to an earlier application starts the
 * app's process over (the SDK's statics back to their start values, then the application's onCreate).
 */
final class SdkTestSupport {

    private SdkTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SdkApi sdkServer() {
        return server().sdk;
    }

    /** The app as started for this test, with the services started at its start run. */
    static void startApp() {
        // Each test gets a new Application but keeps statics, so a mismatch means the SDK is still
        // bound to an earlier test's app; a wiping restart rebinds it to this one.
        if (Selrevo.application != app()) newProcess(true);
        // Polls with the main looper idled, failing after 10 s, so services run only once
        // AppInstanceInfo.DEFAULT is set.
        waitUntil(() -> AppInstanceInfo.DEFAULT != null);
        runServices();
    }

    /** Ends the app's process and starts it again; with wipe, as a new install (the SDK's storage emptied). */
    static void newProcess(boolean wipe) {
        // Statics are reset before onCreate, so onCreate sees them as a fresh process would.
        endProcess(wipe);
        app().onCreate();
    }

    static void endProcess(boolean wipe) {
        // Cleared while SharedPrefs still holds its prefs handle; the handle is nulled only below.
        if (wipe) SharedPrefs.clearAll();
        RequestQueue.clear();
        // setUpUser later asserts OK, so every process must start again from UNINITIALIZED.
        Selrevo.state = Selrevo.State.UNINITIALIZED;
        WalletActivity.lastRechargeCheckTime = 0;
        try {
            set(SharedPrefs.class.getDeclaredField("prefs"), null);
            set(WalletInfo.class.getDeclaredField("instance"), null);
            // Every static of DataUsageTracker gets false if boolean, else a boxed 0L. Any other
            // type, or a final static, makes Field.set throw, and the test fails at its start.
            for (Field f : DataUsageTracker.class.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) set(f, f.getType() == boolean.class ? (Object) false : (Object) 0L);
            }
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field becomes an unchecked exception, failing whichever
            // test restarted the process.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The fields are private, hence setAccessible; the receiver is null because only static fields
     * are set.
     */
    private static void set(Field f, Object value) throws IllegalAccessException {
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A new user of the app set up with the SDK through the host's call, the SDK then in its OK state. */
    static String setUpUser(boolean newUser) {
        startApp();
        // A random id makes every call a user the server has not seen.
        String id = "user-" + UUID.randomUUID();
        Selrevo.setupUser(id, newUser);
        // Runs the services that setupUser started; the OK state is only checked after they have
        // run.
        runServices();
        assertEquals(Selrevo.State.OK, Selrevo.state);
        return id;
    }

    /** Runs every SDK service started so far as the system would (onHandleIntent, one after another), until none is left. */
    static List<String> runServices() {
        List<String> actions = new ArrayList<>();
        // The update clause records an intent's action only after run(intent) returns, so the list
        // holds the handled actions in order. Services started by a handled service are picked up
        // on a later pass.
        for (Intent intent; ; actions.add(intent.getAction())) {
            // Idling first lets posted work start its services before the list is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if ((intent = shadowOf(app()).getNextStartedService()) == null) return actions;
            run(intent);
        }
    }

    static void run(Intent intent) {
        // Needs an explicit intent; a null component throws NullPointerException. An intent for
        // any other class is dropped, though runServices still records its action.
        String name = intent.getComponent().getClassName();
        if (name.equals(SelrevoService.class.getName())) {
            // create() runs the service's onCreate; onHandleIntent is then called directly on this
            // thread, so the work is finished when run returns.
            Robolectric.buildService(SelrevoService.class, intent).create().get().onHandleIntent(intent);
        } else if (name.equals(SelrevoRegistrationIntentService.class.getName())) {
            Robolectric.buildService(SelrevoRegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
        } else if (name.equals(SelrevoGcmMessageHandler.class.getName())) {
            Robolectric.buildService(SelrevoGcmMessageHandler.class, intent).create().get().onHandleIntent(intent);
        }
    }

    static ShadowAlarmManager alarms() {
        return shadowOf(app().getSystemService(AlarmManager.class));
    }

    /** The SDK's alarm for this action, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        // Returns the first scheduled alarm whose saved intent has this action.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        }
        return null;
    }

    static long hoursAhead(String action) {
        // Example: a trigger 84,960,000 ms past now is 23.6 h, which rounds to 24. This assumes an
        // elapsed-realtime trigger, and throws NullPointerException when there is no alarm.
        return Math.round((alarm(action).triggerAtTime - SystemClock.elapsedRealtime()) / 3600_000.0);
    }

    /** The alarm goes off: its intent is delivered to the service, then the services it started run. */
    static List<String> fireAlarm(String action) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(action);
        // fail throws, so a missing alarm reports its action rather than a NullPointerException.
        if (alarm == null) fail("no alarm " + action);
        // Cancelled first, so alarm(action) then finds only an alarm the service sets anew.
        app().getSystemService(AlarmManager.class).cancel(alarm.operation);
        // Delivered straight to its service rather than through startService, then any services it
        // started are drained.
        run(shadowOf(alarm.operation).getSavedIntent());
        return runServices();
    }

    static int balance() {
        return WalletInfo.getInstance().walletBalance;
    }

    /** The actions of the broadcasts sent to the whole device so far. */
    static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) actions.add(intent.getAction());
        return actions;
    }

    /** The shown texts of a screen, windows and snackbars included. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false for a view or any of its ancestors that is not visible, so hidden
        // subtrees are skipped whole.
        if (!view.isShown()) return;
        // Buttons and EditTexts are TextViews too; the texts come out in depth-first order.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Depth-first, returning the first match. Unlike collect, it also searches hidden views, and
     * it returns null when no TextView matches.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The app's own traffic counters as the kernel keeps them for its uid (Robolectric's TrafficStats has none per uid). */
    @Implements(TrafficStats.class)
    public static class AppTraffic {
        /**
         * Tests set these counters directly; they are static, and endProcess leaves them
         * untouched.
         */
        static long rx, tx;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return uid == app().getApplicationInfo().uid ? rx : 0;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return uid == app().getApplicationInfo().uid ? tx : 0;
        }
    }
}
