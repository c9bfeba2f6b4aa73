/*
 * Runs LaunchApp through JUnit outside Surefire, prints each failure's trace to stderr and ends
 * the JVM with status 0 on success and 1 otherwise.
 */
package com.dranetro.ryder.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command (`mvn -B test-compile exec:java`): hosts the app in Robolectric through {@link LaunchApp}, then
 * exits (Robolectric's main thread is not a daemon thread, so exec:java would wait for ever).
 */
public class AppMain {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(LaunchApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
