/*
 * Shared helpers for the app's Robolectric tests. server() returns ReplacementServer.start() and
 * makes its IOException unchecked. waitUntil polls a condition while idling the main looper, and
 * follow builds on it to catch the next started activity. pass moves the looper's clock forward,
 * so delayed work can run.
 */
package com.dranetro.ryder;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the app's tests: the replacement server, the main looper, and following started screens. */
public final class RyderTestSupport {

    private RyderTestSupport() {
    }

    public static ReplacementServer server() {
        try {
            // Every call goes through start(); callers use the result as the shared handle, as in
            // server().sdk or server().ryder.
            return ReplacementServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (where Volley and Firebase deliver) until the condition holds, for at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Fails only once the 10 s real-time deadline passes with the condition still false.
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives other threads, such as network replies, time between
                // polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A final idle runs whatever was posted by the work that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets posted and delayed work on the main looper run, as time passes. */
    public static void pass(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits for the activity to start another screen, checks it is the expected one and starts it. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // A one-slot array, because the lambda cannot assign a local. getNextStartedActivity also
        // removes the intent it returns.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        // setup() takes the new activity through create, start and resume, so its views can be
        // used right away.
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }
}
