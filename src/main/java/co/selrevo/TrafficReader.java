/*
 * Returns the total bytes received plus sent by a UID. From API 18 on it reads TrafficStats
 * directly. Below that it reads the per-UID network stats snapshot by reflection on hidden
 * framework methods, summing every entry of the rxBytes or txBytes array. Any exception during
 * reflection is swallowed and the sum so far, 0 if it failed before summing, is returned.
 */
package co.selrevo;

import android.net.TrafficStats;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TrafficReader {
	protected static long getUidTotalBytes(int uid) {
		return getUidRxBytes(uid) + getUidTxBytes(uid);
	}

	private static long getUidRxBytes(int uid) {
		long bytes = TrafficStats.getUidRxBytes(uid);
		// Below JELLY_BEAN_MR2 (API 18), for any uid other than -1, the reflective sum replaces
		// the TrafficStats value read above.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && uid != -1 ? reflectRxBytes(uid) : bytes;
	}

	private static long getUidTxBytes(int uid) {
		long bytes = TrafficStats.getUidTxBytes(uid);
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && uid != -1 ? reflectTxBytes(uid) : bytes;
	}

	private static long reflectRxBytes(int uid) {
		long rxBytes = 0L;

		try {
			Method getStatsService = TrafficStats.class.getDeclaredMethod("getStatsService");
			getStatsService.setAccessible(true);
			Object networkStatsService = getStatsService.invoke(null);
			// The lookup uses the service object's runtime class, and getDeclaredMethod finds only
			// methods declared on that exact class, not inherited ones.
			Method getDataLayerSnapshotForUid = networkStatsService.getClass().getDeclaredMethod("getDataLayerSnapshotForUid", int.class);
			getDataLayerSnapshotForUid.setAccessible(true);
			Object networkStats = getDataLayerSnapshotForUid.invoke(networkStatsService, uid);
			// The first field named rxBytes is read and its array summed. For example, entries
			// 100, 250 and 50 give 400.
			for (Field field : networkStats.getClass().getDeclaredFields()) {
				field.setAccessible(true);

				if (field.getName().equals("rxBytes")) {
					field.setAccessible(true);
					long[] rxBytes_ = (long[]) field.get(networkStats);

					for (long rx : rxBytes_) {
						rxBytes += rx;
					}

					break;
				}
			}

		} catch (Exception e) {}

		return rxBytes;
	}

	/**
	 * Same steps as reflectRxBytes, summing the txBytes array instead.
	 */
	private static long reflectTxBytes(int uid) {
		long txBytes = 0L;

		try {
			Method getStatsService = TrafficStats.class.getDeclaredMethod("getStatsService");
			getStatsService.setAccessible(true);
			Object networkStatsService = getStatsService.invoke(null);
			Method getDataLayerSnapshotForUid = networkStatsService.getClass().getDeclaredMethod("getDataLayerSnapshotForUid", int.class);
			getDataLayerSnapshotForUid.setAccessible(true);
			Object networkStats = getDataLayerSnapshotForUid.invoke(networkStatsService, uid);
			for (Field field : networkStats.getClass().getDeclaredFields()) {
				field.setAccessible(true);

				if (field.getName().equals("txBytes")) {
					field.setAccessible(true);
					long[] txBytes_ = (long[]) field.get(networkStats);

					for (long tx : txBytes_) {
						txBytes += tx;
					}

					break;
				}
			}

		} catch (Exception e) {}

		return txBytes;
	}
}
