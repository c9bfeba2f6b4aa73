package com.dranetro.ryder.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dranetro.ryder.BaseApplication;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

public class MapUtils {

	private static final String TAG = "RYA:MapUtils";

	/**
	 * Although not static, its constants are reachable as MapUtils.LocationConstants.X. Keys are
	 * prefixed with the package name, e.g. RECEIVER is "com.dranetro.ryder.RECEIVER".
	 */
	public class LocationConstants {

		public static final String PACKAGE_NAME = "com.dranetro.ryder";
		public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
		public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
		public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
		public static final String LOCATION_DATA_AREA = PACKAGE_NAME + ".LOCATION_DATA_AREA";
		public static final String LOCATION_DATA_CITY = PACKAGE_NAME + ".LOCATION_DATA_CITY";
		public static final String LOCATION_DATA_STREET = PACKAGE_NAME + ".LOCATION_DATA_STREET";

		public static final int SUCCESS_RESULT = 0;
		public static final int FAILURE_RESULT = 1;
	}

    /**
     * This method can be used to check if location service is enabled or not based on value for "location_mode" key from settings
     * Refer to {@link android.provider.Settings.Secure#LOCATION_MODE}
     * @return - true if the location is enabled, false otherwise
     */
    public static boolean isLocationEnabled() {
        boolean locationEnabled = true;
        // The application context is used, so no Activity is needed.
        Context context = BaseApplication.getInstance().getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                // If the setting is missing, the mode stays OFF and the result is false.
                e.printStackTrace();
            }
            locationEnabled =  locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Before KitKat, any non-empty list of allowed providers counts as enabled.
            locationEnabled = !TextUtils.isEmpty(locationProviders);
        }

        return locationEnabled;
    }

    /**
	 * Center and current radius in meters from the center
	 * @return - return bounds when center and radius is provides
	 */
	public static LatLngBounds convertCenterAndRadiusToBounds(LatLng center, double radius) {
		// Corners sit radius·√2 out along the 225° and 45° diagonals, giving a square whose edges
		// lie radius metres from the center.
		LatLng southwest = SphericalUtil.computeOffset(center, radius * Math.sqrt(2.0), 225);
		LatLng northeast = SphericalUtil.computeOffset(center, radius * Math.sqrt(2.0), 45);
		return new LatLngBounds(southwest, northeast);
	}

	public static LatLngBounds getLatLngBounds(LatLng currentLocation) {
		// Uses a fixed 100 m radius: 100·√2 ≈ 141.4 m to each corner, a box about 200 m wide. This
		// equals convertCenterAndRadiusToBounds(center, 100).
		double distanceFromCenterToCorner = 100.0 * Math.sqrt(2.0);
		LatLng southwestCorner = SphericalUtil.computeOffset(currentLocation, distanceFromCenterToCorner, 225.0);
		LatLng northeastCorner = SphericalUtil.computeOffset(currentLocation, distanceFromCenterToCorner, 45.0);
		return new LatLngBounds(southwestCorner, northeastCorner);
	}

}
