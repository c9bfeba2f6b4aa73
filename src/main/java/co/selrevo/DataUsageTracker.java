/*
 * Counts the bytes sent and received by the app's own UID, splits them between mobile and other
 * connections, and keeps the running totals in shared preferences. The first trackDataUsage call
 * sets a baseline. Later calls add the change since the previous call. Each call then asks
 * SelrevoService to report once a byte or time threshold is crossed, and sets an alarm for the
 * next call. applyReportedBytesAndTime deducts whatever a report has sent.
 */
package co.selrevo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import co.selrevo.network.model.Config;
import co.selrevo.persist.SharedPrefs;
import co.selrevo.util.SelrevoUtils;

public class DataUsageTracker {
    /**
     * Cumulative UID byte count, received plus sent, at the previous check. Each update adds the
     * difference from this value to one of the two totals.
     */
    private static long lastTotalBytes = 0;
    private static long mobileUsedBytes = 0;
    private static long wifiUsedBytes = 0;

    private static long lastCheckTimestamp = 0;
    private static long lastTrackedTimestamp = 0;
    private static long lastReportedTimestamp = 0;
    /**
     * Network type seen at the previous run, used to assign the bytes that arrived between that
     * run and the current one.
     */
    private static boolean mobileConnected = false;
    private static boolean trackingStarted = false;

    public static void trackDataUsage() {
        boolean currentMobileConnected = SelrevoUtils.isMobileNetworkConnected();
        if (trackingStarted) {
            // Passes the previous network type, not the current one, because the delta covers the
            // interval that ends now. Example: mobile at the last run and wifi now means the 300
            // new bytes go to mobile.
            updateTrackedApp(mobileConnected);
        } else {
            startTrackingApp();
        }
        // Stored only after the update, so the next run assigns its interval to the type seen now.
        mobileConnected = currentMobileConnected;
        if (isReportDue()) {
            SelrevoService.startReportUsage();
        }
        SelrevoUtils.doNothing("[DataUsageTracker] trackDataUsage : Ending, Scheduling next.");
        // The alarm is set whether or not a report was requested, so tracking keeps repeating.
        scheduleAlarm();
    }

    private static void scheduleAlarm() {
        Intent trackIntent = new Intent(Selrevo.applicationContext, SelrevoService.class);
        trackIntent.setAction("co.selrevo.action.TRACK");
        // Request code 1 with FLAG_UPDATE_CURRENT yields the same pending intent each time, so
        // setting it again replaces the earlier alarm instead of adding another.
        PendingIntent trackWakeupIntent = PendingIntent.getService(Selrevo.applicationContext, 1, trackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager)Selrevo.applicationContext.getSystemService(Context.ALARM_SERVICE);
        long timeToRefresh = SystemClock.elapsedRealtime() +
                SharedPrefs.getConfig().dataUsageTrackingIntervalInMilliseconds;
        SelrevoUtils.doNothing("[DataUsageTracker] scheduleAlarm : timeToRefresh = " + timeToRefresh + ", current time = " + System.currentTimeMillis());
        // ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device when
        // due, so wall-clock changes do not move the schedule.
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeToRefresh, trackWakeupIntent);
    }

    private static void startTrackingApp(){
        SelrevoUtils.doNothing("[DataUsageTracker] startTrackingApp : Starting");
        long timestamp = System.currentTimeMillis();
        loadPersistedUsage();
        // The first call only records the baseline and adds no delta, so bytes the UID used before
        // this call are not counted.
        trackingStarted = true;
        lastTotalBytes = TrafficReader.getUidTotalBytes(Selrevo.appUid);
        lastTrackedTimestamp = timestamp;
        lastReportedTimestamp = timestamp;
    }

    private static void updateTrackedApp(boolean lastWasOnMobile){
        SelrevoUtils.doNothing("[DataUsageTracker] updateTrackedApp : Starting");
        long appBytes = TrafficReader.getUidTotalBytes(Selrevo.appUid);
        long deltaBytes = appBytes - lastTotalBytes;
        SelrevoUtils.doNothing("[DataUsageTracker] updateTrackedApp : delta = " + deltaBytes);
        long timestamp = System.currentTimeMillis();
        if (lastWasOnMobile) {
            SelrevoUtils.doNothing("[DataUsageTracker] updateTrackedApp : mobileUsedData before = " + mobileUsedBytes);
            mobileUsedBytes += deltaBytes;
            SelrevoUtils.doNothing("[DataUsageTracker] updateTrackedApp : mobileUsedData after = " + mobileUsedBytes);
        } else {
            SelrevoUtils.doNothing("[DataUsageTracker] updateTrackedApp : wifiUsedData before = " + wifiUsedBytes);
            wifiUsedBytes += deltaBytes;
            SelrevoUtils.doNothing("[DataUsageTracker] updateTrackedApp : wifiUsedData after = " + wifiUsedBytes);
        }
        lastTotalBytes = appBytes;
        lastTrackedTimestamp = timestamp;
        // Saved on every update so the totals survive a process restart and are reloaded by
        // startTrackingApp.
        savePersistedUsage();
    }

    public static long getMobileUsedBytes() {
        return mobileUsedBytes;
    }

    public static long getWifiUsedBytes() {
        return wifiUsedBytes;
    }

    /**
     * Subtracts the reported amounts rather than zeroing, so bytes counted after the report was
     * read remain. Mobile 5000 minus reported 4000 leaves 1000. The result is persisted at
     * once.
     */
    public static void applyReportedBytesAndTime(long mobileReported, long wifiReported) {
        SelrevoUtils.doNothing("[DataUsageTracker] applyReportedBytesAndTime : mobileUsedData before = " + mobileUsedBytes);
        SelrevoUtils.doNothing("[DataUsageTracker] applyReportedBytesAndTime : wifiUsedData before = " + wifiUsedBytes);
        SelrevoUtils.doNothing("[DataUsageTracker] applyReportedBytesAndTime : lastReportedTimestamp before = " + lastReportedTimestamp);
        mobileUsedBytes -= mobileReported;
        wifiUsedBytes -= wifiReported;
        savePersistedUsage();
        // This timestamp is kept only in memory, so after a restart the time threshold is measured
        // from startTrackingApp.
        lastReportedTimestamp = System.currentTimeMillis();
        SelrevoUtils.doNothing("[DataUsageTracker] applyReportedBytesAndTime : mobileUsedData after = " + mobileUsedBytes);
        SelrevoUtils.doNothing("[DataUsageTracker] applyReportedBytesAndTime : wifiUsedData after = " + wifiUsedBytes);
        SelrevoUtils.doNothing("[DataUsageTracker] applyReportedBytesAndTime : lastReportedTimestamp after = " + lastReportedTimestamp);
    }

    private static void loadPersistedUsage() {
        mobileUsedBytes = SharedPrefs.getMobileDataUsed();
        wifiUsedBytes = SharedPrefs.getWifiDataUsed();
    }

    private static void savePersistedUsage() {
        SharedPrefs.setMobileDataUsed(mobileUsedBytes);
        SharedPrefs.setWifiDataUsed(wifiUsedBytes);
    }

    private static boolean isReportDue(){
        long timestamp = System.currentTimeMillis();
        Config config = SharedPrefs.getConfig();
        SelrevoUtils.doNothing("[DataUsageTracker] dueToReport : usedData : "
                + (mobileUsedBytes + wifiUsedBytes)
                + " , AmountThreshold : "
                + config.dataReportAmountThresholdInBytes);
        // Either condition is enough. Example: with a 1000000-byte threshold, 600000 mobile plus
        // 500000 wifi gives 1100000, so a report is due even if the time threshold has not passed.
        return (mobileUsedBytes + wifiUsedBytes) >= config.dataReportAmountThresholdInBytes ||
                (timestamp - lastReportedTimestamp) >= config.dataReportTimeThresholdInMilliseconds;
    }
}
